package com.dralerio.fishing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralerio.fishing.common.StockingEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements a basic SQLite-backed database for storing and retrieving StockingEvents
 */
public class StockingDatabase extends SQLiteOpenHelper {
  
  /**
   * This field is static, so each constructor call replaces the table name for every instance in
   * the process.
   */
  private static String TABLE_EVENTS = null;
  
  // Database Version
  private static final int DATABASE_VERSION = 5;
  
  // Database Name
  private static final String DATABASE_NAME = "stocking";
  
  // Events table columns names
  private static final String KEY_TOWN = "town";
  private static final String KEY_WB = "waterbody";
  private static final String KEY_COUNTY = "county";
  private static final String KEY_DATE = "date";
  private static final String KEY_DL = "downloaded";
  private static final String KEY_COUNT = "count";
  private static final String KEY_SIZE = "size";
  private static final String KEY_SPECIES = "species";
  
  public StockingDatabase(Context context, String table) {
    // Every table name lives in the one "stocking" database file with one version number. Raising
    // DATABASE_VERSION runs onUpgrade, which drops the events table.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.TABLE_EVENTS = table; 
  }

  // Creating Tables
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Column order here fixes the positions 0 to 7 that stockingEvents reads by index, so
    // reordering columns breaks that mapping.
    String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
      + "date" + " TEXT NOT NULL," // Date
      + "county" + " TEXT," // County
      + "town" + " TEXT NOT NULL," // Town
      + "waterbody" + " TEXT NOT NULL," // Waterbody
      + "species" + " TEXT," // Species
      + "size" + " TEXT," // Length
      + "count" + " INTEGER," // Count
      + "downloaded" + " TEXT NOT NULL" // Downloaded
      + ")";
    db.execSQL(CREATE_EVENTS_TABLE);
  }

  // Upgrading database
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Drop older table if existed
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);

    // Create tables again
    onCreate(db);
  }

  /**
   * Adds a single stocking event to the database.  Checks first that the event is unique.
   * @param evt to add, must have the following fields populated: date, town, waterbody, and downloaded
   * @return true if the evt was added, false if it was already in the database
   */
  public boolean addStockingEvent(StockingEvent evt) {
    // First check the database to see if this event is unique
    List<String> args = new ArrayList<String>();
    // Duplicate check: town, waterbody and date are always compared. County, size, species and
    // count are compared only when set on evt, so an unset field matches any stored value.
    String sqlRequest = "SELECT * FROM " + TABLE_EVENTS + " WHERE " + 
      KEY_TOWN + "=? AND " +
      KEY_WB + "=? AND " +
      KEY_DATE + "=?";
    // String.valueOf turns a null into the text "null", so the query still runs and matches only
    // rows holding that text.
    args.add(String.valueOf(evt.getTown()));
    args.add(String.valueOf(evt.getWaterbody()));
    args.add(String.valueOf(evt.getDate()));
    if (evt.getCounty() != null) {
      sqlRequest += " AND " + KEY_COUNTY + "=?";
      args.add(evt.getCounty());
    }
    if (evt.getLength() != null) {
      sqlRequest += " AND " + KEY_SIZE + "=?";
      args.add(evt.getLength());
    }
    if (evt.getSpecies() != null) {
      sqlRequest += " AND " + KEY_SPECIES + "=?";
      args.add(evt.getSpecies());
    }
    // A count of 0 is treated as unset both here and on insert, so it is neither compared nor
    // stored.
    if (evt.getCount() != 0) {
      sqlRequest += " AND " + KEY_COUNT + "=?";
      args.add(String.valueOf(evt.getCount()));
    }
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(sqlRequest, args.toArray(new String[args.size()]));
    
    if (cursor.getCount() > 0) {
      // found one
      cursor.close();
      return false;
    } else {
      // not found so add it
      ContentValues values = new ContentValues();
      values.put(KEY_TOWN, evt.getTown());
      values.put(KEY_WB, evt.getWaterbody());
      values.put(KEY_DATE, evt.getDate());
      values.put(KEY_DL, evt.getDownloaded());
      // Unset optional fields are left out of the insert, so their columns stay NULL.
      if (evt.getCounty() != null) {
        values.put(KEY_COUNTY, evt.getCounty());
      }
      if (evt.getSpecies() != null) {
        values.put(KEY_SPECIES, evt.getSpecies());
      }
      if (evt.getCount() != 0) {
        values.put(KEY_COUNT, evt.getCount());
      }
      if (evt.getLength() != null) {
        values.put(KEY_SIZE, evt.getLength());
      }
      
      db.insert(TABLE_EVENTS, null, values);
      db.close();
      cursor.close();
      
      return true;
    }
  }

  /**
   * Finds a unique set of town names in the database
   * @return list of town names
   */
  public List<String> towns() {
    List<String> ret = new ArrayList<String>();

    // DISTINCT plus ORDER BY returns each town once, sorted by SQLite's default text ordering.
    String selectQuery = "SELECT DISTINCT " + KEY_TOWN + " FROM " + TABLE_EVENTS + " ORDER BY " + KEY_TOWN;
 
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, null);

    // moveToFirst returns false on an empty result, so an empty table yields an empty list.
    if (cursor.moveToFirst()) {
      do {
        ret.add(cursor.getString(0));
      } while (cursor.moveToNext());
    }
    cursor.close();

    return ret;
  }
  
  /**
   * Finds a unique set of waterbodies in the database matching the given town
   * @param town to match
   * @return list of waterbody names
   */
  public List<String> waterbodies(String town) {
    List<String> ret = new ArrayList<String>();

    String selectQuery = "SELECT DISTINCT " + KEY_WB + " FROM " + TABLE_EVENTS + 
      " WHERE " + KEY_TOWN + "=? ORDER BY " + KEY_WB;
 
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(town) });

    if (cursor.moveToFirst()) {
      do {
        ret.add(cursor.getString(0));
      } while (cursor.moveToNext());
    }
    cursor.close();

    return ret;
  }

  /**
   * Finds a list of stocking events matching town and waterbody
   * @param town
   * @param wb
   * @return a list of StockingEvents matching the given town & waterbody
   */
  public List<StockingEvent> stockingEvents(String town, String wb) {
    List<StockingEvent> ret = new LinkedList<StockingEvent>();

    String selectQuery = "SELECT * FROM " + TABLE_EVENTS + 
      " WHERE " + KEY_TOWN + "=? AND " + KEY_WB + "=?";
 
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(town), String.valueOf(wb) });

    if (cursor.moveToFirst()) {
      do {
        StockingEvent evt = new StockingEvent();
        // Indexes follow the CREATE TABLE order: date, county, town, waterbody, species, size,
        // count, downloaded.
        evt.setDate(cursor.getString(0));
        evt.setCounty(cursor.getString(1));
        evt.setTown(cursor.getString(2));
        evt.setWaterbody(cursor.getString(3));
        evt.setSpecies(cursor.getString(4));
        evt.setLength(cursor.getString(5));
        evt.setCount(cursor.getInt(6));
        evt.setDownloaded(cursor.getString(7));
        ret.add(evt);
      } while (cursor.moveToNext());
    }
    cursor.close();
    
    return ret;
  }
  
  /**
   * Given a downloaded date, checks to see if any stocking events in the database
   * were downloaded on that date and matching the given town.
   * Use case is to show an "updated" indicator next to the data in the town list
   *
   * @param town to check
   * @param date of interest
   * @return true if any stocking events matching the given town
   * were downloaded on that date, false otherwise
   */
  public boolean isTownNew(String town, String date) {
    // Exact string equality, so date must be in the same format as the stored downloaded text.
    String selectQuery = "SELECT " + KEY_TOWN + " FROM " + TABLE_EVENTS + 
      " WHERE " + KEY_DL + "=? AND " + KEY_TOWN + "=?";

    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(date), String.valueOf(town) });
    // Only the row count matters; the selected column is never read.
    boolean ret = (cursor.getCount() > 0);

    cursor.close();
    
    return ret;
  }
  
  /**
   * Given a downloaded date, checks to see if any stocking events exist for
   * the given town and waterbody on that date.
   * Use case is to show an "updated" indicator next to the data in the waterbody list
   * @param town
   * @param wb
   * @param date of interest
   * @return true if any stocking events in the database for the given town and waterbody
   * were downloaded on that date, false otherwise
   */
  public boolean isWaterbodyNew(String town, String wb, String date) {
    String selectQuery = "SELECT * FROM " + TABLE_EVENTS + 
    " WHERE " + KEY_DL + "=? AND " + KEY_TOWN + "=?" + 
                " AND " + KEY_WB + "=?";

    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery,
        new String[] { String.valueOf(date), String.valueOf(town), String.valueOf(wb) });
    boolean ret = (cursor.getCount() > 0);

    cursor.close();
    
    return ret;
  }
}
