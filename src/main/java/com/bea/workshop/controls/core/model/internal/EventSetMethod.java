/*
 * Holds one event set method's signature in the control model as six attributes, returned by typed
 * getters. The constructor and later refreshes both go through update, which overwrites every
 * attribute from a ControlMethodStructure. isMatch says whether a structure describes this same
 * method, and getFactory makes instances bound to one event set as parent.
 */
package com.bea.workshop.controls.core.model.internal;

import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.controls.core.discovery.ControlMethodStructure;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.controls.core.model.IEventSet;
import com.bea.workshop.controls.core.model.IEventSetMethod;

import java.util.List;

/**
 * A method of an event set interface; its parent is the EventSet.
 */
class EventSetMethod extends AbstractModelObject<IControlModel, ControlMethodStructure>
  implements IEventSetMethod
{
  //
  // Fields
  //

  private Attribute _returnType =
    new Attribute(this, PROP_ReturnType);
  private Attribute _parameterTypes =
    new Attribute(this, PROP_ParameterTypes);
  private Attribute _parameterNames =
    new Attribute(this, PROP_ParameterNames);
  private Attribute _exceptionTypes =
    new Attribute(this, PROP_ExceptionTypes);
  private Attribute _methodName =
    new Attribute(this, PROP_MethodName);
  private Attribute _declaringType =
    new Attribute(this, PROP_DeclaringType);

  //
  // Constructor
  //

  EventSetMethod(ControlModel model, EventSet eventSet, ControlMethodStructure struct)
  {
    // The event set becomes this method's parent, which getEventSet returns and
    // EventSet.getMethods filters on.
    super(model, eventSet);
    // Fills the attributes right away, so the getters return the structure's values from the
    // start.
    update(struct);
  }

  //
  // IEventSetMethod implementation
  //

  public IControl getControl()
  {
    return getEventSet().getControl();
  }

  public IEventSet getEventSet()
  {
    // The parent is the EventSet the constructor was given.
    return (IEventSet)getParent();
  }

  @Override
  public String toString()
  {
    return getMethodName();
  }

  public String getReturnType()
  {
    return (String)_returnType.getValue();
  }

  public List<String> getParameterTypes()
  {
    // The stored value is whatever list the structure supplied, cast unchecked.
    return (List<String>)_parameterTypes.getValue();
  }

  public List<String> getParameterNames()
  {
    return (List<String>)_parameterNames.getValue();
  }

  public List<String> getExceptionTypes()
  {
    return (List<String>)_exceptionTypes.getValue();
  }

  public String getMethodName()
  {
    return (String)_methodName.getValue();
  }

  public String getDeclaringType()
  {
    return (String)_declaringType.getValue();
  }

  //
  // AbstractModelObject implementation
  //

  @Override
  protected void update(ControlMethodStructure struct)
  {
    _returnType.setValue(struct.getReturnType());
    _parameterTypes.setValue(struct.getParameterTypes());
    _parameterNames.setValue(struct.getParameterNames());
    _exceptionTypes.setValue(struct.getExceptionTypes());
    _methodName.setValue(struct.getMethodName());
    _declaringType.setValue(struct.getDeclaringType());
  }

  @Override
  protected boolean isMatch(ControlMethodStructure struct)
  {
    // As for control methods, overloads stay separate: both the name and the (ordered) parameter
    // types must be equal.
    if (!ObjectUtil.areEqual(getMethodName(), struct.getMethodName()))
    {
      return false;
    }
    // List equality is ordered, so foo(int, String) and foo(String, int) do not match.
    return getParameterTypes().equals(struct.getParameterTypes());
  }

  //
  // Static members
  //

  static final IModelObjectFactory<EventSetMethod, ControlModel, ControlMethodStructure> getFactory(final EventSet eventSet)
  {
    return new IModelObjectFactory<EventSetMethod, ControlModel, ControlMethodStructure>()
    {
      public EventSetMethod create(ControlModel model, ControlMethodStructure structure)
      {
        // The factory captures the parent event set, so every method it creates belongs to it.
        return new EventSetMethod(model, eventSet, structure);
      }
    };
  }
}
