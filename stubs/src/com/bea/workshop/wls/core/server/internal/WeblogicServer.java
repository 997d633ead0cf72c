/* Stand-in for the maker's WebLogic server adapter: the server type's delegate, taking web and EAR modules. */
package com.bea.workshop.wls.core.server.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.ModuleDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * A WebLogic server: web and EAR modules can be added; an EAR's children are its web modules.
 * The server attribute <code>deployWebModuleInSplitSrcEAR</code> (boolean, default false) says
 * whether a standalone web module is deployed inside an auto-generated split-source EAR.
 */
public class WeblogicServer extends ServerDelegate {

    public static final String DEPLOY_WEB_MODULE_IN_SPLIT_SRC_EAR = "deployWebModuleInSplitSrcEAR";

    public boolean isDeployWebModuleInSplitSrcEAR() {
        return getAttribute(DEPLOY_WEB_MODULE_IN_SPLIT_SRC_EAR, false);
    }

    public IStatus canModifyModules(IModule[] add, IModule[] remove) {
        if (add != null) {
            for (IModule m : add) {
                if (!WeblogicModuleFactory.isWebModule(m) && !WeblogicModuleFactory.isEarModule(m)) {
                    return new Status(IStatus.ERROR, "com.bea.workshop.wls.core",
                        "Only web and EAR modules can be deployed: " + m.getName());
                }
            }
        }
        return Status.OK_STATUS;
    }

    public IModule[] getChildModules(IModule[] module) {
        IModule last = module[module.length - 1];
        return ((ModuleDelegate) last.loadAdapter(ModuleDelegate.class, null)).getChildModules();
    }

    public IModule[] getRootModules(IModule module) {
        return new IModule[] { module };
    }

    /**
     * The server framework keeps the server's module list itself; nothing else is recorded here.
     */
    public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) {
    }
}
