/*
 * Holds the read-only control model of one Java project, whose objects are Controls, their
 * methods, their event sets and event set methods. Lookup goes through getModelObjectsByClass,
 * either by interface name or, as a fallback, by implementation class name. startEdit and endEdit
 * always throw, and isEditInProgress always returns false, so the model's contents change only
 * through updates from its structure source.
 */
package com.bea.workshop.controls.core.model.internal;

import com.bea.workshop.common.model.AbstractComponentModel;
import com.bea.workshop.common.model.AbstractExternalEventAdapter;
import com.bea.workshop.common.model.AbstractModelObject;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.controls.core.ControlsCoreMessages;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlModel;

import java.util.Collection;

import org.eclipse.jdt.core.IJavaProject;

public class ControlModel extends AbstractComponentModel<IJavaProject>
  implements IControlModel
{
  //
  // Fields
  //
  private static ResourceLoader _resourceLoader = new ResourceLoader(ControlModel.class);

  //
  // Constructor
  //

  public ControlModel(IJavaProject project)
  {
    super(project);
  }

  /**
   * Creates the external event adapter.
   * 
   * @return the external event adapter
   */
  @Override
  protected AbstractExternalEventAdapter createExternalEventAdapter()
  {
    return new ExternalEventAdapter(this);
  }

  /*
   * @see com.bea.workshop.controls.core.model.IControlModel#getControls()
   */
  @SuppressWarnings("unchecked")
  public final Collection<IControl> getControls()
  {
    // Collects every model object implementing IControl, which are the Control instances.
    return getModelObjectsByClass(IControl.class);
  }

  public IControl getControl(String interfaceName)
  {
    Collection<IControl> controls = getControls();
    for (IControl control : controls)
    {
      // Returns the first control whose interface type equals the name; controls are not indexed,
      // so each lookup scans all of them.
      if (control.getInterfaceType().equals(interfaceName))
      {
        return control;
      }
    }
    return null;
  }

  public IControl findControlByTypeName(String typeName)
  {
    assert !StringUtil.isEmpty(typeName);
    // The interface type is tried first; for example, if one control's interface is a.Foo and
    // another's implementation class is also a.Foo, the first one wins.
    IControl result = getControl(typeName);
    if (result == null)
    {
      // Look for the Control by implementation class
      Collection<IControl> controls = getControls();
      for (IControl control : controls)
      {
        // Reached only when no interface type matched; the first control whose implementation
        // class name equals the argument is returned, or null if none does.
        if (ObjectUtil.areEqual(typeName, control.getImplementationClassName()))
        {
          result = control;
          break;
        }
      }
    }
    return result;
  }

  @Override
  public void dispose()
  {
    super.dispose();
  }

  //
  // AbstractComponentModel implementation
  //

  @Override
  protected void endEdit()
  {
    throw new UnsupportedOperationException("The ControlModel is not an editable model.");
  }

  @Override
  protected boolean isEditInProgress()
  {
    return false;
  }

  @Override
  protected boolean isValidModelObject(AbstractModelObject obj)
  {
    // Only the four control object classes are accepted; any other model object is rejected.
    if (!(obj instanceof Control) && !(obj instanceof ControlMethod)
      && !(obj instanceof EventSet) && !(obj instanceof EventSetMethod))
    {
      return false;
    }
    return true;
  }

  @Override
  protected void startEdit()
  {
    throw new UnsupportedOperationException("The ControlModel is not an editable model.");
  }

  @Override
  public String toString()
  {
    // return the name of the java project
    IJavaProject javaProject = getArtifact();
    String name = null;
    if (javaProject != null)
    {
      name = javaProject.getProject().getName();
    }
    else
    {
      // The artifact can be absent, so toString falls back to a placeholder name instead of
      // failing.
      name = "<unknown>";
    }
    return "ControlModel: " + name;
  }
  
  @Override
  protected String getWaitForInitialUpdateMessage()
  {
    // Unlike toString, this reads the artifact without a null check, so it needs a project to be
    // set.
    return ControlsCoreMessages.getFormattedString("ControlModel.loadingControls", //$NON-NLS-1$
        getArtifact().getElementName());
  }
}
