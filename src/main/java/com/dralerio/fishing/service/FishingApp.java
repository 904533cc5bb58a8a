/*
 * Holds app-wide objects that other components reach through the static getInstance: a report
 * parser built in the constructor, a StockingDatabase opened in onCreate, and a reference to the
 * running ReportService. onCreate both starts the service and binds to it. The binding fills
 * mBoundService later, so getReportService can return null until the connection callback has run.
 */
package com.dralerio.fishing.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;

import com.dralerio.fishing.db.StockingDatabase;
import com.dralerio.fishing.state.nh.ReportParser;
import com.dralerio.fishingNH.R;

/**
 * Singleton = app-wide data handler
 */
public class FishingApp extends Application {
  
  private ReportService mBoundService;
  private com.dralerio.fishing.common.ReportParser mParser;
  private StockingDatabase mDb;
  
  // Singleton stuff
  private static FishingApp singleton;
  public static FishingApp getInstance() {
    return singleton;
  }
  
  public FishingApp() {
    mParser = new ReportParser();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate() {
    // ReportService.onCreate reads the parser through getInstance, so the singleton has to be
    // assigned before the service is started; until this line getInstance returns null.
    FishingApp.singleton = this;
    
    // Create the database
    mDb = new StockingDatabase(getApplicationContext(), (String)getText(R.string.db_table));
    
    System.out.println("Starting service");
    Intent intent = new Intent(getApplicationContext(), ReportService.class);
    // These extras carry resource ids as ints, not the resolved strings or drawable.
    intent.putExtra("icon", R.drawable.ic_launcher);
    intent.putExtra("url", R.string.url);
    intent.putExtra("db", R.string.db_table);
    intent.putExtra("notification", R.string.new_stocking_report);
    startService(intent);
    
    // Binding is separate from the start above; its result arrives later through mConnection.
    bindService(new Intent(getApplicationContext(), ReportService.class), mConnection, Context.BIND_AUTO_CREATE);
    
    super.onCreate();
  }

  public StockingDatabase getDatabase() {
    return mDb;
  }
  
  public ReportService getReportService() {
    return mBoundService;
  }
  
  public com.dralerio.fishing.common.ReportParser getReportParser() {
    return mParser;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }
  
  //
  // Service
  //
  
  private ServiceConnection mConnection = new ServiceConnection() {

    // The cast to LocalBinder holds only for the in-process binder that ReportService.onBind
    // returns.
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Here is where we get the reference to the service.
      mBoundService = ((ReportService.LocalBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Cleared so that getReportService shows that no service is connected.
      mBoundService = null;
    }
  };
}
