/* Stand-in for the maker's WebLogic server adapter: the server's record of one deployed module. */
package com.bea.workshop.wls.core.server.internal;

import com.bea.workshop.wls.core.server.model.IWeblogicModule;

import org.eclipse.wst.server.core.IModule;

/**
 * A module path on the server (the module, or an EAR and its child) and whether it is to be
 * redeployed whole.
 */
public class WeblogicModule implements IWeblogicModule {

    private final IModule[] module;

    private boolean redeploy;

    WeblogicModule(IModule[] module) {
        this.module = module;
    }

    public IModule[] getModule() {
        return module;
    }

    public void setRedeploy(boolean redeploy) {
        this.redeploy = redeploy;
    }

    public boolean isRedeploy() {
        return redeploy;
    }
}
