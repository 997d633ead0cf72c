/*
 * Proxies the controls generator factory that handles control interfaces, extensions,
 * implementations and property sets, loading it through the controls classloader inherited from
 * ControlsBaseAnnotationProcessorFactory.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class ControlAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   public ControlAnnotationProcessorFactoryProxy() {
      super("org.apache.beehive.controls.runtime.generator.apt.ControlAnnotationProcessorFactory");
   }

   /**
    * Each call builds a new read-only list; adding to it throws UnsupportedOperationException.
    */
   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (
          Arrays.asList
          (
              "org.apache.beehive.controls.api.bean.ControlInterface",
              "org.apache.beehive.controls.api.bean.ControlExtension",
              "org.apache.beehive.controls.api.bean.ControlImplementation",
              "org.apache.beehive.controls.api.properties.PropertySet"
            )
        );
     }   
}
