/*
 * Proxies the runtime's message buffer factory, loaded by name through the inherited controls
 * classloader, for the single MessageBuffer annotation.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class MessageBufferAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   public MessageBufferAnnotationProcessorFactoryProxy() {
      super("com.bea.wlw.runtime.messagebuffer.apt.MessageBufferAnnotationProcessorFactory");
   }

   /**
    * Arrays.asList with one argument gives a one-element list, wrapped so callers cannot change
    * it.
    */
   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (
          Arrays.asList("com.bea.control.annotations.MessageBuffer")
        );        
   }
}
