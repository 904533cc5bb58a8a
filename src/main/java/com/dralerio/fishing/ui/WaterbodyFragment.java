/*
 * Detail screen for one town and waterbody taken from the fragment arguments, which must contain
 * both keys. It loads that pair's stocking events from the app database. It shows the stocked
 * species, the current-year report dates, and at most five past-year dates. A button opens a maps
 * search for the location. Sections without data are collapsed by setting their height to zero,
 * except the current-year section, which always shows at least a placeholder line.
 */
package com.dralerio.fishing.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralerio.fishing.common.EventUtilities;
import com.dralerio.fishing.common.StockingEvent;
import com.dralerio.fishing.service.FishingApp;
import com.dralerio.fishingNH.R;

import java.util.List;

public class WaterbodyFragment extends Fragment {

    /**
     * A public no-argument constructor lets the framework recreate the fragment; its data travels
     * only through setArguments.
     */
    public WaterbodyFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the container to the framework.
        return inflater.inflate(R.layout.content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	// The layout from onCreateView exists by now, so getView() and the findViewById calls can
    	// resolve.
    	Bundle args = getArguments();
    	
    	TextView wbTitle = (TextView)getView().findViewById(R.id.wb_title);
    	wbTitle.setText(args.getString("waterbody"));
    	
    	List<StockingEvent> evts = 
    			FishingApp.getInstance().getDatabase().
    			stockingEvents(args.getString("town"),
    					       args.getString("waterbody"));
    	
    	// get some info to show about species stocked, etc
    	List<String> species = EventUtilities.extractSpecies(evts);

    	TextView info = (TextView)getView().findViewById(R.id.wb_info);
    	if (!species.isEmpty()) {
        	info.setVisibility(View.VISIBLE);
        	// Builds HTML text for Html.fromHtml; species ["Brook Trout", "Rainbow"] become the
        	// intro paragraph followed by "&#8226; Brook Trout<br/>&#8226; Rainbow<br/>", shown as
        	// two bullet lines.
        	String myHtmlString = "<p>The following species have been stocked:</p>";
			for (String val : species)
				myHtmlString += "&#8226; " + val + "<br/>";
        	Spanned speciesHtml = Html.fromHtml(myHtmlString);
        	info.setText(speciesHtml);
    	} else
    		info.setHeight(0);
    	
    	// now get the current year
    	List<StockingEvent> curYear = EventUtilities.extractCurrentYear(evts);
    	
    	TextView curYearTxt = (TextView)getView().findViewById(R.id.wb_current_report);
    	String curYearStr = "";
    	
    	// The current-year section is never hidden; with no events it shows a single "NO REPORTS"
    	// bullet.
    	if (curYear.isEmpty()) {
    		curYearStr += "&#8226; NO REPORTS<br/>";
    	}
    	else { 
    		
    		for (StockingEvent evt : curYear)
    			curYearStr += "&#8226; " + evt.getDate() + "<br/>";
		}
    	
    	Spanned curYearHtml = Html.fromHtml(curYearStr);
    	curYearTxt.setText(curYearHtml);
    	
    	List<StockingEvent> prevYears = EventUtilities.extractPastYears(evts);
    	TextView prevYearTxt = (TextView)getView().findViewById(R.id.wb_prev_report);
    	
    	if (!prevYears.isEmpty()) {
    		getView().findViewById(R.id.wb_prev_year_lbl).setVisibility(View.VISIBLE);
    		prevYearTxt.setVisibility(View.VISIBLE);
    		String prevYearsStr = "";
    		// Counts appended dates; the check after each append stops the loop at five, so eight
    		// past events show only the first five in list order.
    		int evtNum = 0;
    		
			// show at most five past reports
			for (StockingEvent evt : prevYears) {
				prevYearsStr += "&#8226; " + evt.getDate() + "<br/>";
				if (++evtNum == 5)
					break;
			}
			
			Spanned prevYearHtml = Html.fromHtml(prevYearsStr);
			prevYearTxt.setText(prevYearHtml);
    	}
    	else {
    		// Both the label and the text are collapsed so no empty heading remains.
    		prevYearTxt.setHeight(0);
    		((TextView)getView().findViewById(R.id.wb_prev_year_lbl)).setHeight(0);
    	}
    	
    	Button mapsBtn = (Button)getView().findViewById(R.id.wb_map_btn);
    	mapsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Bundle args = getArguments();
		    	// Builds maps_url + "waterbody, town  state", URL-encoded. The town and state are
		    	// separated by two spaces.
		    	String url = getString(R.string.maps_url) + Uri.encode(
		    			args.getString("waterbody") + ", " + 
		    			args.getString("town") + "  " +	getText(R.string.state));
		        // ACTION_VIEW with the encoded search URL lets the system choose a browser or maps
		        // app to open it.
		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        startActivity(browserIntent);
			}
		});
    	
    	super.onActivityCreated(savedInstanceState);
    }

    
}
