/* Stand-in for the Beehive controls API jar of the WebLogic install: the base class of generated control beans. */
package org.apache.beehive.controls.runtime.bean;

/**
 * Base class of the control beans generated for control interfaces.
 */
public class ControlBean {
}
