/*
 * Represents one method of a control, either a regular operation or a callback, with its signature
 * values copied from a ControlMethodStructure. Its parent is the owning Control, set at
 * construction by the factory that Control passes to its child update set. A structure matches an
 * existing method only when the name and the full parameter type list are equal, so overloads stay
 * separate objects across rebuilds.
 */
package com.bea.workshop.controls.core.model.internal;

import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.controls.core.discovery.ControlMethodStructure;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.core.model.IControlModel;

import java.util.List;

@SuppressWarnings("deprecation")
class ControlMethod extends AbstractModelObject<IControlModel, ControlMethodStructure>
  implements IControlMethod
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
  private Attribute _callback =
    new Attribute(this, PROP_Callback);
  private Attribute _declaringType =
    new Attribute(this, PROP_DeclaringType);

  //
  // Constructor
  //

  ControlMethod(ControlModel model, Control control, ControlMethodStructure struct)
  {
    // The parent Control is fixed here; getControl returns it and Control.getMethods filters on
    // it.
    super(model, control);
    update(struct);
  }

  //
  // IControlMethod implementation
  //

  public IControl getControl()
  {
    return (IControl)getParent();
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

  public boolean areParameterTypesResolved()
  {
    List<String> types = getParameterTypes();
    // A type recorded as the literal "???" marks it unresolved; for example, the parameter types
    // [String, ???] make this return false.
    return !types.contains("???");
  }

  public List<String> getParameterTypes()
  {
    return (List<String>)_parameterTypes.getValue();
  }

  public List<String> getParameterNames()
  {
    return (List<String>)_parameterNames.getValue();
  }

  public boolean areExceptionTypesResolved()
  {
    List<String> types = getExceptionTypes();
    // Uses the same "???" marker as the parameter check, applied to the declared exception types.
    return !types.contains("???");
  }

  public List<String> getExceptionTypes()
  {
    return (List<String>)_exceptionTypes.getValue();
  }

  public boolean areTypesResolved()
  {
    // True only when both parameter and exception types contain no unresolved entry.
    return areParameterTypesResolved() && areExceptionTypesResolved();
  }

  public String getMethodName()
  {
    return (String)_methodName.getValue();
  }

  public boolean isCallback()
  {
    // The stored Boolean is unboxed, so the structure must supply a non-null callback flag.
    return (Boolean)_callback.getValue();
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
    _callback.setValue(struct.isCallback());
    _declaringType.setValue(struct.getDeclaringType());
  }

  @Override
  protected boolean isMatch(ControlMethodStructure struct)
  {
    // A method matches only when both its name and its parameter types are equal;
    // two methods that take different parameter types cannot possibly resolve
    // to the same method.
    if (!ObjectUtil.areEqual(getMethodName(), struct.getMethodName()))
    {
      return false;
    }
    // List equality compares elements in order, so foo(String, int) and foo(int, String) are
    // different methods, and a change to any parameter type creates a new object rather than
    // updating this one.
    return getParameterTypes().equals(struct.getParameterTypes());
  }

  //
  // Static members
  //

  static final IModelObjectFactory<ControlMethod, ControlModel, ControlMethodStructure> getFactory(final Control control)
  {
    // The captured control becomes the parent of every method this factory creates.
    return new IModelObjectFactory<ControlMethod, ControlModel, ControlMethodStructure>()
    {
      public ControlMethod create(ControlModel model, ControlMethodStructure structure)
      {
        return new ControlMethod(model, control, structure);
      }
    };
  }
}
