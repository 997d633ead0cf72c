/*
 * Proxies the runtime's transaction interceptor factory, loaded by class name through the
 * inherited controls classloader, for TransactionAttribute.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class TransactionAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   public TransactionAnnotationProcessorFactoryProxy() {
      super("com.bea.wlw.runtime.interceptors.txn.apt.TransactionAnnotationProcessorFactory");
   }

   /**
    * The proxy answers this list itself without loading the real factory, so it works even when
    * the project has no runtime.
    */
   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (
          Arrays.asList
          (
              "com.bea.control.annotations.TransactionAttribute"
          )
      );        
   }
}
