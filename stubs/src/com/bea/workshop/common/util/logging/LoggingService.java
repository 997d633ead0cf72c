/* Stand-in for the maker's logging framework: writes IStatus entries to a plug-in's log. */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Logs messages and exceptions to the log of the given plug-in, with the severity the method name
 * says. Fatal errors and exceptions are logged as ERROR; debug messages are logged as INFO, and
 * only while the plug-in's debug option is on.
 */
public final class LoggingService {

    private LoggingService() {
    }

    public static void logException(Plugin plugin, Throwable t) {
        logException(plugin, t, t.getMessage());
    }

    public static void logException(Plugin plugin, Throwable t, String message) {
        log(plugin, IStatus.ERROR, message, t);
    }

    public static void logException(String pluginId, Throwable t) {
        Platform.getLog(Platform.getBundle(pluginId)).log(
            new Status(IStatus.ERROR, pluginId, t.getMessage(), t));
    }

    public static void logFatal(Plugin plugin, Throwable t) {
        log(plugin, IStatus.ERROR, t.getMessage(), t);
    }

    public static void logError(Plugin plugin, String message) {
        log(plugin, IStatus.ERROR, message, null);
    }

    public static void logWarning(Plugin plugin, String message) {
        log(plugin, IStatus.WARNING, message, null);
    }

    public static void logInfo(Plugin plugin, String message) {
        log(plugin, IStatus.INFO, message, null);
    }

    public static void logDebug(Plugin plugin, String message) {
        if (plugin.isDebugging()) {
            log(plugin, IStatus.INFO, message, null);
        }
    }

    private static void log(Plugin plugin, int severity, String message, Throwable t) {
        plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, t));
    }
}
