// Stand-in for the General library's ApplicationProperties: settings kept as plain key=value lines.
package General;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lines starting with # are comments. A String[] is stored on one line, each element followed by
 * '|' (a hand-written last '|' may be left out); an empty value is an empty array.
 */
public class ApplicationProperties {
  private final Path file;
  private final String appName;
  private final Map<String, String> map = new LinkedHashMap<>();

  public ApplicationProperties(String fileName, String appName) {
    file = Paths.get(fileName);
    this.appName = appName;
  }

  /** A missing file leaves the settings empty, so every get gives its default. */
  public void load() {
    map.clear();
    if (!Files.isRegularFile(file)) return;
    try {
      for (String line : Files.readAllLines(file)) {
        int i = line.indexOf('=');
        if (i > 0 && !line.trim().startsWith("#")) map.put(line.substring(0, i).trim(), line.substring(i + 1));
      }
    } catch (IOException e) {
      System.err.println("Cannot read " + file + ": " + e);
    }
  }

  public void save() {
    List<String> lines = new ArrayList<>();
    lines.add("# " + appName);
    for (Map.Entry<String, String> e : map.entrySet()) lines.add(e.getKey() + "=" + e.getValue());
    try {
      Files.write(file, lines);
    } catch (IOException e) {
      System.err.println("Cannot write " + file + ": " + e);
    }
  }

  public void clear() { map.clear(); }

  public String get(String key, String def) { return map.getOrDefault(key, def); }

  public boolean get(String key, boolean def) {
    String v = map.get(key);
    return v == null ? def : Boolean.parseBoolean(v.trim());
  }

  public int get(String key, int def) {
    try { return Integer.parseInt(map.get(key).trim()); } catch (RuntimeException e) { return def; }
  }

  public String[] get(String key, String[] def) {
    String v = map.get(key);
    if (v == null) return def;
    if (v.isEmpty()) return new String[0];
    if (v.endsWith("|")) v = v.substring(0, v.length() - 1);
    return v.split("\\|", -1);
  }

  /** At most max elements. */
  public String[] get(String key, String[] def, int max) {
    String[] a = get(key, def);
    return a != null && a.length > max ? Arrays.copyOf(a, max) : a;
  }

  public TimeScale get(String key, TimeScale def) {
    try { return new TimeScale(map.get(key)); } catch (RuntimeException e) { return def; }
  }

  /** A null value removes the key. */
  public void put(String key, String value) {
    if (value == null) map.remove(key);
    else map.put(key, value);
  }

  public void put(String key, boolean value) { put(key, String.valueOf(value)); }

  public void put(String key, int value) { put(key, String.valueOf(value)); }

  public void put(String key, String[] value) {
    if (value == null) { map.remove(key); return; }
    StringBuilder b = new StringBuilder();
    for (String s : value) b.append(s).append('|');
    put(key, b.toString());
  }

  public void put(String key, TimeScale value) {
    put(key, value == null ? null : value.toFormatUT("yyyy.MM.dd HH:mm:ss"));
  }
}
