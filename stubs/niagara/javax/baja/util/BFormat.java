// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;

/**
 * A text pattern in which each %a.b% is replaced by the value found by walking property names and
 * facet keys from the formatted object; a path that finds nothing is left as it is.
 */
public final class BFormat extends BValue
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  public String format(Object object)
  {
    Matcher m = SCRIPT.matcher(pattern);
    StringBuilder sb = new StringBuilder();
    while (m.find())
    {
      Object value = object;
      for (String name : m.group(1).split("\\."))
      {
        value = value instanceof BComponent ? ((BComponent)value).get(name)
              : value instanceof BFacets ? ((BFacets)value).get(name) : null;
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private static final Pattern SCRIPT = Pattern.compile("%([^%\\s]+)%");

  private final String pattern;
}
