/*
 * Robolectric tests of StockingDatabase, taken from the running FishingApp after Reports.start has
 * let the first update store the sample's rows. They check which repeated events addStockingEvent
 * refuses and when isTownNew and isWaterbodyNew call an entry new.
 */
package com.dralerio.fishing.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralerio.fishing.Reports;
import com.dralerio.fishing.common.StockingEvent;
import com.dralerio.fishing.service.FishingApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockingDatabaseTest {

  private StockingDatabase db;

  @Before
  public void startApp() throws Exception {
    Reports.start();
    db = FishingApp.getInstance().getDatabase();
  }

  private StockingEvent stocked(String species, int count) {
    // Keene on Ashuelot River is absent from the sample, so the first add cannot collide with rows
    // the first update stored.
    StockingEvent evt = Reports.event("Keene", "Ashuelot River", "May 1, 2019", "05/01/2019");
    evt.setSpecies(species);
    evt.setCount(count);
    return evt;
  }

  @Test
  public void repeatsAreRefusedAndOptionalFieldsComparedOnlyWhenSet() {
    assertTrue(db.addStockingEvent(stocked("Brook Trout", 200)));
    // The same fields again are refused; a null species and count 0 count as unset, so the next
    // event matches the stored one and is refused too, while a different species or count makes a
    // new event.
    assertFalse(db.addStockingEvent(stocked("Brook Trout", 200)));
    assertFalse(db.addStockingEvent(stocked(null, 0)));
    assertTrue(db.addStockingEvent(stocked("Rainbow Trout", 200)));
    assertTrue(db.addStockingEvent(stocked("Brook Trout", 300)));
  }

  @Test
  public void townsAndWaterbodiesAreNewOnlyOnTheirDownloadDate() {
    db.addStockingEvent(Reports.event("Keene", "Ashuelot River", "May 1, 2019", "05/01/2019"));
    // An entry is new only when its event's download stamp equals the given one: the same day
    // gives true; another day, or a town or waterbody with no events, gives false.
    assertTrue(db.isTownNew("Keene", "05/01/2019"));
    assertFalse(db.isTownNew("Keene", "05/02/2019"));
    assertFalse(db.isTownNew("Concord", "05/01/2019"));
    assertTrue(db.isWaterbodyNew("Keene", "Ashuelot River", "05/01/2019"));
    assertFalse(db.isWaterbodyNew("Keene", "Otter Brook", "05/01/2019"));
    assertFalse(db.isWaterbodyNew("Keene", "Ashuelot River", "05/02/2019"));
  }
}
