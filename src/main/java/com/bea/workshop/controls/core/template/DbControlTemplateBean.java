/*
 * Template bean for a database control that fixes its context and template ids and carries a
 * single JNDI name property.
 */
package com.bea.workshop.controls.core.template;

public class DbControlTemplateBean extends GenericControlTemplateBean {
  /**
   * Stays null until setJndiName is called, and no value is checked.
   */
  private String jndiName = null;

  @Override
  public String contextId() {
    return "dbControlBean";
  }

  @Override
  public String templateId() {
    return "com.bea.workshop.controls.core.filetemplate.dbControl";
  }

  public String getJndiName() {
    return jndiName;
  }

  public void setJndiName(String jndiName) {
    this.jndiName = jndiName;
  }

}
