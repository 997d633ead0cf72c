/* Stand-in for the Beehive controls API jar of the WebLogic install: the base of the EJB system controls. */
package org.apache.beehive.controls.system.ejb;

import org.apache.beehive.controls.api.bean.ControlInterface;

/**
 * Base interface of the EJB controls.
 */
@ControlInterface
public interface EJBControl {

    /**
     * The home of the EJB a control extension calls, by JNDI name or by EJB link.
     */
    @interface EJBHome {
        String jndiName() default "";
        String ejbLink() default "";
    }
}
