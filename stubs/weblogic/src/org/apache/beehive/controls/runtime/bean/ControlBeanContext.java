/* Stand-in for the Beehive controls API jar of the WebLogic install: the context type of control implementations. */
package org.apache.beehive.controls.runtime.bean;

/**
 * The context of a control, given to a control implementation's @Context field.
 */
public class ControlBeanContext {
}
