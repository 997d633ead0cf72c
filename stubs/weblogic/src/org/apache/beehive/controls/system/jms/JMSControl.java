/* Stand-in for the Beehive controls API jar of the WebLogic install: a system control interface that control extensions extend. */
package org.apache.beehive.controls.system.jms;

import org.apache.beehive.controls.api.bean.ControlInterface;

/**
 * Base interface of the JMS control extensions.
 */
@ControlInterface
public interface JMSControl {

    enum DestinationType { Queue, Topic }

    enum MessageType { Text, Bytes, Object, Map }

    /**
     * The destinations of a JMS control extension and the connection factory it reaches them by.
     */
    @interface Destination {
        String sendJndiName();
        DestinationType sendType();
        String receiveJndiName() default "";
        DestinationType receiveType() default DestinationType.Queue;
        String jndiConnectionFactory();
    }

    /**
     * The kind of message a method of a JMS control extension sends.
     */
    @interface Message {
        MessageType value();
    }
}
