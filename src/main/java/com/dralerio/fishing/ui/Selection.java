/*
 * Decides what one list level shows, which entries count as new, and which screen a tap opens.
 */
package com.dralerio.fishing.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.List;

public interface Selection {
	
	void transition(FragmentManager mngr, Bundle curArgs, String item);
	List<String> getListItems(Bundle args);
	boolean isNew(Bundle args, String item, String date);
}
