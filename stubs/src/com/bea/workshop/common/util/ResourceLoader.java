/* Stand-in for the maker's util framework: messages from a class's package "messages" bundle. */
package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads the resource bundle "&lt;package of the class&gt;.messages" through the class's own loader,
 * on first use. Each message is a {@link MessageFormat} pattern, formatted with the arguments.
 */
public class ResourceLoader {

    private final Class<?> clazz;
    private ResourceBundle bundle;

    public ResourceLoader(Class<?> clazz) {
        this.clazz = clazz;
    }

    public synchronized String resource(String key, Object... args) {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(clazz.getPackage().getName() + ".messages",
                Locale.getDefault(), clazz.getClassLoader());
        }
        return MessageFormat.format(bundle.getString(key), args);
    }
}
