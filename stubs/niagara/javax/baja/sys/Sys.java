// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.license.LicenseManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Types, services and the licence manager of the station. */
public final class Sys
{
  private Sys() { }

  /**
   * Makes the Type of a class, once: names each static Property and Action field after the field
   * and collects the frozen properties of the class and its superclasses.
   */
  public static synchronized Type loadType(Class<?> cls)
  {
    Type type = types.get(cls);
    if (type != null) return type;

    Class<?> superclass = cls.getSuperclass();
    List<Property> properties = BObject.class.isAssignableFrom(superclass)
        ? new ArrayList<>(loadType(superclass).properties) : new ArrayList<>();
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot slot = (Slot)f.get(null);
        slot.name = f.getName();
        if (slot instanceof Property) properties.add((Property)slot);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    String name = moduleTypes().entrySet().stream()
        .filter(e -> e.getValue().equals(cls.getName())).map(Map.Entry::getKey)
        .findFirst().orElse("baja:" + cls.getSimpleName());
    type = new Type(cls, name, properties);
    types.put(cls, type);
    return type;
  }

  /** Resolves a type spec such as "innonMilesight:BasicAuth" through the module-include.xml files. */
  public static Type getType(String spec)
  {
    String className = moduleTypes().get(spec);
    if (className == null) throw new IllegalArgumentException("Unknown type " + spec);
    try
    {
      return loadType(Class.forName(className));
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalArgumentException("Unknown type " + spec, e);
    }
  }

  /** The started service that has the given service type. */
  public static BAbstractService getService(Type type)
  {
    return services.stream().filter(s -> Arrays.asList(s.getServiceTypes()).contains(type))
                   .findFirst().orElseThrow(() -> new ServiceNotFoundException(type.toString()));
  }

  public static LicenseManager getLicenseManager() { return LicenseManager.INSTANCE; }

  static void addService(BAbstractService service) { services.add(service); }

  static void removeService(BAbstractService service) { services.remove(service); }

  private static synchronized Map<String, String> moduleTypes()
  {
    if (moduleTypes != null) return moduleTypes;
    moduleTypes = new HashMap<>();
    try
    {
      Enumeration<URL> urls = Sys.class.getClassLoader().getResources("module-include.xml");
      while (urls.hasMoreElements())
      {
        try (InputStream in = urls.nextElement().openStream())
        {
          Element module = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
          NodeList list = module.getElementsByTagName("type");
          for (int i = 0; i < list.getLength(); i++)
          {
            Element t = (Element)list.item(i);
            moduleTypes.put(module.getAttribute("name") + ":" + t.getAttribute("name"), t.getAttribute("class"));
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read module-include.xml", e);
    }
    return moduleTypes;
  }

  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static final List<BAbstractService> services = new CopyOnWriteArrayList<>();
  private static Map<String, String> moduleTypes;
}
