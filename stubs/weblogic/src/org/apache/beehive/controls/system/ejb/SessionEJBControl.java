/* Stand-in for the Beehive controls API jar of the WebLogic install: a system control interface that control extensions extend. */
package org.apache.beehive.controls.system.ejb;

import org.apache.beehive.controls.api.bean.ControlInterface;

/**
 * Base interface of the session EJB control extensions.
 */
@ControlInterface
public interface SessionEJBControl extends EJBControl {
}
