/*
 * Looks up message strings by key in a resource bundle loaded once at class initialization, and
 * fills a pattern's {0}-style placeholders through MessageFormat.
 */
package com.bea.workshop.controls.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The plug-in's messages, read from messages.properties in this package.
 */
public class ControlsCoreMessages {

    private static final String BUNDLE_NAME = "com.bea.workshop.controls.core.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private ControlsCoreMessages() {
    }

    public static String getString(String key) {
        // A key absent from the bundle throws MissingResourceException rather than returning null.
        return RESOURCE_BUNDLE.getString(key);
    }

    public static String getFormattedString(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }
}
