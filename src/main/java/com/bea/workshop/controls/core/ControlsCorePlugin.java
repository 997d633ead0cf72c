package com.bea.workshop.controls.core;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.discovery.ControlsCache;
import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.publish.GeneratedResourceChangeListenerForAssemblySrcDir;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator. getDefault returns null before construction and after stop.
 */
public class ControlsCorePlugin
extends Plugin
{
  public static final String PLUGIN_ID = "com.bea.workshop.controls.core";

  private static ControlsCorePlugin plugin;

  private GeneratedResourceChangeListenerForAssemblySrcDir assemblySrcDirListener;

  /**
   * Construct plugin.
   */
  public ControlsCorePlugin() {
    super();
    plugin = this;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);

    // The listener receives both post-change and pre-build resource events.
    int mask = IResourceChangeEvent.POST_CHANGE |
        IResourceChangeEvent.PRE_BUILD;
    assemblySrcDirListener = new GeneratedResourceChangeListenerForAssemblySrcDir();
    JavaCore.addPreProcessingResourceChangedListener(assemblySrcDirListener, mask);
    
    // A start after a stop has the cache listen again; the hosts keep each listener only once.
    ControlsCache.getDefault().start();
    // ControlManager.init runs only after the listener has been registered.
    ControlManager.init();
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context)
    throws Exception
  {
    // The assembly source listener is removed and the controls cache stopped after super.stop,
    // and only then is the static instance cleared.
    super.stop(context);
    JavaCore.removePreProcessingResourceChangedListener(assemblySrcDirListener);
    ControlsCache.getDefault().stop();
    plugin = null;
  }

  /**
   * Return the singleton instance of this plugin.
   * @return The plugin
   */
  public static ControlsCorePlugin getDefault() {
    return plugin;
  }

  /**
   * Log a throwable to the Eclipse log.
   * @param t The throwable to log
   */
  public static void log(final Throwable t) {
    LoggingService.logException(getDefault(), t);
  }
}
