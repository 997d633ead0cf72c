/* Stand-in for the maker's WebLogic framework: decides which runtime libraries are registered automatically. */
package com.bea.workshop.wls.core.j2eelib;

import org.eclipse.wst.server.core.IRuntime;

/**
 * Asked for each library of a WebLogic runtime before it is registered in the workbench.
 */
public interface IAutoRegistrationFilter {

    /**
     * Returns false to keep the library from being registered.
     */
    boolean check(IRuntime runtime, LibraryModule lib);
}
