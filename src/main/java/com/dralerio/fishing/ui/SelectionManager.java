/*
 * Chooses the Selection for a list level from the fragment arguments. Null arguments give the town
 * list. Arguments with "town" give that town's waterbodies, and anything else throws. Each
 * transition replaces the content of frag_layout with the next screen and adds it to the back
 * stack, so Back returns to the previous level.
 */
package com.dralerio.fishing.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dralerio.fishing.service.FishingApp;
import com.dralerio.fishingNH.R;

import java.util.List;

public class SelectionManager {
	
	public static Selection create(Bundle args, FragmentManager mngr) throws Exception {
		
		Selection ret;
		
		// MainActivity creates the first SelectionFragment without arguments, which marks the top
		// level.
		if (args == null) {
			// top level
			ret = new Selection() {

				@Override
				public void transition(FragmentManager mngr,
						Bundle curArgs,
						String choice) {
					
					SelectionFragment frag = new SelectionFragment();
					// The tapped town becomes the only argument of the next list level, which then
					// takes the waterbody branch below.
					Bundle args = new Bundle();
					args.putString("town", choice);
					frag.setArguments(args);
					// Replacing the fragment inside a back-stack transaction lets Back restore the
					// town list.
					mngr.beginTransaction()
						.replace(R.id.frag_layout, frag)
						.addToBackStack(null)
						.commit();
				}

				@Override
				public List<String> getListItems(Bundle curArgs) {
					return FishingApp.getInstance().getDatabase().towns();
				}
				
				@Override
				public boolean isNew(Bundle curArgs, String val, String date) {
					return FishingApp.getInstance().getDatabase().isTownNew(val, date);
				}
			};
		}
		else {
			// otherwise has to have town
			if (args.containsKey("town"))
				ret = new Selection() {

					@Override
					public void transition(FragmentManager mngr, Bundle curArgs, String choice) {
						WaterbodyFragment frag = new WaterbodyFragment();
						Bundle args = new Bundle();
						// The town is copied forward from the current arguments so the detail
						// screen receives both "town" and "waterbody".
						args.putString("town", curArgs.getString("town"));
						args.putString("waterbody", choice);
						frag.setArguments(args);
						mngr.beginTransaction()
							.replace(R.id.frag_layout, frag)
							.addToBackStack(null)
							.commit();
					}

					@Override
					public List<String> getListItems(Bundle curArgs) {
						return FishingApp.getInstance().getDatabase().waterbodies(curArgs.getString("town"));
					}
					
					@Override
					public boolean isNew(Bundle curArgs, String val, String date) {
						return FishingApp.getInstance().getDatabase().isWaterbodyNew(curArgs.getString("town"), val, date);
					}

				};
			else
				throw new Exception("Invalid arguments found in fragment");
		}
		return ret;
	}
}
