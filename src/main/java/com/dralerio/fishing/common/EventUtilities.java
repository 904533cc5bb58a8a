package com.dralerio.fishing.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class EventUtilities {
  
  /**
   * Removes all duplicates from evts based on species
   * @param evts to extract from
   * @return a new list of all unique species
   */
  public static List<String> extractSpecies(List<StockingEvent> evts) {
    List<String> ret = new ArrayList<String>();
    for (StockingEvent evt : evts) {
      String species = evt.getSpecies();
      // Species are kept in first-seen order and null species are dropped. Each List.contains call
      // scans the whole result, so the cost grows with the square of the number of species.
      if (species != null && ret.contains(species) == false) {
        ret.add(species);
      }
    }
    
    return ret;
  }
  
  /**
   * Filters evts to only those downloaded in the current year
   * @param evts to filter
   * @return a new list of filtered events
   */
  public static List<StockingEvent> extractCurrentYear(List<StockingEvent> evts) {
    List<StockingEvent> ret = new ArrayList<StockingEvent>();
    for (StockingEvent evt : evts) {
      String date = evt.getDownloaded();
      // This is a substring match on the downloaded text. Any downloaded string that contains the
      // current year's digits anywhere counts as current. The year is read again for each event.
      if (date != null && date.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
        ret.add(evt);
      }
    }
    return ret;
  }

  /**
   * Filters evts to only those not downloaded in the current year
   * @param evts to filter
   * @return a new list of filtered events
   */
  public static List<StockingEvent> extractPastYears(List<StockingEvent> evts) {
    List<StockingEvent> ret = new LinkedList<StockingEvent>();
    for (StockingEvent evt : evts) {
      String date = evt.getDownloaded();
      // Keeps exactly the events the extractCurrentYear test rejects, using the same substring
      // match on the current year.
      if (date == null || date.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))) == false) {
        ret.add(evt);
      }
    }
    return ret;
  }
}
