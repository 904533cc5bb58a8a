/*
 * Robolectric tests of ReportService driven through FishingApp. Each test first lets Reports.start
 * finish update 1 on the sample page, then serves another page, calls update() and waits for
 * update 2. They check that only unseen rows are stored and notified, that a report with no rows
 * finishes with an error message, and that the boot broadcast starts the service.
 */
package com.dralerio.fishing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dralerio.fishing.Reports;
import com.dralerio.fishing.ui.MainActivity;
import com.dralerio.fishingNH.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {

  private FishingApp app;

  @Before
  public void startApp() throws Exception {
    Reports.start();
    app = FishingApp.getInstance();
  }

  @Test
  public void aNewRowIsStoredOnceAndNotified() throws Exception {
    Reports.serve(Reports.sampleWithKeene());
    app.getReportService().update();
    Reports.awaitUpdate(2);

    // Pleasant Lake was stored by update 1, so still one event after update 2 shows a repeated row
    // is not stored twice.
    assertEquals(1, app.getDatabase().stockingEvents("New London", "Pleasant Lake").size());
    assertEquals(1, app.getDatabase().stockingEvents("Keene", "Ashuelot River").size());
    // After the first fill this preference reads "initialized" (see MainActivityTest); this
    // update, which found Keene, sets it to today's stamp.
    assertEquals(Reports.stamp(), PreferenceManager.getDefaultSharedPreferences(app).getString("lastDownloadDate", null));
    List<Notification> posted =
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(1, posted.size());
    // One notification for the one new place: its title is the stamp followed by the number of new
    // locations, and its content intent opens MainActivity.
    assertEquals(Reports.stamp() + " - 1 location(s)", shadowOf(posted.get(0)).getContentTitle().toString());
    assertEquals(app.getString(R.string.new_stocking_report), shadowOf(posted.get(0)).getContentText().toString());
    assertEquals(MainActivity.class.getName(),
        shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void aReportWithoutEventsIsReported() throws Exception {
    // A panel with a dated tab but a table holding only its header row yields no events, so the
    // finished broadcast carries ERROR_MSG.
    Reports.serve("<div class='CollapsiblePanel'><div class='CollapsiblePanelTab'>May 4, 2026</div>"
        + "<table><tr><td><b>Town</b></td><td>Waterbody</td></tr></table></div>");
    app.getReportService().update();
    assertTrue(Reports.awaitUpdate(2).getStringExtra(ReportService.ERROR_MSG).startsWith("No stocking events found"));
  }

  @Test
  public void bootStartsTheService() {
    // Cleared so that only a service started by the boot broadcast is seen; the idle below
    // delivers that broadcast to its receiver.
    shadowOf(app).clearStartedServices();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }
}
