/*
 * Robolectric tests of MainActivity's town list, waterbody list, waterbody details and options
 * menu. Each test starts from the app after update 1 on the sample page and from a freshly set up
 * activity, then changes the database, the preferences or the served page and reads rows through
 * Reports. Colouring follows lastDownloadDate: a row is white unless its entry is new on that
 * stamp. Updates run in the service and are waited for with Reports.awaitUpdate(2).
 */
package com.dralerio.fishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dralerio.fishing.Reports;
import com.dralerio.fishing.db.StockingDatabase;
import com.dralerio.fishing.service.FishingApp;
import com.dralerio.fishingNH.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private FishingApp app;
  private StockingDatabase db;
  private SharedPreferences prefs;
  private MainActivity activity;

  @Before
  public void startApp() throws Exception {
    Reports.start();
    app = FishingApp.getInstance();
    db = app.getDatabase();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    activity = Robolectric.setupActivity(MainActivity.class);
  }

  @Test
  public void startShowsTheServedTownsSortedAndNoneNewOnTheFirstFill() {
    // Towns are sorted alphabetically.
    assertEquals(Arrays.asList("Bristol", "Concord", "New Hampton", "New London"), Reports.texts(activity));
    for (TextView row : Reports.rows(activity)) {
      assertEquals(Color.WHITE, row.getCurrentTextColor());
    }
    // The first fill leaves "initialized" rather than a date, which matches no download stamp, so
    // no row is coloured.
    assertEquals("initialized", prefs.getString("lastDownloadDate", null));
  }

  @Test
  public void townListReloadsAfterAnUpdateAndColoursTownsNewOnTheLastDownload() throws Exception {
    // Walpole gets a 2019 stamp, and the served Keene row makes update 2 find something new and
    // set lastDownloadDate to today. The towns from update 1 are stamped today as well, so every
    // town but Walpole ends up coloured new.
    db.addStockingEvent(Reports.event("Walpole", "Old Pond", "May 1, 2019", "05/01/2019"));
    Reports.serve(Reports.sampleWithKeene());
    app.getReportService().update();
    Reports.awaitUpdate(2);

    assertEquals(Arrays.asList("Bristol", "Concord", "Keene", "New Hampton", "New London", "Walpole"),
        Reports.texts(activity));
    // The new colour comes from the new_color string resource, parsed as a colour.
    int newColor = Color.parseColor(app.getString(R.string.new_color));
    for (TextView row : Reports.rows(activity)) {
      assertEquals(row.getText().toString(), row.getText().toString().equals("Walpole") ? Color.WHITE : newColor,
          row.getCurrentTextColor());
    }
  }

  @Test
  public void tappingATownListsItsWaterbodiesColouredTheSameWayAndBackReturns() {
    db.addStockingEvent(Reports.event("New London", "Little Lake Sunapee", "May 1, 2019", "05/01/2019"));
    // Setting today's stamp by hand makes the sample's Pleasant Lake, stamped today, new, while
    // Little Lake Sunapee, stamped 2019, stays white; waterbodies are sorted too.
    prefs.edit().putString("lastDownloadDate", Reports.stamp()).commit();

    Reports.tap(activity, "New London");
    assertEquals(Arrays.asList("Little Lake Sunapee", "Pleasant Lake"), Reports.texts(activity));
    assertEquals(Color.WHITE, Reports.rows(activity).get(0).getCurrentTextColor());
    assertEquals(Color.parseColor(app.getString(R.string.new_color)), Reports.rows(activity).get(1).getCurrentTextColor());

    activity.onBackPressed();
    // Back returns to the town list; idling the activity's looper lets that finish before the rows
    // are read.
    shadowOf(activity.getMainLooper()).idle();
    assertEquals(Arrays.asList("Bristol", "Concord", "New Hampton", "New London"), Reports.texts(activity));
  }

  @Test
  public void waterbodyDetailsShowSpeciesThisYearsReportsFiveEarlierOnesAndTheMap() {
    // Six events, 2014 to 2019, none of them this year, so the earlier list must cut six years
    // down to five.
    for (int year = 2014; year < 2020; ++year) {
      db.addStockingEvent(Reports.event("New London", "Otter Pond", "May 1, " + year, "05/01/" + year));
    }
    Reports.tap(activity, "New London");
    Reports.tap(activity, "Pleasant Lake");

    assertEquals("Pleasant Lake", text(R.id.wb_title));
    // A max height of 0 is how a hidden section reads. Pleasant Lake has only this year's report,
    // so the earlier-year label and list are collapsed, and the info section is collapsed too.
    assertEquals(0, ((TextView) view(R.id.wb_info)).getMaxHeight());
    // Each report line is a bullet followed by its tab date.
    assertEquals("\u2022 May 4, 2026", text(R.id.wb_current_report));
    assertEquals(0, ((TextView) view(R.id.wb_prev_year_lbl)).getMaxHeight());
    assertEquals(0, ((TextView) view(R.id.wb_prev_report)).getMaxHeight());

    activity.onBackPressed();
    shadowOf(activity.getMainLooper()).idle();
    Reports.tap(activity, "Otter Pond");
    // With nothing this year the current section reads NO REPORTS. Splitting on bullets gives one
    // piece more than there are bullets, so length - 1 = 5 of the six earlier years.
    assertEquals("\u2022 NO REPORTS", text(R.id.wb_current_report));
    assertEquals(5, text(R.id.wb_prev_report).split("\u2022").length - 1);

    view(R.id.wb_map_btn).performClick();
    Intent map = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    // The map query is waterbody, comma, town, two spaces and NH, URL-encoded: %20 for each space
    // and %2C for the comma.
    assertEquals(app.getString(R.string.maps_url) + "Otter%20Pond%2C%20New%20London%20%20NH", map.getData().toString());
  }

  @Test
  public void refreshShowsProgressUntilTheUpdateFinishesAndAlertsItsError() throws Exception {
    // A page with no panel makes parsing fail; the refresh item starts update 2 and shows a
    // progress dialog.
    Reports.serve("<html><body><p>Moved</p></body></html>");
    shadowOf(activity).clickMenuItem(R.id.refresh);
    Reports.awaitUpdate(2);

    ProgressDialog progress = null;
    // All shown dialogs are scanned, since the alert is shown too; the last ProgressDialog kept is
    // the one refresh opened.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof ProgressDialog) {
        progress = (ProgressDialog) dialog;
      }
    }
    assertEquals("Retrieving Reports", shadowOf(progress).getTitle());
    // Once the update finishes the progress dialog is hidden and its error is shown in an alert.
    assertFalse(progress.isShowing());
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(alert.isShowing());
    assertTrue(shadowOf(alert).getMessage().toString().startsWith("Failed to parse reports."));
  }

  @Test
  public void alertsItemFlipsItsTitleAndTheFlagAndNoNotificationIsPostedWhileOff() throws Exception {
    // Create, then prepare, as Android does; the service item's title names the action it will
    // take, so with alerts on it offers to disable them.
    Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    assertEquals(app.getString(R.string.disable_service), menu.findItem(R.id.service).getTitle());

    // Selecting the item sets enableReportService to false, and the next prepare retitles it.
    activity.onOptionsItemSelected(menu.findItem(R.id.service));
    activity.onPrepareOptionsMenu(menu);
    assertEquals(app.getString(R.string.enable_service), menu.findItem(R.id.service).getTitle());
    assertFalse(prefs.getBoolean("enableReportService", true));

    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Cleared so that only notifications from update 2 could count; Keene is still stored, and
    // only its notification is skipped.
    notifications.cancelAll();
    Reports.serve(Reports.sampleWithKeene());
    app.getReportService().update();
    Reports.awaitUpdate(2);
    assertEquals(Arrays.asList("Ashuelot River"), db.waterbodies("Keene"));
    assertEquals(0, shadowOf(notifications).size());
  }

  @Test
  public void rateOpensTheAppsPage() {
    shadowOf(activity).clickMenuItem(R.id.rate);
    Intent rate = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    assertEquals(app.getString(R.string.app_url), rate.getDataString());
  }

  @Test
  public void aboutShowsTheNameAndVersion() {
    shadowOf(activity).clickMenuItem(R.id.about);
    String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    // Only the start is checked: the app name, " - v1.0", then the installed line.
    assertTrue(about, about.startsWith(app.getString(R.string.app_name) + " - v1.0\n\nInstalled: "));
  }

  private View view(int id) {
    return activity.findViewById(id);
  }

  private String text(int id) {
    // Trimmed, so whitespace the layout puts around the text is ignored.
    return ((TextView) view(id)).getText().toString().trim();
  }
}
