/*
 * Represents one event set of a control, named by a short and a fully qualified name and parented
 * by the Control passed to its factory. The fully qualified name is its identity when matching new
 * structures. Its methods are found by scanning the model for EventSetMethod objects whose event
 * set is this instance, and getChildUpdateSets pairs that list with the structure's methods so the
 * updater can add, refresh or remove them.
 */
package com.bea.workshop.controls.core.model.internal;

import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.BaseModelUpdater;
import com.bea.workshop.common.model.ChildUpdateSet;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.controls.core.discovery.EventSetStructure;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.controls.core.model.IEventSet;
import com.bea.workshop.controls.core.model.IEventSetMethod;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
class EventSet 
  extends AbstractModelObject<IControlModel, EventSetStructure>
  implements IEventSet
{
  //
  // Fields
  //

  private Attribute _name =
    new Attribute(this, PROP_Name);
  private Attribute _fullyQualifiedName =
    new Attribute(this, PROP_FullyQualifiedName);
  
  //
  // Constructor
  //

  EventSet(ControlModel model, Control control, EventSetStructure struct)
  {
    // The parent Control is fixed here; Control.getEventSets filters on it.
    super(model, control);
    update(struct);
  }

  //
  // IEventSet implementation
  //

  public IControl getControl()
  {
    return (IControl)getParent();
  }

  @Override
  public String toString()
  {
    return getName();
  }

  public String getName()
  {
    return (String)_name.getValue();
  }

  public String getFullyQualifiedName()
  {
    return (String)_fullyQualifiedName.getValue();
  }

  @SuppressWarnings("unchecked")
  public List<IEventSetMethod> getMethods()
  {
    // A linear scan over every EventSetMethod in the model, kept only when it belongs to this
    // exact instance.
    List<EventSetMethod> allEventSetMethods = getModel().getModelObjectsByClass(EventSetMethod.class);
    List<IEventSetMethod> results = new ArrayList<IEventSetMethod>();
    for (EventSetMethod m : allEventSetMethods)
    {
      if (m.getEventSet() == this)
        results.add(m);
    }
    return results;
  }

  //
  // AbstractModelObject implementation
  //

  @Override
  protected void update(EventSetStructure struct)
  {
    // The short name comes from the structure's event set name.
    _name.setValue(struct.getEventSetName());
    _fullyQualifiedName.setValue(struct.getFullyQualifiedName());
  }

  @Override
  protected boolean isMatch(EventSetStructure struct)
  {
    // Two event sets with the same short name but different fully qualified names stay separate
    // objects.
    return ObjectUtil.areEqual(getFullyQualifiedName(),
      struct.getFullyQualifiedName());
  }

  @Override
  protected List<ChildUpdateSet> getChildUpdateSets(EventSetStructure struct)
  {
    // The current children are converted to the concrete class before being paired with the
    // structure's method list.
    List<EventSetMethod> methods = BaseModelUpdater.castToModelObjectList(getMethods(), EventSetMethod.class);

    ChildUpdateSet cus = new ChildUpdateSet(methods,
      struct.getMethods(),
      EventSetMethod.getFactory(this));
    
    List<ChildUpdateSet> updateSets = new ArrayList<ChildUpdateSet>();
    updateSets.add(cus);
    return updateSets;
  }

  //
  // Static members
  //

  static final IModelObjectFactory<EventSet, ControlModel, EventSetStructure> getFactory(final Control control)
  {
    // The captured control becomes the parent of each event set this factory creates.
    return new IModelObjectFactory<EventSet, ControlModel, EventSetStructure>()
    {
      public EventSet create(ControlModel model, EventSetStructure structure)
      {
        return new EventSet(model, control, structure);
      }
    };
  }
}
