/* Stand-in for the maker's informant framework: the candidate annotations per category, read from
   potentialAnnotations.xml beside this class. */
package com.bea.workshop.common.informant.metadata;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each category maps the qualified name of a candidate annotation to the places it may go:
 * "class", "interface", "enum", "annotationType", "annotationTypeMember", "field", "method",
 * "constructor". The data file lists them as
 * &lt;category name="..."&gt;&lt;annotation name="..." targets="a,b"/&gt;&lt;/category&gt;.
 */
public class PotentialAnnotationRegistry
{
  private static final String DATA_FILE = "potentialAnnotations.xml";

  private static PotentialAnnotationRegistry _instance;

  private final Map<String, Map<String, String[]>> _categories =
    new HashMap<String, Map<String, String[]>>();

  public static synchronized PotentialAnnotationRegistry get()
  {
    if (_instance == null)
      _instance = new PotentialAnnotationRegistry();
    return _instance;
  }

  private PotentialAnnotationRegistry()
  {
    try
    {
      InputStream in = PotentialAnnotationRegistry.class.getResourceAsStream(DATA_FILE);
      try
      {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        NodeList categories = doc.getDocumentElement().getElementsByTagName("category");
        for (int i = 0; i < categories.getLength(); i++)
        {
          Element category = (Element)categories.item(i);
          Map<String, String[]> annotations = new LinkedHashMap<String, String[]>();
          NodeList entries = category.getElementsByTagName("annotation");
          for (int j = 0; j < entries.getLength(); j++)
          {
            Element entry = (Element)entries.item(j);
            annotations.put(entry.getAttribute("name"), entry.getAttribute("targets").trim().split("\\s*,\\s*"));
          }
          _categories.put(category.getAttribute("name"), Collections.unmodifiableMap(annotations));
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read " + DATA_FILE, e);
    }
  }

  public Map<String, String[]> getControlInterfaceAnnotations()
  {
    return _categories.get("controlInterface");
  }

  public Map<String, String[]> getControlInterfaceValueAddAnnotations()
  {
    return _categories.get("controlInterfaceValueAdd");
  }

  public Map<String, String[]> getControlExtensionAnnotations()
  {
    return _categories.get("controlExtension");
  }

  public Map<String, String[]> getControlExtensionValueAddAnnotations()
  {
    return _categories.get("controlExtensionValueAdd");
  }

  public Map<String, String[]> getControlImplementationAnnotations()
  {
    return _categories.get("controlImplementation");
  }

  public Map<String, String[]> getControlImplementationValueAddAnnotations()
  {
    return _categories.get("controlImplementationValueAdd");
  }
}
