/* Stand-in for the maker's WebLogic server adapter: a module as deployed on a WebLogic server. */
package com.bea.workshop.wls.core.server.model;

/**
 * A module (or a module inside an EAR) on a WebLogic server, as seen during a publish.
 */
public interface IWeblogicModule {

    /**
     * Asks for the module to be redeployed as a whole on this publish instead of being updated
     * with its changes.
     */
    void setRedeploy(boolean redeploy);
}
