/* Stand-in for the maker's util framework: progress monitor helpers. */
package com.bea.workshop.common.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public final class ProgressMonitorUtil {

    private ProgressMonitorUtil() {
    }

    /**
     * A sub-monitor that reports as the given number of ticks of the parent; a null parent gives
     * a monitor that reports nowhere.
     */
    @SuppressWarnings("deprecation")
    public static IProgressMonitor submon(IProgressMonitor monitor, int ticks) {
        return monitor == null ? new NullProgressMonitor() : new SubProgressMonitor(monitor, ticks);
    }
}
