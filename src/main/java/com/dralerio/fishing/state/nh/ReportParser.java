/*
 * Downloads a stocking report page with Jsoup and turns its tables into StockingEvent objects.
 * Each div.CollapsiblePanel supplies a date from its first tab. Its qualifying two-cell rows
 * supply a town cell and a waterbody cell, which go to parseLocations. A town cell naming several
 * towns joined by dashes yields one event per town. A page lacking the expected panels, tabs, rows
 * or date text raises IOException instead of returning a partial list.
 */
package com.dralerio.fishing.state.nh;

import android.annotation.SuppressLint;

import com.dralerio.fishing.common.StockingEvent;
import com.dralerio.fishing.service.FishingApp;
import com.dralerio.fishingNH.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ReportParser implements com.dralerio.fishing.common.ReportParser {

	@Override
	public List<StockingEvent> parse_url(String url) throws IOException {
		List<StockingEvent> evts = new ArrayList<>();
		Document doc = Jsoup.connect(url).get();
		
		// Computed once per call so every event from this page shares one download stamp;
		// Locale.ENGLISH keeps month and day names independent of the device locale.
		String format = (String)FishingApp.getInstance().getText(R.string.date_format);
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        String dl_date = formatter.format(new Date());

        Elements content = doc.select("div.CollapsiblePanel");
        
        if (content.isEmpty()) 
        	throw new IOException("Failed to parse website");
        
        for (Element div : content) {
        	Elements dates = div.select("div.CollapsiblePanelTab");
        	Elements trs = div.select("tr");
        	
        	if (dates.isEmpty() || trs.isEmpty())
        		throw new IOException("Failed to parse website");
        	
        	String curDate = dates.get(0).text();
        	
        	if (curDate.equals(""))
        		throw new IOException("Failed to parse website");
        	
        	for (Element tr : trs) { 
        		// Only rows with exactly two cells whose first cell holds no child elements are
        		// read; every other row in the panel is skipped.
        		if (tr.children().size() == 2 && tr.child(0).children().size() == 0) {
        			parseLocations(tr, curDate, evts, dl_date);
        		}
        	}
        }
		
		return evts;
	}

	
	@SuppressLint("DefaultLocale")
	private void parseLocations(Element tr, String date, List<StockingEvent> evts, String dl_date) throws IOException {
		
		// Keeps the two-cell precondition local to this method even though parse_url already
		// filters rows.
		if (tr.children().size() != 2)
			throw new IOException("Failed to parse website");
		
		Element td_town = tr.child(0);
		Element td_waterbody = tr.child(1);
		
		// Whitespace runs, including line breaks in the markup, collapse to one space and the text
		// is lowercased before title-casing, so "NORTH   CONWAY" becomes "North Conway".
		String town_raw = formatString(td_town.html().replaceAll("\\s+", " ").toLowerCase());
		String waterbody = formatString(td_waterbody.html().replaceAll("\\s+", " ").toLowerCase());
		
		// a location can be associated to more than one town, handle it
		String [] towns = town_raw.split("\\s*-\\s*");

		for (String town : towns) {
			StockingEvent evt = new StockingEvent();
			// Each piece is title-cased again after the split, which leaves the already
			// capitalized words unchanged.
			evt.setTown(formatString(town));
			evt.setWaterbody(waterbody);
			evt.setDate(date);
			evt.setDownloaded(dl_date);
			evts.add(evt);
		}
	}
	
	/**
	 * Uppercases the first character of each whitespace-separated word and leaves the rest as is;
	 * empty words from leading or repeated whitespace still get their separator, so " ab" becomes
	 * " Ab".
	 */
	private String formatString(String s) {
		StringBuilder result = new StringBuilder(s.length());
		String[] words = s.split("\\s");
		for (int i = 0; i < words.length; ++i) {
			if(i > 0)
				result.append(" "); 
			// a leading space yields an empty word
			if (words[i].isEmpty())
				continue;
		    result.append(Character.toUpperCase(words[i].charAt(0)))
		    	.append(words[i].substring(1));
		}
		return result.toString();
	}
}
