/*
 * Loads an annotation processor factory by class name through a classloader built for the project
 * being processed, then hands processing to it. getProcessorFor calls getFactory, which calls
 * getClassLoader and then the subclass hook getAptClassLoaderFromProject. getClassLoader finds the
 * project and checks its runtime home first. If the runtime home is missing, the classloader is
 * null or the class is unknown, a log entry is written and a NoOpAnnotationProcessorFactory is
 * used instead. If the class cannot be instantiated, the call fails with a RuntimeException.
 * Nothing is cached, so every call rebuilds the classloader and the factory.
 */
package com.bea.workshop.controls.core.apt;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.apt.classpath.EclipseProjectClasspath;
import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.apt.core.internal.env.BuildEnv;
import org.eclipse.jdt.apt.core.internal.env.ReconcileEnv;
import org.eclipse.jdt.core.compiler.BuildContext;

/**
 * Proxies an AnnotationProcessorFactory that is loaded by name through a
 * classloader built from the project's runtime.
 */ 
public abstract class AnnotationProcessorFactoryProxy
      implements AnnotationProcessorFactory {
      
   /**
    * Fully qualified name of the real factory, looked up in the project classloader rather than
    * this plugin's; set once by the constructor.
    */
   private String factoryName; 
      
   public AnnotationProcessorFactoryProxy(String factoryName) {
      this.factoryName = factoryName;
   }
   
   /**
    * The checks run in a fixed order: runtime home, classloader, class lookup, then instantiation.
    * For example, if the project's runtime home directory is gone, getClassLoader throws
    * NoRuntimeException, so a warning is logged and a factory whose processor does nothing is
    * returned.
    */
   private AnnotationProcessorFactory getFactory(
         AnnotationProcessorEnvironment env) {
      
      ClassLoader cl = null;
      try {
         cl = getClassLoader(env);
      } catch (NoRuntimeException e) {
         LoggingService.logWarning(ControlsCorePlugin.getDefault(),
            "No runtime found.  Annotation processing for " + factoryName +
            " will be skipped.");
         return new NoOpAnnotationProcessorFactory();
      }
      // Reached when the subclass hook returns null; processing is skipped with an error log
      // instead of failing.
      if (cl == null) {
         LoggingService.logError(ControlsCorePlugin.getDefault(),
            "Couldn't create classloader for " + factoryName
            + ", skipping annotation processing for this factory.");
         return new NoOpAnnotationProcessorFactory();
      }
      Class factoryClass;
      try {
         factoryClass = cl.loadClass(factoryName);
      } catch (ClassNotFoundException e) {
         LoggingService.logWarning(ControlsCorePlugin.getDefault(),
            "Failed to find class " + factoryName
            + ", skipping annotation processing for this factory.");
         return new NoOpAnnotationProcessorFactory();
      } 
      try {
         // Needs a public no-argument constructor; a loaded class that is not this
         // AnnotationProcessorFactory type makes the cast throw ClassCastException, which is not
         // caught here.
         return (AnnotationProcessorFactory) factoryClass.newInstance();
      } catch (IllegalAccessException e) {
         LoggingService.logException(ControlsCorePlugin.getDefault(), e, 
            "Failed to get AnnotationProcessorFactory for " + factoryName);
         throw new RuntimeException(e);
      } catch (InstantiationException e) {
         LoggingService.logException(ControlsCorePlugin.getDefault(), e, 
            "Failed to get AnnotationProcessorFactory for " + factoryName);
         throw new RuntimeException(e);
      }
   }

   public AnnotationProcessor getProcessorFor(
         Set<AnnotationTypeDeclaration> atds,
         AnnotationProcessorEnvironment env) {
      
      AnnotationProcessorFactory factory = getFactory(env);

      // Only for controls factories, this probes whether a known runtime class is visible through
      // the loader that defined the factory; for the no-op fallback that loader is this plugin's
      // own. On failure, the locations of the logging Log class from the thread context loader and
      // from that loader are logged between start and end markers, and processing still goes on.
      if (this instanceof ControlsBaseAnnotationProcessorFactory) {
        ClassLoader cl = factory.getClass().getClassLoader();
        try
        {
          cl.loadClass("com.bea.wlw.runtime.core.util.Duration");
        }
        catch(Exception e)
        {
          // Diagnostics: log where commons-logging is visible from each classloader
          try
          {
            LoggingService.logWarning(ControlsCorePlugin.getDefault(), "errorloggingstart");
            ClassLoader tcc = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> tccLogs = tcc.getResources("org/apache/commons/logging/Log.class");
            while(tccLogs.hasMoreElements())
            {
              String str = tccLogs.nextElement().toString();
              LoggingService.logWarning(ControlsCorePlugin.getDefault(), "tcclog: " + str);
            }
            Enumeration<URL> clLogs = cl.getResources("org/apache/commons/logging/Log.class");
            while(clLogs.hasMoreElements())
            {
              String str = clLogs.nextElement().toString();
              LoggingService.logWarning(ControlsCorePlugin.getDefault(), "cllog: " + str);
            }
            LoggingService.logWarning(ControlsCorePlugin.getDefault(), "errorloggingdone");
          }
          catch (Exception e2)
          {
            // An error while listing resources ends the call with a RuntimeException rather than
            // falling back.
            throw new RuntimeException("Internal error", e2);
          }
        }
      }

      return factory.getProcessorFor(atds, env);
   }
   
   abstract protected ClassLoader getAptClassLoaderFromProject(IProject proj,
         ClassLoader parent);
   
   /**
    * The project comes from the reconciled file, or from the first file of a build; any other
    * environment type fails the cast, and a build with no annotated files fails on contexts[0].
    */
   private ClassLoader getClassLoader(AnnotationProcessorEnvironment env)
   throws NoRuntimeException {
      IProject project = null;
      
      /*
       * The environment is either a ReconcileEnv or a BuildEnv; cast to the
       * concrete class to find the project being processed.
       */
      if (env instanceof ReconcileEnv) {
         ReconcileEnv reconcileEnv = (ReconcileEnv) env;
         project = reconcileEnv.getFile().getProject();
      } else {
         BuildEnv buildEnv = (BuildEnv) env;
         BuildContext [] contexts = buildEnv.getFilesWithAnnotation();
         project = contexts[0].getFile().getProject();
      }
      
      /* Locate the BEA home of the project: */
      EclipseProjectClasspath projectCp
         = new EclipseProjectClasspath(project);
      File beaHome = projectCp.getBeaHome();
      
      if (beaHome == null) {
         throw new NoRuntimeException();
      }
      
      if (!beaHome.exists()) {
         throw new NoRuntimeException();
      }
      
      // The parent is the loader that defined the APT interfaces, so the project loader can
      // resolve AnnotationProcessorFactory to the same class the cast in getFactory expects.
      ClassLoader parent = AnnotationProcessorFactory.class.getClassLoader();
      return getAptClassLoaderFromProject(project, parent);
   }
   
   abstract public Collection<String> supportedAnnotationTypes();
}
