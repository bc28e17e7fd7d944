package ZendeTix;

/**
 * Whether sessions kept only in the database are copied into cache files (true) or streamed.
 */
public class CacheOptions {
  public static boolean useCacheFiles = true;
}
