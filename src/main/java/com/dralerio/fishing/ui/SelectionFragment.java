/*
 * Generic list screen whose content, new-item colouring and click handling all come from a
 * Selection that SelectionManager picks from this fragment's arguments. The list is built in
 * onActivityCreated. It is rebuilt whenever a successful ACTION_FINISHED_UPDATING broadcast
 * arrives while the fragment is resumed.
 */
package com.dralerio.fishing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.fishing.service.ReportService;
import com.dralerio.fishingNH.R;

//fragment implementation for both major screen types
public class SelectionFragment extends ListFragment {

	/**
	 * Assigned once in onActivityCreated; every list, colour and click decision delegates to it.
	 */
	private Selection mSelection;
	
	@Override
	public void onActivityCreated(Bundle savedInstance) {
		// Arguments without a "town" key make create throw; the exception is printed and the
		// fragment stays attached without a list adapter.
		try {
			mSelection = SelectionManager.create(getArguments(), getFragmentManager());
			updateList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstance);
	}
	
    @Override
    public void onResume() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(ReportService.ACTION_FINISHED_UPDATING);
    	// Registered on the host activity and removed in onPause, so list refreshes only happen
    	// while this fragment is visible.
    	getActivity().registerReceiver(receiver, filter);
 
    	super.onResume();
	}
    @Override
    public void onPause() {
    	getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		mSelection.transition(getFragmentManager(), 
				   getArguments(), 
				   (String)l.getItemAtPosition(position));
	}
	
	private void updateList() {
			
		// A new adapter is built on each refresh with the items fetched at that moment, replacing
		// the previous one entirely.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	    		getActivity().getApplicationContext(), 
	    		android.R.layout.simple_list_item_1, 
	    		mSelection.getListItems(getArguments())) {
	    	
    	    @Override
    	    public View getView(int position, View convertView, ViewGroup parent) {
    	    	
    	        TextView textView = (TextView) super.getView(position, convertView, parent);
    	        
    	        // Read on every row render so the highlight reflects the latest download date
    	        // stored in preferences.
    	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	        	String date = prefs.getString("lastDownloadDate", "");
    	        
    	        // New entries take the colour from the new_color resource; all others are drawn
    	        // white.
    	        if (mSelection.isNew(getArguments(), textView.getText().toString(), date))
    	        	textView.setTextColor(Color.parseColor((String)getText(R.string.new_color)));
    	        else
    	        	textView.setTextColor(Color.WHITE);
    	        
    	        return textView;
    	    }
	    };
	    setListAdapter(adapter);        	
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ReportService.ACTION_FINISHED_UPDATING)) {
				// see if there was an error
				Bundle bundle = intent.getExtras();
				//can pass some extra info in broadcast message..
				if (bundle == null || bundle.containsKey(ReportService.ERROR_MSG) == false)
					updateList();
			}
		}
	};	
}
