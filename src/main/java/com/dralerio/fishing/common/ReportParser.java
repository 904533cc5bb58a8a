package com.dralerio.fishing.common;

import java.io.IOException;
import java.util.List;

/**
 * Interface for parsing a stocking report
 */
public interface ReportParser {
  /**
   * @param url to stocking report
   * @return a list of all StockingEvents parsed from the website
   * @throws IOException if failed to open the url for whatever reason
   */
  List<StockingEvent> parse_url(String url) throws IOException;
}
