/*
 * Template bean for an EJB control that fixes its context and template ids and holds the values
 * the template needs as plain properties. These are the EJB home, the home, business and control
 * interface names, and a flag choosing a JNDI link over a plain JNDI name for the home. Setters
 * store values unchecked, so any string property stays null until set.
 */
package com.bea.workshop.controls.core.template;

public class EjbControlTemplateBean extends GenericControlTemplateBean {
  private String ejbHome;

  private String homeInterface;

  private String businessInterface;

  private String controlInterface;
  
  /**
   * True if the EJB home is referenced through a JNDI link
   * instead of a plain JNDI name.
   */
  private boolean isEjbHomeUsingLink;

  @Override
  public String contextId() {
    return "ejbControlBean";
  }

  @Override
  public String templateId() {
    return "com.bea.workshop.controls.core.filetemplate.ejbControl";
  }

  public String getBusinessInterface() {
    return this.businessInterface;
  }

  public void setBusinessInterface(String businessInterface) {
    this.businessInterface = businessInterface;
  }

  public String getControlInterface() {
    return this.controlInterface;
  }

  public void setControlInterface(String controlInterface) {
    this.controlInterface = controlInterface;
  }

  public String getEjbHome() {
    return this.ejbHome;
  }

  public void setEjbHome(String ejbHome) {
    this.ejbHome = ejbHome;
  }

  public String getHomeInterface() {
    return this.homeInterface;
  }

  public void setHomeInterface(String homeInterface) {
    this.homeInterface = homeInterface;
  }
  
  /**
   * Defaults to false when the setter is never called, so the home is then read as a plain JNDI
   * name.
   */
  public boolean isEjbHomeUsingLink(){
	  return isEjbHomeUsingLink;
  }
  
  public void setEjbHomeUsingLink(boolean isEjbHomeUsingLink){
	  this.isEjbHomeUsingLink = isEjbHomeUsingLink;
  }

}
