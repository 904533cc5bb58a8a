/*
 * Manual runner that starts the app against a chosen page and prints its towns, marking every row
 * not drawn in white.
 */
package com.dralerio.fishing;

import android.graphics.Color;
import android.widget.TextView;

import com.dralerio.fishing.ui.MainActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (left out of the default test run): serves the page named by -Dpage (the sample page
 * by default) through the site stand-in, waits for the report service's first update, opens
 * MainActivity and prints the rows of the town list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    // -Dpage is resolved against the working directory, like SAMPLE.
    Reports.serve(Reports.read(Paths.get(System.getProperty("page", Reports.SAMPLE.toString()))));
    Reports.awaitUpdate(1);
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    System.out.println("Towns:");
    for (TextView row : Reports.rows(activity)) {
      // White marks a town that is not new on the last download; any other colour means it is new,
      // hence "(new)".
      System.out.println("  " + row.getText() + (row.getCurrentTextColor() == Color.WHITE ? "" : " (new)"));
    }
  }
}
