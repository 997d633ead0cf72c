/*
 * Template bean for a generic control extension that holds the fully qualified name of the
 * extended control interface. It derives the interface's short name and whether the generated
 * source must import it. setControlInterface must be called before either derived method, because
 * both dereference the field.
 */
package com.bea.workshop.controls.core.template;

import com.bea.workshop.common.util.ObjectUtil;

public class GenericControlExtensionTemplateBean extends GenericControlTemplateBean {
  @Override
  public String contextId() {
    return "genericControlExtensionBean";
  }

  @Override
  public String templateId() {
    return "com.bea.workshop.controls.core.filetemplate.genericControlExtension";
  }

  public String getControlInterface() {
    return _controlInterface;
  }

  public void setControlInterface(String controlInterface) {
    this._controlInterface = controlInterface;
  }

  /**
   * Import is needed only when the interface has a package that differs from this bean's:
   * "a.b.Ctl" in package "a.b" gives false, in "x.y" gives true; a name with no dot gives false.
   */
  public boolean shouldImportControlInterface() {
    int i = _controlInterface.lastIndexOf('.');
    if (i == -1) {
      return false;
    }
    final String myPkg = getPackageName();
    return !ObjectUtil.areEqual(myPkg, _controlInterface.substring(0,i));
  }

  /**
   * Returns the text after the last dot, "a.b.Ctl" gives "Ctl"; a name without a dot is returned
   * whole.
   */
  public String getControlInterfaceShortName() {
    int i = _controlInterface.lastIndexOf('.');
    if (i == -1) {
      return _controlInterface;
    }
    return _controlInterface.substring(i + 1);
  }

  private String _controlInterface;

}
