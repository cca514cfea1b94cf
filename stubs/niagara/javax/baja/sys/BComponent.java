// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component: frozen properties declared by its class and its superclasses, dynamic properties
 * added to the instance, actions, and the running state that the host's start and stop set.
 * Slot storage is guarded by the component's monitor, since the sender, worker and clock threads
 * all touch it; changed() is called outside that monitor.
 */
public class BComponent extends BValue
{
  public BComponent()
  {
    for (Property p : Sys.loadType(getClass()).properties)
    {
      slots.put(p, p.getDefaultValue().newCopy(true));
    }
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  // Flags and facets only steer the property sheet, which this stand-in has none of, so they are
  // not kept.
  protected static Property newProperty(int flags, BValue defaultValue, BFacets facets)
  {
    return new Property(defaultValue, true);
  }

  protected static Property newProperty(int flags, String defaultValue, BFacets facets)
  {
    return newProperty(flags, BString.make(defaultValue), facets);
  }

  protected static Property newProperty(int flags, int defaultValue, BFacets facets)
  {
    return newProperty(flags, BInteger.make(defaultValue), facets);
  }

  protected static Action newAction(int flags, BFacets facets) { return newAction(flags, null, facets); }

  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets)
  {
    return new Action(parameterDefault);
  }

  public synchronized BValue get(Property p) { return slots.get(p); }

  /** The value of the property with the given name, or null. */
  public synchronized BValue get(String name)
  {
    return slots.entrySet().stream().filter(e -> e.getKey().getName().equals(name))
                .map(Map.Entry::getValue).findFirst().orElse(null);
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  public void set(Property p, BValue v, Context cx)
  {
    synchronized (this)
    {
      if (!slots.containsKey(p)) throw new IllegalArgumentException("No property " + p + " in " + getType());
      slots.put(p, v);
    }
    changed(p, cx);
  }

  public String getString(Property p) { return ((BString)get(p)).getString(); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }

  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

  public synchronized Property[] getPropertiesArray() { return slots.keySet().toArray(new Property[0]); }

  public void setFlags(Property p, int flags) { }

  @SuppressWarnings("unchecked")
  public synchronized <T> T[] getChildren(Class<T> cls)
  {
    return slots.values().stream().filter(cls::isInstance)
                .toArray(n -> (T[])Array.newInstance(cls, n));
  }

  /** Adds a dynamic property; a name ending in '?' gets a numeric suffix that makes it unique. */
  public synchronized Property add(String name, BValue value)
  {
    if (name.endsWith("?"))
    {
      String base = name.substring(0, name.length() - 1);
      int i = 1;
      while (get(base + i) != null) i++;
      name = base + i;
    }
    Property p = new Property(value, false);
    p.name = name;
    slots.put(p, value);
    return p;
  }

  public synchronized void remove(Property p) { slots.remove(p); }

  public synchronized void remove(BValue value)
  {
    slots.entrySet().removeIf(e -> e.getValue() == value && !e.getKey().isFrozen());
  }

  /** A deep copy: frozen and dynamic properties, with copies of their values. */
  @Override
  public BValue newCopy(boolean exact)
  {
    try
    {
      BComponent copy = getClass().getDeclaredConstructor().newInstance();
      synchronized (this)
      {
        slots.forEach((p, v) -> {
          if (p.isFrozen()) copy.slots.put(p, v.newCopy(exact));
          else copy.add(p.getName(), v.newCopy(exact));
        });
      }
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot copy " + getType(), e);
    }
  }

////////////////////////////////////////////////////////////////
// Lifecycle and actions
////////////////////////////////////////////////////////////////

  public void started() throws Exception { }

  public void atSteadyState() throws Exception { }

  public void stopped() throws Exception { }

  public final boolean isRunning() { return running; }

  public void changed(Property p, Context cx) { }

  /** Invokes an action by calling this component's do&lt;Action&gt; method. */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    String name = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(name)) continue;
      try
      {
        return (BValue)(m.getParameterCount() == 0 ? m.invoke(this) : m.invoke(this, arg));
      }
      catch (InvocationTargetException e)
      {
        if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
        if (e.getCause() instanceof Error) throw (Error)e.getCause();
        throw new RuntimeException(e.getCause());
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalArgumentException("No method " + name + " on " + getType());
  }

  public BValue getActionParameterDefault(Action action)
  {
    return action.parameterDefault == null ? null : action.parameterDefault.newCopy(true);
  }

////////////////////////////////////////////////////////////////
// Host part: start and stop of a component tree
////////////////////////////////////////////////////////////////

  /** Starts this component and its child components top-down, then calls atSteadyState on each. */
  public final void start() throws Exception
  {
    startTree();
    steadyTree();
  }

  /** Stops the child components, then this component: the reverse of start. */
  public final void stop() throws Exception
  {
    List<BComponent> children = childComponents();
    for (int i = children.size() - 1; i >= 0; i--) children.get(i).stop();
    running = false;
    stopped();
  }

  private void startTree() throws Exception
  {
    running = true;
    started();
    for (BComponent child : childComponents()) child.startTree();
  }

  private void steadyTree() throws Exception
  {
    atSteadyState();
    for (BComponent child : childComponents()) child.steadyTree();
  }

  private List<BComponent> childComponents() { return List.of(getChildren(BComponent.class)); }

  private final Map<Property, BValue> slots = new LinkedHashMap<>();
  private volatile boolean running;
}
