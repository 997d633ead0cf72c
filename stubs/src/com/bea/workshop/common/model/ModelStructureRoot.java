/* Stand-in for the maker's model framework: what a structure builder hands back to the model. */
package com.bea.workshop.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Filled by AbstractStructureBuilder.build: the update sets for the model's top-level objects and
 * whether the build is valid. An invalid build is not applied.
 */
public class ModelStructureRoot
{
  private boolean _validState = true;
  private boolean _readOnly;
  private List<ChildUpdateSet> _childUpdateSets = new ArrayList<ChildUpdateSet>();

  public void setValidState(boolean validState)
  {
    _validState = validState;
  }

  public boolean isValidState()
  {
    return _validState;
  }

  /**
   * Marks the structures as describing a model that clients may not edit.
   */
  public void setReadOnly(boolean readOnly)
  {
    _readOnly = readOnly;
  }

  public void setChildUpdateSets(List<ChildUpdateSet> childUpdateSets)
  {
    _childUpdateSets = childUpdateSets;
  }

  public List<ChildUpdateSet> getChildUpdateSets()
  {
    return _childUpdateSets;
  }

  @Override
  public String toString()
  {
    return "ModelStructureRoot(valid=" + _validState + ", readOnly=" + _readOnly + ", sets="
      + _childUpdateSets.size() + ")";
  }
}
