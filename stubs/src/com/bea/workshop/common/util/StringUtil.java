/* Stand-in for the maker's util package: string helpers for names. */
package com.bea.workshop.common.util;

/**
 * String helpers.
 */
public class StringUtil
{
  /**
   * @return true for null or ""
   */
  public static boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  /**
   * Returns the package part of a qualified type name: "a.b.Foo" gives "a.b", "Foo" gives "" (the
   * default package).
   */
  public static String getPackage(String qualifiedName)
  {
    int i = qualifiedName.lastIndexOf('.');
    return i < 0 ? "" : qualifiedName.substring(0, i);
  }
}
