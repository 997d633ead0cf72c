package com.bea.workshop.controls.core.test;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * A workbench for code that needs one (PlatformUI.getWorkbench()): run by
 * PlatformUI.createAndRunWorkbench with a minimal advisor on its own UI thread (a display is
 * needed, e.g. Xvfb). The workbench reads its arguments from an application context service, which
 * no application runs here to give: one without arguments is registered. Tests close the
 * workbench again so the tests after them run without one.
 */
public final class TestWorkbench {

    private static Thread uiThread;

    private static ServiceRegistration<IApplicationContext> appContext;

    private TestWorkbench() {
    }

    /** Starts the workbench and returns once it runs. */
    public static synchronized void start() throws Exception {
        IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(
            TestWorkbench.class.getClassLoader(), new Class<?>[] { IApplicationContext.class },
            (proxy, method, args) -> method.getName().equals("getArguments")
                ? Collections.singletonMap(IApplicationContext.APPLICATION_ARGS, new String[0]) : null);
        appContext = FrameworkUtil.getBundle(TestWorkbench.class).getBundleContext()
            .registerService(IApplicationContext.class, context, null);
        uiThread = new Thread(() -> {
            Display display = PlatformUI.createDisplay();
            try {
                PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                    public String getInitialWindowPerspectiveId() {
                        return null;
                    }
                });
            } finally {
                display.dispose();
            }
        }, "Test workbench UI");
        uiThread.setDaemon(true);
        uiThread.start();
        long end = System.currentTimeMillis() + 120000;
        while (!PlatformUI.isWorkbenchRunning()) {
            if (!uiThread.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("The workbench did not start");
            }
            Thread.sleep(50);
        }
    }

    /** Closes the workbench and waits for its UI thread to end. */
    public static synchronized void stop() throws InterruptedException {
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
        uiThread.join(60000);
        appContext.unregister();
    }
}
