package com.bea.workshop.controls.core.template;

/**
 * Base of the control template beans. A new-file wizard fills in the type and package names,
 * puts the bean into the template context under contextId() and renders the file template whose
 * id templateId() gives.
 */
public abstract class GenericControlTemplateBean {

  private String _typeName;

  private String _packageName;

  /**
   * The name the template reads this bean under.
   */
  public abstract String contextId();

  /**
   * The id of the file template this bean fills.
   */
  public abstract String templateId();

  public String getTypeName() {
    return _typeName;
  }

  public void setTypeName(String typeName) {
    _typeName = typeName;
  }

  /**
   * Empty or null for the default package.
   */
  public String getPackageName() {
    return _packageName;
  }

  public void setPackageName(String packageName) {
    _packageName = packageName;
  }
}
