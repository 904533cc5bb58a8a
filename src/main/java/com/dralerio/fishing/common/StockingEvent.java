/*
 * Plain holder for one stocking record as read from a report page, with a getter and setter per
 * field and no checks, defaults or copies, so any field may stay null (or 0 for count) until
 * something sets it.
 */
package com.dralerio.fishing.common;

/**
 * One stocking of one waterbody in one town, as reported on a given date
 */
public class StockingEvent {
  
  private String town;
  private String waterbody;
  private String county;
  /**
   * The report's own date as its panel tab shows it, e.g. "May 4, 2026", while downloaded is the
   * day the app fetched it, in R.string.date_format; newness and the this-year split go by
   * downloaded, not by this.
   */
  private String date;
  private String downloaded;
  private String species;
  private String length;
  /**
   * Defaults to 0; StockingDatabaseTest shows the repeat check treating 0, like a null species, as
   * not set.
   */
  private int count;
  
  public String getTown() {
    return town;
  }
  
  public void setTown(String town) {
    this.town = town;
  }
  
  public String getWaterbody() {
    return waterbody;
  }
  
  public void setWaterbody(String waterbody) {
    this.waterbody = waterbody;
  }
  
  public String getCounty() {
    return county;
  }
  
  public void setCounty(String county) {
    this.county = county;
  }
  
  public String getDate() {
    return date;
  }
  
  public void setDate(String date) {
    this.date = date;
  }
  
  public String getDownloaded() {
    return downloaded;
  }
  
  public void setDownloaded(String downloaded) {
    this.downloaded = downloaded;
  }
  
  public String getSpecies() {
    return species;
  }
  
  public void setSpecies(String species) {
    this.species = species;
  }
  
  public String getLength() {
    return length;
  }
  
  public void setLength(String length) {
    this.length = length;
  }
  
  public int getCount() {
    return count;
  }
  
  public void setCount(int count) {
    this.count = count;
  }
}
