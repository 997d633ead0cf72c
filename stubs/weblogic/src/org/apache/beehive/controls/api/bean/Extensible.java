/* Stand-in for the Beehive controls API jar of the WebLogic install: the interface of extensible control implementations. */
package org.apache.beehive.controls.api.bean;

import java.lang.reflect.Method;

/**
 * Implemented by a control implementation that control extensions can extend: the calls to the
 * extension's methods come to invoke.
 */
public interface Extensible {
    Object invoke(Method method, Object[] args) throws Throwable;
}
