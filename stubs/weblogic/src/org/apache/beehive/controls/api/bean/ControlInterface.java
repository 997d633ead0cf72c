/* Stand-in for the Beehive controls API jar of the WebLogic install: an annotation type that control sources use; kept at run time, where class file discovery reads it. */
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ControlInterface {
    /**
     * The implementation class of the control, e.g. "pkg.FooImpl".
     */
    String defaultBinding() default "";
}
