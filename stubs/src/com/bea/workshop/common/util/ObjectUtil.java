/* Stand-in for the maker's util package: null-safe object comparison. */
package com.bea.workshop.common.util;

/**
 * Object helpers.
 */
public class ObjectUtil
{
  /**
   * @return true if both are null or a.equals(b)
   */
  public static boolean areEqual(Object a, Object b)
  {
    return a == null ? b == null : a.equals(b);
  }
}
