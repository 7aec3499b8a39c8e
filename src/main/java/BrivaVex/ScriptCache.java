package BrivaVex;

import java.util.Hashtable;

/**
 * The engine's cache, one for the JVM: compiled scripts (kind COMPILED) by their compiled name
 * (LogUtils.toCompiledName: the file name). clear() drops it (coreClearMetadataCache).
 */
public class ScriptCache {
  public static final int COMPILED = 5;
  private static final Hashtable<String, Object> entries = new Hashtable<String, Object>();

  public Object lookup(String name, int kind) {
    return entries.get(kind + ":" + name.toLowerCase());
  }

  public void store(String name, int kind, Object value) {
    entries.put(kind + ":" + name.toLowerCase(), value);
  }

  public static void clear() {
    entries.clear();
  }
}
