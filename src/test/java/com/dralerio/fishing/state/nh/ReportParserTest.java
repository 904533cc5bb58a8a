/*
 * Robolectric tests of ReportParser against pages served through Reports. After the first update
 * has stored the sample, one test reads those events back from the database, then feeds a
 * hand-written page straight to parse_url at R.string.url. They show that each row takes its date
 * from its own panel's tab and today's stamp, that a town cell joined with " - " becomes two
 * events with capitalised names, and that a page lacking a panel, tab, row or tab date fails with
 * one IOException message.
 */
package com.dralerio.fishing.state.nh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralerio.fishing.Reports;
import com.dralerio.fishing.common.StockingEvent;
import com.dralerio.fishing.service.FishingApp;
import com.dralerio.fishingNH.R;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportParserTest {

  @Before
  public void startApp() throws Exception {
    Reports.start();
  }

  @Test
  public void downloadedReportIsStoredWithTownsSplitAndCapitalisedTheTabsDateAndTodaysStamp() throws Exception {
    List<StockingEvent> evts = FishingApp.getInstance().getDatabase().stockingEvents("New Hampton", "Pemigewasset River");
    assertEquals(1, evts.size());
    assertEquals("May 4, 2026", evts.get(0).getDate());
    assertEquals(Reports.stamp(), evts.get(0).getDownloaded());
    evts = FishingApp.getInstance().getDatabase().stockingEvents("Concord", "Merrimack River");
    // Concord sits under another panel whose tab reads April 27, 2026, so each row takes the date
    // of its own panel.
    assertEquals("April 27, 2026", evts.get(0).getDate());

    Reports.serve("<div class='CollapsiblePanel'><div class='CollapsiblePanelTab'>May 4, 2026</div>"
        + "<table><tr><td>BRISTOL - NEW HAMPTON</td><td>NEWFOUND RIVER</td></tr></table></div>");
    // parse_url fetches the URL itself, and the proxy settings send that fetch to the served page.
    // "BRISTOL - NEW HAMPTON" yields Bristol, then New Hampton, in that order.
    evts = new ReportParser().parse_url(FishingApp.getInstance().getString(R.string.url));
    assertEquals("Bristol", evts.get(0).getTown());
    assertEquals("New Hampton", evts.get(1).getTown());
  }

  @Test
  public void pagesWithoutPanelsTabsRowsOrDateAreErrors() throws Exception {
    // In turn: no panel, a panel with no tab, a tab with no table rows, and a tab whose date is
    // blank.
    String[] pages = {
      "<div>no panel</div>",
      "<div class='CollapsiblePanel'><table><tr><td>KEENE</td><td>ASHUELOT RIVER</td></tr></table></div>",
      "<div class='CollapsiblePanel'><div class='CollapsiblePanelTab'>May 4, 2026</div></div>",
      "<div class='CollapsiblePanel'><div class='CollapsiblePanelTab'> </div>"
          + "<table><tr><td>KEENE</td><td>ASHUELOT RIVER</td></tr></table></div>",
    };
    for (String page : pages) {
      Reports.serve(page);
      try {
        new ReportParser().parse_url(FishingApp.getInstance().getString(R.string.url));
        fail(page);
      } catch (IOException expected) {
        // All four cases give this same message, so a caller cannot tell them apart by it.
        assertEquals("Failed to parse website", expected.getMessage());
      }
    }
  }
}
