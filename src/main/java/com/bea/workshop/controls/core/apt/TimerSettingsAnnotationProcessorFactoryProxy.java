/*
 * Proxies the runtime's timer factory, loaded by class name through the inherited controls
 * classloader, for the TimerSettings annotation.
 */
package com.bea.workshop.controls.core.apt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the types that this factory supports
 */
public final class TimerSettingsAnnotationProcessorFactoryProxy
      extends ControlsBaseAnnotationProcessorFactory {
   
   /**
    * The factory name is resolved only when getProcessorFor runs, so a wrong name shows up as a
    * logged warning and a no-op processor, not here.
    */
   public TimerSettingsAnnotationProcessorFactoryProxy() {
      super("com.bea.wlw.runtime.timer.apt.TimerSettingsAnnotationProcessorFactory");
   }

   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.unmodifiableCollection
      (
          Arrays.asList
          (
              "com.bea.control.TimerControl.TimerSettings"
          )
      );        
   }
}
