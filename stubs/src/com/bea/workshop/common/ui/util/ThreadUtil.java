/* Stand-in for the maker's UI framework: running code on the workbench's UI thread. */
package com.bea.workshop.common.ui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * Runs the runnable on the workbench display's thread and returns when it has run: directly
     * when called on that thread, otherwise through {@link Display#syncExec(Runnable)}.
     */
    public static void ensureRunOnUIThread(Runnable runnable) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }
}
