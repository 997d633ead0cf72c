/*
 * Proxies the controls client factory, which claims the Control annotation and ControlReferences;
 * the factory is loaded by name through the inherited controls classloader.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class ControlClientAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   public ControlClientAnnotationProcessorFactoryProxy() {
      super("org.apache.beehive.controls.runtime.generator.apt.ControlClientAnnotationProcessorFactory");
   }

   /**
    * ControlReferences also appears in the secondary proxy's list.
    */
   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (
          Arrays.asList
          (
             "org.apache.beehive.controls.api.bean.Control", 
             "org.apache.beehive.controls.api.bean.ControlReferences"
           )
       );
     }
   
}
