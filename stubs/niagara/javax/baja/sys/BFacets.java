// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable map of named values that describe a slot or carry data such as an alarm's. */
public final class BFacets extends BValue
{
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String MULTI_LINE = "multiLine";

  public static final BFacets NULL = new BFacets(Collections.emptyMap());

  public static BFacets make(String key, Object value) { return new BFacets(Map.of(key, value)); }

  /** The keys of both; b's value wins where both have a key. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, Object> map = new LinkedHashMap<>(a.map);
    map.putAll(b.map);
    return new BFacets(map);
  }

  private BFacets(Map<String, Object> map) { this.map = map; }

  public Object get(String key) { return map.get(key); }

  private final Map<String, Object> map;
}
