/* Stand-in for the maker's UI framework: error dialogs, recorded and logged, shown only in a workbench. */
package com.bea.workshop.common.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Every error shown is logged and kept as the last one shown (readable through
 * {@link #getLastMessage()}). The dialog itself is opened only when
 * a workbench is running, later on its display thread, so the caller never waits for the user and
 * headless runs never block.
 */
public final class DialogService {

    private static volatile String lastMessage;

    private DialogService() {
    }

    public static void showErrorDialog(final String message, final Throwable t) {
        lastMessage = message;
        String bundleId = FrameworkUtil.getBundle(DialogService.class).getSymbolicName();
        final IStatus status = new Status(IStatus.ERROR, bundleId, message, t);
        Platform.getLog(DialogService.class).log(status);
        if (PlatformUI.isWorkbenchRunning()) {
            final Display display = PlatformUI.getWorkbench().getDisplay();
            display.asyncExec(new Runnable() {
                public void run() {
                    ErrorDialog.openError(display.getActiveShell(), "Error", message, status); //$NON-NLS-1$
                }
            });
        }
    }

    public static String getLastMessage() {
        return lastMessage;
    }

}
