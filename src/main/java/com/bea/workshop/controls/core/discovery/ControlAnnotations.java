/*
 * Fully qualified Beehive control annotation names and the defaultBinding attribute name, compared
 * against dotted annotation names read from class files; the private constructor keeps the holder
 * from being instantiated.
 */
package com.bea.workshop.controls.core.discovery;

public class ControlAnnotations {

    public static final String CONTROL = "org.apache.beehive.controls.api.bean.Control";
    public static final String CONTROL_INTERFACE = "org.apache.beehive.controls.api.bean.ControlInterface";
    public static final String CONTROL_EXTENSION = "org.apache.beehive.controls.api.bean.ControlExtension";
    public static final String CONTROL_IMPLEMENTATION = "org.apache.beehive.controls.api.bean.ControlImplementation";
    public static final String EVENT_SET = "org.apache.beehive.controls.api.events.EventSet";
    public static final String DEFAULT_BINDING_ATTR = "defaultBinding";

    private ControlAnnotations() {
        // Nothing to do
    }
}
