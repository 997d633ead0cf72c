/*
 * Represents one discovered control as a model object whose values are copied from a
 * ControlStructure into per-property Attribute holders, at construction and whenever it is
 * refreshed from a matching structure. A structure matches an existing Control when their
 * interface types are equal, so the interface type is the control's identity across rebuilds.
 * Methods and event sets are not kept in fields: getMethods and getEventSets scan the owning model
 * for objects of that class whose parent is this instance. getChildUpdateSets pairs those current
 * children with the structure's lists, and factories create any new children with this control as
 * parent.
 */
package com.bea.workshop.controls.core.model.internal;

import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.model.BaseModelUpdater;
import com.bea.workshop.common.model.ChildUpdateSet;
import com.bea.workshop.common.model.IModelObjectFactory;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.discovery.ControlStructure;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlInsertionDelegate;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.controls.core.model.IEventSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

@SuppressWarnings("deprecation")
public class Control extends AbstractModelObject<IControlModel, ControlStructure>
  implements IControl
{
  //
  // Fields
  //

  private Attribute _interfaceType =
    new Attribute(this, PROP_InterfaceType);
  private Attribute _implClassName =
    new Attribute(this, PROP_ImplementationClass);
  private Attribute _label =
    new Attribute(this, PROP_Label);
  private Attribute _description =
    new Attribute(this, PROP_Description);
  private Attribute _group =
    new Attribute(this, PROP_Group);
  private Attribute _groupPriority =
    new Attribute(this, PROP_GroupPriority);
  private Attribute _includeInPalette =
    new Attribute(this, PROP_IncludeInPalette);
  private Attribute _palettePriority =
    new Attribute(this, PROP_PalettePriority);
  private Attribute _insertionDelegateClass =
    new Attribute(this, PROP_InsertionDelegate);
  private Attribute _origin =
    new Attribute(this, PROP_Origin);
  private Attribute _location =
    new Attribute(this, PROP_Location);
  private Attribute _id =
    new Attribute(this, PROP_Id);
  private Attribute _priority =
    new Attribute(this, PROP_Priority);
  private Attribute _iconPath =
    new Attribute(this, PROP_IconPath);
  private Attribute _isControlExtension =
    new Attribute(this, PROP_IsControlExtension);
  private Attribute _isExtensible =
    new Attribute(this, PROP_IsExtensible);

  //
  // Constructor
  //

  Control(ControlModel model, ControlStructure struct)
  {
    // The model must be in place before update fills the attributes, and the object is fully
    // populated before the factory returns it.
    super(model);
    update(struct);
  }

  //
  // Overridden
  //

  @Override
  public String toString()
  {
    // Yields null when the structure supplied no interface type.
    return getInterfaceType();
  }

  //
  // IControl implementation
  //

  public String getInterfaceType()
  {
    return (String)_interfaceType.getValue();
  }

  public String getImplementationClassName()
  {
    return (String)_implClassName.getValue();
  }

  public String getId()
  {
    return (String)_id.getValue();
  }

  public String getIconPath()
  {
    return (String)_iconPath.getValue();
  }

  public Integer getPriority()
  {
    return (Integer)_priority.getValue();
  }

  public String getLabel()
  {
    return (String)_label.getValue();
  }

  public String getDescription()
  {
    return (String)_description.getValue();
  }

  public String getGroup()
  {
    return (String)_group.getValue();
  }

  public Integer getGroupPriority()
  {
    return (Integer)_groupPriority.getValue();
  }

  public Boolean getIncludeInPalette()
  {
    return (Boolean)_includeInPalette.getValue();
  }

  public Integer getPalettePriority()
  {
    return (Integer)_palettePriority.getValue();
  }

  public Class<? extends IControlInsertionDelegate> getInsertionDelegateClass()
  {
    return (Class<? extends IControlInsertionDelegate>)_insertionDelegateClass.getValue();
  }

  /**
   * Returns null when no delegate class is set; otherwise it builds a new instance on every call,
   * so callers do not share one delegate.
   */
  public IControlInsertionDelegate getInsertionDelegate()
  {
    Class<? extends IControlInsertionDelegate> delegateClass = getInsertionDelegateClass();
    if (delegateClass == null)
      return null;

    IControlInsertionDelegate delegate = null;

    // Instantiate the delegate - should never really be null so if it is, log an error
    // so we can catch this ASAP!
    try
    {
      // This needs an accessible no-argument constructor; any exception is logged and null is
      // returned.
      delegate = delegateClass.newInstance();
    }
    catch (Exception e)
    {
      LoggingService.logException(ControlsCorePlugin.getDefault(), e);
      // These assertions stop execution only when assertions are enabled; with them off, the
      // method logs the error and returns null.
      assert (e instanceof IllegalAccessException) || (e instanceof InstantiationException) :
        "Exception was not an expected type: " + e.getClass().getName();
      assert false : "Unable to instantiate a new " + delegateClass.getName();
    }
    return delegate;
  }

  public IControl.ControlOrigin getOrigin()
  {
    return (IControl.ControlOrigin)_origin.getValue();
  }

  public IPath getLocation()
  {
    return (IPath)_location.getValue();
  }

  /**
   * The stored Boolean is unboxed, so the structure must have supplied a non-null value or this
   * throws NullPointerException.
   */
  public boolean isControlExtension()
  {
    return (Boolean)_isControlExtension.getValue();
  }

  public boolean isExtensible()
  {
    return (Boolean)_isExtensible.getValue();
  }

  @SuppressWarnings("unchecked")
  public final List<IControlMethod> getMethods()
  {
    // This is a linear scan over every ControlMethod in the model, so its cost grows with the
    // whole model, not with this control's method count.
    List<ControlMethod> allControlMethods = getModel().getModelObjectsByClass(ControlMethod.class);
    List<IControlMethod> results = new ArrayList<IControlMethod>();
    for (ControlMethod m : allControlMethods)
    {
      // Reference comparison keeps only methods parented to this exact instance, not to another
      // Control with the same interface type.
      if (m.getControl() == this)
        results.add(m);
    }
    return results;
  }

  @SuppressWarnings("unchecked")
  public List<IEventSet> getEventSets()
  {
    List<EventSet> allEventSets = getModel().getModelObjectsByClass(EventSet.class);
    List<IEventSet> results = new ArrayList<IEventSet>();
    for (EventSet e : allEventSets)
    {
      if (e.getControl() == this)
        results.add(e);
    }
    return results;
  }

  //
  // AbstractModelObject implementation
  //

  @Override
  protected void update(ControlStructure struct)
  {
    // Runs from the constructor and again whenever this object is refreshed, copying each
    // structure value into the attribute with the same meaning.
    _interfaceType.setValue(struct.getInterfaceType());
    _implClassName.setValue(struct.getImplClassName());
    _label.setValue(struct.getLabel());
    _description.setValue(struct.getDescription());
    _group.setValue(struct.getGroup());
    _groupPriority.setValue(struct.getGroupPriority());
    _includeInPalette.setValue(struct.getIncludeInPalette());
    _palettePriority.setValue(struct.getPalettePriority());
    _origin.setValue(struct.getOrigin());
    _location.setValue(struct.getLocation());
    _id.setValue(struct.getId());
    _priority.setValue(struct.getPriority());
    _iconPath.setValue(struct.getIconPath());
    _isControlExtension.setValue(struct.isControlExtension());
    _isExtensible.setValue(struct.isExtensible());
    Class<? extends IControlInsertionDelegate> delegateClass =
      struct.getInsertionDelegateClass();
    _insertionDelegateClass.setValue(delegateClass);
  }

  @Override
  protected boolean isMatch(ControlStructure struct)
  {
    // Only the interface type decides the match, so a structure with the same interface type but a
    // different implementation class updates this Control in place.
    return ObjectUtil.areEqual(_interfaceType.getValue(), struct.getInterfaceType());
  }

  @Override
  protected List<ChildUpdateSet> getChildUpdateSets(ControlStructure struct)
  {
    // Converts the interface-typed child lists back to concrete classes, the form ChildUpdateSet
    // is given here alongside the new structures.
    List<ControlMethod> methods = BaseModelUpdater.castToModelObjectList(getMethods(), ControlMethod.class);
    List<EventSet> eventSets = BaseModelUpdater.castToModelObjectList(getEventSets(), EventSet.class);
    // The factory binds this control as the parent, which is what getMethods later filters on.
    ChildUpdateSet cus = new ChildUpdateSet(methods,
      struct.getMethods(),
      ControlMethod.getFactory(this));
    ChildUpdateSet cusEvents = new ChildUpdateSet(eventSets,
      struct.getEventSets(),
      EventSet.getFactory(this));

    // Method updates come before event set updates in the returned list.
    List<ChildUpdateSet> updateSets = new ArrayList<ChildUpdateSet>();
    updateSets.add(cus);
    updateSets.add(cusEvents);
    return updateSets;
  }

  //
  // Static members
  //

  public static final IModelObjectFactory<Control, ControlModel, ControlStructure> getFactory()
  {
    // Each call returns a new factory, and the Controls it creates get only the model, not a
    // parent object, unlike method and event set factories.
    return new IModelObjectFactory<Control, ControlModel, ControlStructure>()
    {
      public Control create(ControlModel model, ControlStructure structure)
      {
        return new Control(model, structure);
      }
    };
  }
}
