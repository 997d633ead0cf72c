/*
 * Proxies the runtime's vendor resource env factory, loaded by class name through the inherited
 * controls classloader, for the VendorResourceEnvRef annotation.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class VendorResourceEnvAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   public VendorResourceEnvAnnotationProcessorFactoryProxy() {
      super("com.bea.wlw.runtime.vendorresource.VendorResourceEnvAnnotationProcessorFactory");
   }

   /**
    * Supported options come from ControlsBaseAnnotationProcessorFactory, which declares only
    * -AcontrolGenerator for every controls proxy.
    */
   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (
          Arrays.asList
          (
              "com.bea.control.annotations.VendorResourceEnvRef"
          )
      );        
   }
}
