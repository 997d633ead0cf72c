/* Stand-in for the maker's informant framework: which informants serve which content type in a
   Java project, kept in the project's preferences (.settings). */
package com.bea.workshop.common.informant.registry;

import com.bea.workshop.common.informant.informants.BaseInformant;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IJavaProject;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Maps (Java project, content type id) to informant classes. Facet delegates add and remove
 * mappings; the annotation editor asks for the informant classes of a file's content type. A
 * mapping is stored in the project preferences as "bundle-symbolic-name/class-name", so it lasts
 * as long as the project and the class is loaded from its own bundle.
 */
public class AnnotationInformantRegistry
{
  private static final String QUALIFIER = "com.bea.workshop.common.informant";

  private static final AnnotationInformantRegistry INSTANCE = new AnnotationInformantRegistry();

  public static AnnotationInformantRegistry getInstance()
  {
    return INSTANCE;
  }

  public synchronized void addInformantMapping(IJavaProject project, String contentTypeId,
    Class<? extends BaseInformant> informantClass) throws CoreException
  {
    List<String> entries = read(project, contentTypeId);
    String entry = toEntry(informantClass);
    if (!entries.contains(entry))
    {
      entries.add(entry);
      write(project, contentTypeId, entries);
    }
  }

  public synchronized void removeInformantMapping(IJavaProject project, String contentTypeId,
    Class<? extends BaseInformant> informantClass) throws CoreException
  {
    List<String> entries = read(project, contentTypeId);
    if (entries.remove(toEntry(informantClass)))
      write(project, contentTypeId, entries);
  }

  /**
   * @return the informant classes mapped to the content type in the project, in the order they
   *         were added
   */
  public synchronized List<Class<? extends BaseInformant>> getInformantClasses(
    IJavaProject project, String contentTypeId) throws CoreException
  {
    List<Class<? extends BaseInformant>> result = new ArrayList<Class<? extends BaseInformant>>();
    for (String entry : read(project, contentTypeId))
    {
      int slash = entry.indexOf('/');
      Bundle bundle = Platform.getBundle(entry.substring(0, slash));
      try
      {
        if (bundle == null)
          throw new ClassNotFoundException(entry);
        result.add(bundle.loadClass(entry.substring(slash + 1)).asSubclass(BaseInformant.class));
      }
      catch (ClassNotFoundException e)
      {
        throw new CoreException(new Status(IStatus.ERROR, QUALIFIER, "Informant not found: " + entry, e));
      }
    }
    return result;
  }

  //
  // Private
  //

  private static String toEntry(Class<?> informantClass)
  {
    Bundle bundle = FrameworkUtil.getBundle(informantClass);
    if (bundle == null)
      throw new IllegalArgumentException(informantClass.getName() + " is not loaded from a bundle");
    return bundle.getSymbolicName() + "/" + informantClass.getName();
  }

  private static IEclipsePreferences getNode(IJavaProject project)
  {
    return new ProjectScope(project.getProject()).getNode(QUALIFIER);
  }

  private static List<String> read(IJavaProject project, String contentTypeId)
  {
    List<String> entries = new ArrayList<String>();
    String value = getNode(project).get(contentTypeId, "");
    for (String entry : value.split(","))
    {
      if (entry.length() > 0)
        entries.add(entry);
    }
    return entries;
  }

  private static void write(IJavaProject project, String contentTypeId, List<String> entries)
    throws CoreException
  {
    IEclipsePreferences node = getNode(project);
    if (entries.isEmpty())
      node.remove(contentTypeId);
    else
      node.put(contentTypeId, String.join(",", entries));
    try
    {
      node.flush();
    }
    catch (BackingStoreException e)
    {
      throw new CoreException(new Status(IStatus.ERROR, QUALIFIER,
        "Cannot store the informant mappings of " + project.getElementName(), e));
    }
  }
}
