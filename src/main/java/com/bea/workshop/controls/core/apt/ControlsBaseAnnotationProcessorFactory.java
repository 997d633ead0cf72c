package com.bea.workshop.controls.core.apt;

import com.bea.workshop.controls.core.apt.classpath.BeehiveAptClassLoaders;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IProject;

/**
 * Base for the proxies of controls factories; loads the real factory through
 * the controls APT classloader of the project.
 */
public abstract class ControlsBaseAnnotationProcessorFactory extends AnnotationProcessorFactoryProxy {
   
   /**
    * Every controls proxy reports the controlGenerator option, whatever the loaded factory itself
    * accepts.
    */
   public Collection<String> supportedOptions() {
      return Collections.unmodifiableCollection
         (Arrays.asList("-AcontrolGenerator"));
   }

   public ControlsBaseAnnotationProcessorFactory(String factoryName) {
      super(factoryName);
   }
   
   /**
    * A new helper is created per call. A null result makes the base class log an error and skip
    * processing.
    */
   protected ClassLoader getAptClassLoaderFromProject(IProject proj, ClassLoader parent) {
      return new BeehiveAptClassLoaders().getControlsAptClassLoader(proj, parent);
   }
}
