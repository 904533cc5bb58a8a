package com.dralerio.fishing.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dralerio.fishing.Reports;
import com.dralerio.fishing.service.FishingApp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private MainActivity activity;

  @Before
  public void startApp() throws Exception {
    Reports.start();
    activity = Robolectric.setupActivity(MainActivity.class);
  }

  @Test
  public void startShowsTheServedTownsSortedAndNoneNewOnTheFirstFill() {
    assertEquals(Arrays.asList("Bristol", "Concord", "New Hampton", "New London"), Reports.texts(activity));
    for (TextView row : Reports.rows(activity)) {
      assertEquals(Color.WHITE, row.getCurrentTextColor());
    }
    assertEquals("initialized", PreferenceManager.getDefaultSharedPreferences(FishingApp.getInstance())
        .getString("lastDownloadDate", null));
  }
}
