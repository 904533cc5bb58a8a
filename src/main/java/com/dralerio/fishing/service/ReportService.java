/*
 * Keeps the stocking database current by downloading and parsing the report on a Timer thread: one
 * second after creation, then daily, and on demand through update. Each run broadcasts
 * ACTION_UPDATING, stores the events not already in the table, records a download marker in shared
 * preferences, may post a notification, and then broadcasts ACTION_FINISHED_UPDATING, with an
 * ERROR_MSG extra on empty results or an IOException. In-process clients reach the service through
 * LocalBinder. The parser comes from FishingApp, so the application's onCreate must have run
 * first.
 */
package com.dralerio.fishing.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.dralerio.fishing.common.ReportParser;
import com.dralerio.fishing.common.StockingEvent;
import com.dralerio.fishing.db.StockingDatabase;
import com.dralerio.fishing.ui.MainActivity;
import com.dralerio.fishingNH.R;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Performs regular updates to the stocking report database
 */
public class ReportService extends Service {

  public static final String ACTION_UPDATING = "com.dralerio.fishing.action.updating";
  public static final String ACTION_FINISHED_UPDATING = "com.dralerio.fishing.action.finished_updating";
  
  public static final String RESULT = "result";
  public static final String ERROR_MSG = "error_msg";
  
  private final static long mDelay = 60 * 60 * 24 * 1000; // 86400000 millisecond = 1 day
  /**
   * One Timer thread runs all scheduled updates one after another; it is cancelled in onDestroy,
   * after which schedule throws IllegalStateException.
   */
  private final Timer mTimer = new Timer();
  private ReportParser mParser;
  private StockingDatabase mDB;
  
  public class LocalBinder extends Binder {
    ReportService getService() {
      return ReportService.this;
    }
  }
  
  @Override
  public void onCreate() {
    mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    mParser = FishingApp.getInstance().getReportParser();
    // Opens its own helper on the same table name that FishingApp uses.
    mDB = new StockingDatabase(getBaseContext(), (String)getText(R.string.db_table));
    
    // The first run starts 1000 ms after creation; later runs are fixed-delay, each one mDelay
    // after the previous run actually started.
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        doUpdate();
      }
    }, 1000, mDelay);
  }
  
  @Override
  public void onDestroy() {
    mTimer.cancel();
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }
  
  // Notification
  private NotificationManager mNM;

  // This is the object that receives interactions from clients.
  private final IBinder mBinder = new LocalBinder();
  
  public void update() {
    // A delay of 0 queues the run on the same Timer thread, so it waits behind any run in progress
    // instead of overlapping it.
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        doUpdate();
      }
    }, 0);
    
  }
  
  private synchronized void doUpdate() {
    Intent result = new Intent();
    result.setAction(ACTION_FINISHED_UPDATING);
    
    try {
      Intent new_intent = new Intent();
      new_intent.setAction(ACTION_UPDATING);
      sendBroadcast(new_intent);
      
      // Checked before inserting: an empty table means a first install or a table just recreated
      // by onUpgrade, and such a run stores "initialized" instead of a real download date.
      boolean bUpgradeOrNew = mDB.towns().isEmpty();
      
      List<StockingEvent> evts = mParser.parse_url((String)getText(R.string.url));
      // Empty results still reach the loop below, which then adds nothing, so dl_date stays null
      // and only the finished broadcast, with this message, goes out.
      if (evts.isEmpty()) {
        result.putExtra(ERROR_MSG, "No stocking events found for current season.  Either the NH stocking website has changed or there are no reports yet.  The app will automatically check in the background and will alert you when new reports arrive.");
      }
      
      // Add new events to the database
      String dl_date = null;
      int count = 0;
      // addStockingEvent returns false for rows already stored. So count is the number of newly
      // added events, and dl_date is the downloaded value of the first new one.
      for (StockingEvent curEvt : evts) {
        if (mDB.addStockingEvent(curEvt)) {
          if (dl_date == null) {
            dl_date = curEvt.getDownloaded();
          }
          ++count;
        }
      }
      
      // Preferences and the notification change only when at least one new row was inserted.
      if (dl_date != null) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        
        if (bUpgradeOrNew) {
          editor.putString("lastDownloadDate", "initialized");
        } else {
          // Example: an unset key reads as "null" and becomes "initialized"; a later run that
          // finds "initialized" stores dl_date, such as the download value of the first new event.
          editor.putString("lastDownloadDate",
              preferences.getString("lastDownloadDate", "null").equals("null") ?
                  "initialized" : dl_date);
        }
        // commit writes synchronously, which blocks only the Timer thread here.
        editor.commit();
    
        showNotification(dl_date, count);
      }
    } catch (IOException e) {
      // An IOException does not abort the run; the result broadcast below still goes out, with
      // this message attached.
      e.printStackTrace();
      result.putExtra(ERROR_MSG, "Failed to parse reports.  This could be caused by a bad connection or a change in the NH website.  If the website changed, expect an update to the app shortly.");
    }
    
    // Sent after both a completed run and an IOException, so listeners that saw ACTION_UPDATING
    // get a matching end signal.
    sendBroadcast(result);
  }
  
  public StockingDatabase getDatabase() {
    return mDB;
  }
  
  /**
   * Show a notification on the bar.
   */
  private void showNotification(String dl_date, int count) {
    // Skipped when the enableReportService preference is false, and a missing key counts as
    // enabled; the database and preferences were already updated either way.
    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enableReportService", true)) {
      CharSequence text = getText(R.string.new_stocking_report);

      // The PendingIntent to launch our activity if the user selects this notification
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
          new Intent(this, MainActivity.class), 0);
      
      // The title joins the date and count, for example a date followed by " - 3 location(s)", and
      // goes through Html.fromHtml, so markup in the date string is rendered.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
      builder.setContentIntent(contentIntent)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setTicker(text)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true)
                                    .setContentTitle(Html.fromHtml(dl_date + " - " + count + " location(s)"))
                                    .setContentText(text);
      
      // Posted under the id R.string.app_name, so each new report replaces the earlier
      // notification instead of adding another.
      Notification notification = builder.getNotification();

      // Send the notification.
      mNM.notify(R.string.app_name, notification);
    }
  }
  
}
