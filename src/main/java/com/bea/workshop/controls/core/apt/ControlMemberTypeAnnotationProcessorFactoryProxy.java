/*
 * Proxies the controls factory for the member-type annotations nested in AnnotationMemberTypes,
 * such as Date, Int and URL. The real factory is loaded by class name through the inherited
 * controls classloader, and only this list of names is answered locally.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class ControlMemberTypeAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   public ControlMemberTypeAnnotationProcessorFactoryProxy() {
      super("org.apache.beehive.controls.runtime.generator.apt.ControlMemberTypeAnnotationProcessorFactory");
   }

   /**
    * Nested annotation types are named with a dot before the member type, which is the canonical
    * form, not the binary form with a dollar sign; the read-only list rejects changes with
    * UnsupportedOperationException.
    */
   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (Arrays.asList
         (
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.Date",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.Decimal",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.FilePath",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.Int",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.JndiName",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.Optional",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.QName",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.Text",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.URI",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.URL",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.URN",
           "org.apache.beehive.controls.api.bean.AnnotationMemberTypes.XML"
          )
        );    
   }
}
