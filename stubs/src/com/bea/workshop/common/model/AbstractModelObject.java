/* Stand-in for the maker's model framework: a model object updated from structures. */
package com.bea.workshop.common.model;

import java.util.Collections;
import java.util.List;

/**
 * A model object made from a structure of type S. BaseModelUpdater matches it to new structures
 * (isMatch), updates it (update) and then reconciles its children (getChildUpdateSets).
 */
public abstract class AbstractModelObject<M extends IComponentModel, S>
  implements IModelObject<M>
{
  private final M _model;
  private final AbstractModelObject<?, ?> _parent;

  protected AbstractModelObject(M model)
  {
    this(model, null);
  }

  protected AbstractModelObject(M model, AbstractModelObject<?, ?> parent)
  {
    _model = model;
    _parent = parent;
  }

  public M getModel()
  {
    return _model;
  }

  /**
   * @return the parent given at construction, or null for a top-level object; removing the
   *         parent from the model removes this object too
   */
  protected AbstractModelObject<?, ?> getParent()
  {
    return _parent;
  }

  /**
   * Copies the values of the structure into this object.
   */
  protected abstract void update(S structure);

  /**
   * @return true if the structure describes this object
   */
  protected abstract boolean isMatch(S structure);

  /**
   * @return the update sets of this object's children for the structure; none by default
   */
  protected List<ChildUpdateSet> getChildUpdateSets(S structure)
  {
    return Collections.emptyList();
  }

  /**
   * One property of a model object: its name and current value.
   */
  protected static class Attribute
  {
    private final AbstractModelObject<?, ?> _owner;
    private final String _name;
    private volatile Object _value;

    public Attribute(AbstractModelObject<?, ?> owner, String name)
    {
      _owner = owner;
      _name = name;
    }

    public Object getValue()
    {
      return _value;
    }

    public void setValue(Object value)
    {
      _value = value;
    }

    @Override
    public String toString()
    {
      return _owner.getClass().getName() + ": " + _name + "=" + _value;
    }
  }
}
