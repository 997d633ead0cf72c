/* Stand-in for the Beehive controls API jar of the WebLogic install: an annotation type that control sources use; kept at run time, where class file discovery reads it. */
package org.apache.beehive.controls.api.versioning;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface VersionSupported {
}
