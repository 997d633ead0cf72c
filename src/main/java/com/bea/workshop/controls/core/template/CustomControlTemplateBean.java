/*
 * Template bean for a custom control: it fixes its own context and template ids, and derives the
 * interface type name from the implementation type name held by the parent bean.
 */
package com.bea.workshop.controls.core.template;

public class CustomControlTemplateBean extends GenericControlTemplateBean {
  @Override
  public String contextId() {
    return "customControlBean";
  }

  @Override
  public String templateId() {
    return "com.bea.workshop.controls.core.filetemplate.customControl";
  }

  /**
   * Drops the last four characters of the type name, so "OrderServiceImpl" gives "OrderService";
   * the assert checks the "Impl" suffix only when assertions are enabled.
   */
  public String getIfaceTypeName() {
    String typeName = getTypeName();
    assert typeName.endsWith("Impl");
    return typeName.substring(0, typeName.length() - "Impl".length());
  }

  public static final String IMPL_TEMPLATE_ID =
    "com.bea.workshop.controls.core.filetemplate.customControlImpl";
  public static final String EXTENSIBLE_IMPL_TEMPLATE_ID = 
    "com.bea.workshop.controls.core.filetemplate.extensibleCustomControlImpl";
}
