/*
 * Hosts the fragment container and adds the top-level SelectionFragment on first creation. It also
 * loads a banner ad and reacts to ReportService broadcasts: a progress dialog while updating, then
 * an alert if the finish broadcast carries an error. The options menu can trigger a refresh
 * through the app's ReportService, toggle the enableReportService preference, open the app's store
 * page, or show an about dialog. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts are handled only while the activity is in the foreground.
 */
package com.dralerio.fishing.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dralerio.fishing.service.FishingApp;
import com.dralerio.fishing.service.ReportService;
import com.dralerio.fishingNH.R;

import java.text.DateFormat;
import java.util.Date;

public class MainActivity extends FragmentActivity {

	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise the framework
		// rejects it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		
		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a duplicate list.
		if (savedInstanceState == null) {
			SelectionFragment frag = new SelectionFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.frag_layout, frag).commit();
		}
		
		// start up ads
		MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
		AdView mAdView = (AdView) findViewById(R.id.adView);

		// request banner ad
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    
	/**
	 * Shares the progress field with the activity so a later finish broadcast can dismiss the
	 * dialog opened by an earlier updating broadcast.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ReportService.ACTION_UPDATING)) {
	    		// Each updating broadcast opens a new dialog and overwrites the field, so only the
	    		// most recent dialog can be dismissed here.
	    		progress = ProgressDialog.show(context, "Retrieving Reports",  "Please wait...");
	    		progress.setCancelable(true);
			} else if (action.equals(ReportService.ACTION_FINISHED_UPDATING)) {
				// Guards against a finish broadcast arriving without an earlier updating
				// broadcast, for example after the activity was recreated.
				if (progress != null)
					progress.dismiss();
				// see if there was an error
				Bundle bundle = intent.getExtras();
				//can pass some extra info in broadcast message..
				if (bundle != null && bundle.containsKey(ReportService.ERROR_MSG)) {
					(new AlertDialog.Builder(context))
						.setIcon(R.drawable.ic_launcher)
						.setTitle(getText(R.string.app_name))
						.setMessage(bundle.getString(ReportService.ERROR_MSG))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.show();
				}
			}
			
		}
	};
    @Override
    public void onResume() {

    	IntentFilter filter = new IntentFilter();
    	filter.addAction(ReportService.ACTION_FINISHED_UPDATING);
    	filter.addAction(ReportService.ACTION_UPDATING);
    	// Must stay paired with the unregister in onPause; registering twice without unregistering
    	// would deliver each broadcast twice.
    	registerReceiver(receiver, filter);
 
    	super.onResume();
	}
    @Override
    public void onPause() { 
    	unregisterReceiver(receiver);
		super.onPause();	
	}

    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) { 
            super.onPrepareOptionsMenu(menu); 
            
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // Defaults to true, so a preference that was never written counts as enabled and the
            // item reads as the disable action.
            boolean bAlerts = prefs.getBoolean("enableReportService", true);
            MenuItem item = menu.findItem(R.id.service); 
            item.setTitle(bAlerts?R.string.disable_service:R.string.enable_service);
            return true; 
    } 
    
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

	        case R.id.refresh:
				FishingApp.getInstance().getReportService().update();
				return true;
				
	        case R.id.service: {
	        	
	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
	            // Flips the stored value using the same default, so the first tap on a fresh
	            // install stores false.
	            boolean bAlerts = !prefs.getBoolean("enableReportService", true);
	            SharedPreferences.Editor edit = prefs.edit();
	            edit.putBoolean("enableReportService", bAlerts);
	            // The commit writes synchronously, so the next onPrepareOptionsMenu reads the new
	            // value and relabels the item.
	            edit.commit();
	            return super.onOptionsItemSelected(item);
	        }

	        case R.id.rate: {

	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse((String) getText(R.string.app_url)));
	    		startActivity(intent);
	    		return true;
	        }
			
	        case R.id.about: {
	        	// Shown as "?.?" when the package lookup fails.
	        	String version = "?.?";
	        	Date installed = null, updated = null;
	    		try {
	    			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    			version = pInfo.versionName;
	    			final int currentapiVersion = Build.VERSION.SDK_INT;
	    			// Install and update times are read only on Gingerbread or later; on older
	    			// devices those lines are left out of the message.
	    			if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD){
	    				installed = new Date(pInfo.firstInstallTime);
	    				updated = new Date(pInfo.lastUpdateTime);
	    			} 
	    		} catch (Exception e) {
					e.printStackTrace();
				}
	    		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
	    		// Builds, for example, "<name> - v1.2" then blank line, "Installed: <date>" and
	    		// "Updated: <date>", each date in the device's medium format.
	    		String txt = getString(R.string.app_name) + " - v" + version + "\n";
	    		if (installed != null)
	    			txt += "\nInstalled: " + df.format(installed) + "\n";
	    		if ( updated != null)
	    			txt += "Updated: " + df.format(updated) + "\n";
	    		
		        (new AlertDialog.Builder(this))
		        	.setIcon(R.drawable.ic_launcher)
		        	.setTitle(getText(R.string.app_name))
		        	.setMessage(txt)
		        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					})
		        	.show();
	    		return true;
	        }
	        		        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}	
	
}
