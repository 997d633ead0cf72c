/* Stand-in for the maker's JDT utilities: type look-ups in a project and type-name helpers. */
package com.bea.workshop.common.util.jdt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Looks up types on a project's build path and works on type names.
 */
public class ClassUtil
{
  /**
   * Finds a type by its fully qualified name (nested types with '.' or '$') on the build path of
   * the project.
   *
   * @return the type, or null if the project has no such type; a Java model failure is logged
   */
  public static IType getType(String qualifiedName, IProject project)
  {
    IJavaProject javaProject = JavaCore.create(project);
    try
    {
      IType type = javaProject.findType(qualifiedName.replace('$', '.'));
      return type != null && type.exists() ? type : null;
    }
    catch (JavaModelException e)
    {
      Platform.getLog(ClassUtil.class).log(e.getStatus());
      return null;
    }
  }

  /**
   * Like getType, but an empty name or a project that is not an open Java project gives null
   * without any look-up.
   */
  public static IType safeGetType(String qualifiedName, IProject project)
  {
    if (qualifiedName == null || qualifiedName.length() == 0 || project == null
      || !project.isAccessible())
      return null;
    try
    {
      if (!project.hasNature(JavaCore.NATURE_ID))
        return null;
    }
    catch (CoreException e)
    {
      return null;
    }
    return getType(qualifiedName, project);
  }

  /**
   * Removes every type argument list: "a.Foo<T>" gives "a.Foo", "a.Outer<X>.Inner<Y>" gives
   * "a.Outer.Inner".
   */
  public static String stripTypeParameters(String typeName)
  {
    StringBuilder sb = new StringBuilder(typeName.length());
    int depth = 0;
    for (int i = 0; i < typeName.length(); i++)
    {
      char c = typeName.charAt(i);
      if (c == '<')
        depth++;
      else if (c == '>')
        depth--;
      else if (depth == 0)
        sb.append(c);
    }
    return sb.toString().trim();
  }

  /**
   * Removes trailing array dimensions: "a.Foo[][]" gives "a.Foo".
   */
  public static String stripArrayDimensions(String typeName)
  {
    String s = typeName.trim();
    while (s.endsWith("]"))
    {
      int i = s.lastIndexOf('[');
      if (i < 0)
        break;
      s = s.substring(0, i).trim();
    }
    return s;
  }

  /**
   * JDT reports a type hierarchy as changed for any change that might touch it. This computes the
   * supertype hierarchy of its focus type again and compares the two: true if a type or a
   * supertype link was added or removed, or if the focus type is gone.
   */
  public static boolean hierarchyReallyChanged(ITypeHierarchy hierarchy)
  {
    IType focus = hierarchy.getType();
    if (focus == null || !focus.exists())
      return true;
    try
    {
      ITypeHierarchy current = focus.newSupertypeHierarchy(null);
      return !getLinks(hierarchy).equals(getLinks(current));
    }
    catch (JavaModelException e)
    {
      return true;
    }
  }

  private static Map<String, Set<String>> getLinks(ITypeHierarchy hierarchy)
  {
    Map<String, Set<String>> links = new HashMap<String, Set<String>>();
    for (IType type : hierarchy.getAllTypes())
    {
      Set<String> supertypes = new HashSet<String>();
      for (IType supertype : hierarchy.getSupertypes(type))
        supertypes.add(supertype.getHandleIdentifier());
      links.put(type.getHandleIdentifier(), supertypes);
    }
    return links;
  }
}
