/*
 * Proxies the runtime's vendor resource factory, loaded by class name through the inherited
 * controls classloader, for the VendorResourceRef annotation.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class VendorResourceAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   /**
    * The env proxy names a factory in the same package that claims VendorResourceEnvRef instead of
    * VendorResourceRef.
    */
   public VendorResourceAnnotationProcessorFactoryProxy() {
      super("com.bea.wlw.runtime.vendorresource.VendorResourceAnnotationProcessorFactory");
   }

   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (
          Arrays.asList
          (
              "com.bea.control.annotations.VendorResourceRef"
          )
      );        
   }
}
