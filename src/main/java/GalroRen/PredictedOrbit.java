package GalroRen;

/** How the predicted orbit is obtained: from the database or not, and whether database reads are
 *  cached in the day buffers. */
public class PredictedOrbit {
  private boolean readFromDatabase = true;
  private boolean cacheDBToDayCacheBuffers = false;

  public void setReadFromDatabase(boolean b) { readFromDatabase = b; }

  public boolean getCacheDBToDayCacheBuffers() { return cacheDBToDayCacheBuffers; }

  public void setCacheDBToDayCacheBuffers(boolean b) { cacheDBToDayCacheBuffers = b; }
}
