/* Stand-in for the maker's model framework: applies ChildUpdateSets to a component model. */
package com.bea.workshop.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies update sets: an existing object that matches a structure is updated from it, a
 * structure that matches none becomes a new object through the set's factory, and an object that
 * no structure matches is removed with its children. The children of every kept or new object are
 * reconciled the same way.
 */
public class BaseModelUpdater
{
  private final AbstractComponentModel<?> _model;

  BaseModelUpdater(AbstractComponentModel<?> model)
  {
    _model = model;
  }

  void apply(List<ChildUpdateSet> updateSets)
  {
    for (ChildUpdateSet updateSet : updateSets)
    {
      apply(updateSet);
    }
  }

  @SuppressWarnings("unchecked")
  private void apply(ChildUpdateSet updateSet)
  {
    List<AbstractModelObject> unmatched = new ArrayList<AbstractModelObject>(updateSet.getModelObjects());
    for (Object structure : updateSet.getStructures())
    {
      AbstractModelObject obj = null;
      for (AbstractModelObject candidate : unmatched)
      {
        if (candidate.isMatch(structure))
        {
          obj = candidate;
          break;
        }
      }
      if (obj != null)
      {
        unmatched.remove(obj);
        obj.update(structure);
      }
      else
      {
        // A new object is made from the structure by its constructor.
        obj = updateSet.getFactory().create(_model, structure);
        _model.addModelObject(obj);
      }
      apply(obj.getChildUpdateSets(structure));
    }
    for (AbstractModelObject obj : unmatched)
    {
      _model.removeModelObject(obj);
    }
  }

  /**
   * Returns the elements of the list as a list of the given model object class.
   *
   * @throws ClassCastException if an element is not of that class
   */
  public static <T> List<T> castToModelObjectList(List<?> list, Class<T> type)
  {
    List<T> result = new ArrayList<T>(list.size());
    for (Object obj : list)
    {
      result.add(type.cast(obj));
    }
    return result;
  }
}
