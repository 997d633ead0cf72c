/*
 * Proxies the controls secondary factory, which claims the remaining controls annotations on
 * packaging, events, versioning, context and threading, plus the standard Target and Retention
 * meta-annotations. The factory class itself is loaded by name through the inherited controls
 * classloader; this class only supplies that name and the annotation list.
 */
package com.bea.workshop.controls.core.apt;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class ControlSecondaryAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {

   public ControlSecondaryAnnotationProcessorFactoryProxy() {
      super("org.apache.beehive.controls.runtime.generator.apt.ControlSecondaryAnnotationProcessorFactory");
   }

   /**
    * Target and Retention are named through their classes, giving java.lang.annotation.Target and
    * java.lang.annotation.Retention, while the controls types are plain strings, so this class
    * compiles without them; ControlReferences is shared with the client proxy's list.
    */
   public Collection<String> supportedAnnotationTypes()
   {
       return Collections.unmodifiableCollection
       (Arrays.asList
           (
              Target.class.getName(),
              Retention.class.getName(),
              "org.apache.beehive.controls.api.bean.ExternalPropertySets",
              "org.apache.beehive.controls.api.bean.ControlReferences",
              "org.apache.beehive.controls.api.bean.Threading",
              "org.apache.beehive.controls.api.context.Context",
              "org.apache.beehive.controls.api.events.Client",
              "org.apache.beehive.controls.api.events.EventHandler",
              "org.apache.beehive.controls.api.events.EventSet",
              "org.apache.beehive.controls.api.packaging.BeanInfo",
              "org.apache.beehive.controls.api.packaging.EventSetInfo",
              "org.apache.beehive.controls.api.packaging.FeatureAttribute",
              "org.apache.beehive.controls.api.packaging.FeatureInfo",
              "org.apache.beehive.controls.api.packaging.ManifestAttribute",
              "org.apache.beehive.controls.api.packaging.ManifestAttributes",
              "org.apache.beehive.controls.api.packaging.PropertyInfo",
              "org.apache.beehive.controls.api.packaging.PropertyInfo",
              "org.apache.beehive.controls.api.packaging.PropertyInfo",
              "org.apache.beehive.controls.api.packaging.PropertyInfo",
              "org.apache.beehive.controls.api.properties.BaseProperties",
              "org.apache.beehive.controls.api.versioning.Version",
              "org.apache.beehive.controls.api.versioning.VersionRequired",
              "org.apache.beehive.controls.api.versioning.VersionSupported"
          )
    );
  }
}
