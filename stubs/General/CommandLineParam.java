// Stand-in for the General library's CommandLineParam: command line keys written -key or -key:value.
package General;

import java.util.HashMap;
import java.util.Map;

public class CommandLineParam {
  public enum KeyType { KEY_ONLY, VALUE_ONLY, KEY_OR_VALUE }

  /** Key to value; null value for a bare -key, "" for -key: */
  private final Map<String, String> keys = new HashMap<>();

  public CommandLineParam(String[] args) {
    for (String a : args) {
      if (!a.startsWith("-")) continue;
      int i = a.indexOf(':');
      if (i < 0) keys.put(a.substring(1), null);
      else keys.put(a.substring(1, i), a.substring(i + 1));
    }
  }

  public boolean isKeyExists(String key) { return keys.containsKey(key); }

  /** True for a bare -key. */
  public boolean isKeyOnlyExists(String key) { return isKeyExists(key) && keys.get(key) == null; }

  /** The text after -key:, or null for a bare -key or an absent key. */
  public String getKeyValue(String key) { return keys.get(key); }

  /**
   * Checks the form of the listed keys that are given (other keys are left alone); returns an
   * error text, or null when all are right.
   */
  public String checkKeyParams(String[] names, KeyType[] types) {
    for (int i = 0; i < names.length; i++) {
      if (!isKeyExists(names[i])) continue;
      boolean hasValue = keys.get(names[i]) != null;
      if (types[i] == KeyType.KEY_ONLY && hasValue) return "Key -" + names[i] + " takes no value";
      if (types[i] == KeyType.VALUE_ONLY && !hasValue) return "Key -" + names[i] + " needs a value: -" + names[i] + ":<value>";
    }
    return null;
  }
}
