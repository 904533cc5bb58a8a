/*
 * Plain JUnit tests of EventUtilities, with no Robolectric runner: species come back once each, in
 * the order first seen, with nulls dropped, and events split into this year's and earlier ones by
 * their downloaded stamp.
 */
package com.dralerio.fishing.common;

import static org.junit.Assert.assertEquals;

import com.dralerio.fishing.Reports;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class EventUtilitiesTest {

  /**
   * Town, waterbody and date are fixed, so only species and the downloaded stamp differ between
   * events.
   */
  private static StockingEvent event(String species, String downloaded) {
    StockingEvent evt = Reports.event("Keene", "Ashuelot River", "May 1", downloaded);
    evt.setSpecies(species);
    return evt;
  }

  @Test
  public void speciesAreListedOnceInFirstSeenOrderWithoutNull() {
    List<StockingEvent> evts = Arrays.asList(event("Rainbow Trout", "x"), event(null, "x"),
        event("Brook Trout", "x"), event("Rainbow Trout", "x"));
    assertEquals(Arrays.asList("Rainbow Trout", "Brook Trout"), EventUtilities.extractSpecies(evts));
  }

  @Test
  public void eventsAreSplitIntoThisYearsAndEarlierOnesByTheirDownloadStamp() {
    // Built from the current calendar year so the test passes in any year; the past event keeps
    // 2019 in the same stamp form.
    StockingEvent current = event(null, "05/01/" + Calendar.getInstance().get(Calendar.YEAR));
    StockingEvent past = event(null, "05/01/2019");
    List<StockingEvent> evts = Arrays.asList(past, current);
    assertEquals(Arrays.asList(current), EventUtilities.extractCurrentYear(evts));
    assertEquals(Arrays.asList(past), EventUtilities.extractPastYears(evts));
  }
}
