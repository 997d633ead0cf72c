/* Stand-in for the maker's informant framework: one annotation an informant offers. */
package com.bea.workshop.common.informant.metadata;

/**
 * An annotation offered for a place in a Java file, and whether it may be added there now.
 */
public class InformantAnnotationMetadata
{
  private final String _fullyQualifiedAnnoName;
  private boolean _allowed;

  public InformantAnnotationMetadata(String fullyQualifiedAnnoName, boolean allowed)
  {
    _fullyQualifiedAnnoName = fullyQualifiedAnnoName;
    _allowed = allowed;
  }

  public String getFullyQualifiedAnnoName()
  {
    return _fullyQualifiedAnnoName;
  }

  public boolean isAllowed()
  {
    return _allowed;
  }

  public void setAllowed(boolean allowed)
  {
    _allowed = allowed;
  }

  @Override
  public String toString()
  {
    return "@" + _fullyQualifiedAnnoName + (_allowed ? "" : " (not allowed)");
  }
}
