/* Stand-in for the Beehive controls API jar of the WebLogic install: a system control interface that control extensions extend. */
package org.apache.beehive.controls.system.jdbc;

import org.apache.beehive.controls.api.bean.ControlInterface;

/**
 * Base interface of the database control extensions.
 */
@ControlInterface
public interface JdbcControl {

    /**
     * The data source a database control extension connects through.
     */
    @interface ConnectionDataSource {
        String jndiName();
    }
}
