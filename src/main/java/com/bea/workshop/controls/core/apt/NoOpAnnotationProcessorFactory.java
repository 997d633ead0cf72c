/*
 * Supplies a fallback factory whose processor does nothing and which claims no annotation types or
 * options; AnnotationProcessorFactoryProxy returns it when the runtime, classloader or factory
 * class is missing.
 */
package com.bea.workshop.controls.core.apt;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class NoOpAnnotationProcessorFactory
      implements AnnotationProcessorFactory {
   
   public static class NoOpProcessor
         implements AnnotationProcessor {
      public void process() {
      }
      
   }

   public AnnotationProcessor getProcessorFor(
         Set<AnnotationTypeDeclaration> atds,
         AnnotationProcessorEnvironment env) {
      return new NoOpProcessor();
   }

   public Collection<String> supportedAnnotationTypes() {
      // Returns a new mutable empty list on each call, so a caller adding to it touches no shared
      // state.
      return new ArrayList<String>();
   }

   public Collection<String> supportedOptions() {
      return new ArrayList<String>();
   }
}
