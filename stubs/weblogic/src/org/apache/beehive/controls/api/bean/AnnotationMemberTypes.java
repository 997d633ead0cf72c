/* Stand-in for the Beehive controls API jar of the WebLogic install: the annotation types that constrain property set members. */
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds the annotation types that constrain the members of property sets.
 */
public interface AnnotationMemberTypes {
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Date {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Decimal {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface FilePath {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Int {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface JndiName {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Optional {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface QName {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Text {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface URI {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface URL {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface URN {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface XML {
    }
}
