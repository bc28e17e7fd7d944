/*
 * Holds the settings of a session query and moves them to and from ApplicationProperties: get
 * replaces each field from its "Query..." key, and put stores each field under the same key.
 */
package GalroRen;

import General.ApplicationProperties;
import General.TimeScale;

/**
 * What a session query asks for: a UT time window, an extra where clause on SESSIONHEAD, and
 * optionally sessions rated by an expert (ident or a pseudo expert of ArrayOfExperts) with rate
 * rows matching the on-rated where clause, without the sessions humans rated that way.
 */
public class RPIQueryOptions {
  /**
   * These defaults bound the UT window until setMinTime, setMaxTime or get replaces them.
   */
  private TimeScale minTime = new TimeScale("2000.01.01");
  private TimeScale maxTime = new TimeScale("2006.01.01");
  private String whereClause = "";
  private boolean searchOnRatedEnabled;
  private int expertIdent;
  private String onRatedWhereClause = "";
  private boolean excludeRatedManuallyEnabled;

  public TimeScale getMinTime() { return minTime; }
  public void setMinTime(TimeScale t) { minTime = t; }
  public TimeScale getMaxTime() { return maxTime; }
  public void setMaxTime(TimeScale t) { maxTime = t; }
  public String getWhereClause() { return whereClause; }
  public void setWhereClause(String s) { whereClause = s; }
  public boolean isSearchOnRatedEnabled() { return searchOnRatedEnabled; }
  public void setSearchOnRatedEnabled(boolean b) { searchOnRatedEnabled = b; }
  public int getExpertIdent() { return expertIdent; }
  public void setExpertIdent(int i) { expertIdent = i; }
  public String getOnRatedWhereClause() { return onRatedWhereClause; }
  public void setOnRatedWhereClause(String s) { onRatedWhereClause = s; }
  public boolean isExcludeRatedManuallyEnabled() { return excludeRatedManuallyEnabled; }
  public void setExcludeRatedManuallyEnabled(boolean b) { excludeRatedManuallyEnabled = b; }

  /**
   * Each field is read with its current value as the second argument. A field added to this class
   * needs a matching key both here and in put, or it is neither saved nor restored.
   */
  public void get(ApplicationProperties p) {
    minTime = p.get("QueryMinTime", minTime);
    maxTime = p.get("QueryMaxTime", maxTime);
    whereClause = p.get("QueryWhereClause", whereClause);
    searchOnRatedEnabled = p.get("QuerySearchOnRated", searchOnRatedEnabled);
    expertIdent = p.get("QueryExpertIdent", expertIdent);
    onRatedWhereClause = p.get("QueryOnRatedWhereClause", onRatedWhereClause);
    excludeRatedManuallyEnabled = p.get("QueryExcludeRatedManually", excludeRatedManuallyEnabled);
  }

  /**
   * Writes the same seven keys that get reads, so saved options come back under the same names.
   */
  public void put(ApplicationProperties p) {
    p.put("QueryMinTime", minTime);
    p.put("QueryMaxTime", maxTime);
    p.put("QueryWhereClause", whereClause);
    p.put("QuerySearchOnRated", searchOnRatedEnabled);
    p.put("QueryExpertIdent", expertIdent);
    p.put("QueryOnRatedWhereClause", onRatedWhereClause);
    p.put("QueryExcludeRatedManually", excludeRatedManuallyEnabled);
  }
}
