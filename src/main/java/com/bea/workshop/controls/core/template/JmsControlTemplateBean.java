/*
 * Template bean for a JMS control that fixes its context and template ids and holds the template's
 * values as plain string properties. These cover the message and parameter types, a send
 * destination given by type, description and JNDI name, a receive destination given by type and
 * JNDI name, and the connection factory. Every setter stores its value unchecked, and a getter
 * returns null until its setter has run.
 */
package com.bea.workshop.controls.core.template;

public class JmsControlTemplateBean extends GenericControlTemplateBean {
  private String messageType;

  private String parameterType;

  /**
   * The send side carries a description as well as a type and JNDI name; the receive side below
   * has only type and JNDI name.
   */
  private String sendDestinationType;

  private String sendDestinationDescription;

  private String sendJndiName;

  private String receiveDestinationType;

  private String receiveJndiName;

  /**
   * Single connection factory shared by both the send and the receive destination.
   */
  private String connectionFactory;

  @Override
  public String contextId() {
    return "jmsControlBean";
  }

  @Override
  public String templateId() {
    return "com.bea.workshop.controls.core.filetemplate.jmsControl";
  }

  public String getConnectionFactory() {
    return connectionFactory;
  }

  public void setConnectionFactory(String connectionFactory) {
    this.connectionFactory = connectionFactory;
  }

  public String getMessageType() {
    return messageType;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public String getReceiveDestinationType() {
    return receiveDestinationType;
  }

  public void setReceiveDestinationType(String receiveDestinationType) {
    this.receiveDestinationType = receiveDestinationType;
  }

  public String getReceiveJndiName() {
    return receiveJndiName;
  }

  public void setReceiveJndiName(String receiveJndiName) {
    this.receiveJndiName = receiveJndiName;
  }

  public String getSendDestinationType() {
    return sendDestinationType;
  }

  public void setSendDestinationType(String sendDestinationType) {
    this.sendDestinationType = sendDestinationType;
  }

  public String getSendJndiName() {
    return sendJndiName;
  }

  public void setSendJndiName(String sendJndiName) {
    this.sendJndiName = sendJndiName;
  }

  public String getParameterType() {
    return parameterType;
  }

  public void setParameterType(String parameterType) {
    this.parameterType = parameterType;
  }

  public String getSendDestinationDescription() {
    return sendDestinationDescription;
  }

  public void setSendDestinationDescription(String sendDestinationDescription) {
    this.sendDestinationDescription = sendDestinationDescription;
  }

}
