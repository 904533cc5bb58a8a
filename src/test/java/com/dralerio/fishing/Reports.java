/*
 * Shared test helpers built around one local HTTP server that answers every request with whatever
 * page was last written. The first serve creates that page file, starts the server and points the
 * JVM's http proxy settings at it, so the app's own report URL reaches it unchanged; later calls
 * only overwrite the file. start serves the sample and waits for the first finished update, and
 * awaitUpdate counts finished-update broadcasts so a test can wait for its own later run. The
 * remaining helpers build bare events, give today's stamp, and read or tap the rows of the
 * activity's current list fragment.
 */
package com.dralerio.fishing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.fishing.common.StockingEvent;
import com.dralerio.fishing.service.FishingApp;
import com.dralerio.fishing.service.ReportService;
import com.dralerio.fishingNH.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nh.StockingSite;

/**
 * Test helper: the stocking site stand-in on a page file that tests rewrite, the JVM's proxy
 * pointed at it, and waits for the report service's updates.
 */
public class Reports {

  public static final Path SAMPLE = Paths.get("stubs/site/sample.html");
  /**
   * Created on the first serve and kept for the rest of the JVM, along with the server and the
   * proxy settings; serve is synchronized so two callers cannot both run this setup.
   */
  private static Path page;

  /** From now on the site answers with html. */
  public static synchronized void serve(String html) throws IOException {
    if (page == null) {
      page = Files.createTempFile("report", ".html");
      HttpServer server = StockingSite.start(page, 0);
      // The standard http.proxyHost and http.proxyPort properties route plain http URL connections
      // in this JVM to the local server, which answers any path with the page.
      System.setProperty("http.proxyHost", "localhost");
      System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
    // Each call replaces the whole page, and the server reads the file again on every request, so
    // the next fetch sees it without a restart.
    Files.write(page, html.getBytes(StandardCharsets.UTF_8));
  }

  public static String read(Path file) throws IOException {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }

  public static String sample() throws IOException {
    return read(SAMPLE);
  }

  /** The sample page with one more row, "KEENE" on "ASHUELOT RIVER". */
  public static String sampleWithKeene() throws IOException {
    // Only the first table gains the row, so Keene joins whichever panel comes first; the parser
    // later capitalises it to "Keene" on "Ashuelot River".
    return sample().replaceFirst("</table>", "<tr><td>KEENE</td><td>ASHUELOT RIVER</td></tr></table>");
  }

  /** Serves the sample page and waits for the service's first update, which runs a second after the app starts. */
  public static void start() throws IOException {
    serve(sample());
    awaitUpdate(1);
  }

  public static StockingEvent event(String town, String waterbody, String date, String downloaded) {
    StockingEvent evt = new StockingEvent();
    evt.setTown(town);
    evt.setWaterbody(waterbody);
    evt.setDate(date);
    evt.setDownloaded(downloaded);
    return evt;
  }

  /** Waits until the service has finished n updates, and returns the n-th finished broadcast. */
  public static Intent awaitUpdate(int n) {
    // Gives up after 20 seconds of wall time; each pass idles the main looper so queued broadcasts
    // are delivered, then rescans all broadcasts sent since the app started.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      List<Intent> finished = new ArrayList<>();
      // Iterates over a copy, so the loop reads a fixed snapshot while the service may still be
      // sending.
      for (Intent intent : new ArrayList<>(shadowOf(FishingApp.getInstance()).getBroadcastIntents())) {
        if (ReportService.ACTION_FINISHED_UPDATING.equals(intent.getAction())) {
          finished.add(intent);
        }
      }
      // n is cumulative over the app's life: the update that start waits for is 1 and a test's own
      // update() is 2. The second idle lets receivers of that broadcast, such as the activity
      // reloading its list, run before the caller checks.
      if (finished.size() >= n) {
        shadowOf(Looper.getMainLooper()).idle();
        return finished.get(n - 1);
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("update " + n + " did not finish");
  }

  /** Today in R.string.date_format, as the parser stamps each event. */
  public static String stamp() {
    // Locale.ENGLISH fixes month names whatever the JVM locale; a stamp taken just before midnight
    // will not match one taken just after.
    return new SimpleDateFormat(FishingApp.getInstance().getString(R.string.date_format), Locale.ENGLISH)
        .format(new Date());
  }

  /** The list that the activity shows now. */
  public static ListView list(FragmentActivity activity) {
    return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_layout)).getListView();
  }

  /** Taps the row showing text in the activity's list, as the user does. */
  public static void tap(FragmentActivity activity, String text) {
    ListView list = list(activity);
    // indexOf gives -1 for text that no row shows, and that is passed on as the position, so
    // callers must name a listed row.
    int position = texts(activity).indexOf(text);
    // The clicked view is built fresh from the adapter rather than taken from the screen, and the
    // index serves as both position and id.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    // Idling lets work posted by the click, such as swapping the shown list, finish before the
    // caller reads it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The rows of that list, as its adapter draws them. */
  public static List<TextView> rows(FragmentActivity activity) {
    ListView list = list(activity);
    List<TextView> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); ++i) {
      // A null convertView makes a new view for every row, so rows off screen are read too, with
      // the adapter's current text and colour; the cast assumes each row is a TextView.
      rows.add((TextView) list.getAdapter().getView(i, null, list));
    }
    return rows;
  }

  /** The texts of those rows. */
  public static List<String> texts(FragmentActivity activity) {
    List<String> texts = new ArrayList<>();
    for (TextView row : rows(activity)) {
      texts.add(row.getText().toString());
    }
    return texts;
  }
}
