/* Stand-in for the maker's model framework: existing objects paired with their new structures. */
package com.bea.workshop.common.model;

import java.util.List;

/**
 * The current model objects of one kind, the structures a new build found for them and the
 * factory for structures that match no current object. BaseModelUpdater applies it.
 */
public class ChildUpdateSet
{
  private final List<? extends AbstractModelObject> _modelObjects;
  private final List<?> _structures;
  private final IModelObjectFactory _factory;

  public ChildUpdateSet(List<? extends AbstractModelObject> modelObjects, List<?> structures,
    IModelObjectFactory<?, ?, ?> factory)
  {
    _modelObjects = modelObjects;
    _structures = structures;
    _factory = factory;
  }

  List<? extends AbstractModelObject> getModelObjects()
  {
    return _modelObjects;
  }

  List<?> getStructures()
  {
    return _structures;
  }

  IModelObjectFactory getFactory()
  {
    return _factory;
  }
}
