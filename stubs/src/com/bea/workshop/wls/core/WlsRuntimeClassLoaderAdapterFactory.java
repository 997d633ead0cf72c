/* Stand-in for the maker's WebLogic framework: adapts a project to the class loader of its WebLogic runtime. */
package com.bea.workshop.wls.core;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts an IProject to a {@link WlsRuntimeClassLoader} over the runtime that
 * {@link WlsRuntimeUtil} finds for it; no runtime set gives null. Each request builds a new loader.
 */
public class WlsRuntimeClassLoaderAdapterFactory implements IAdapterFactory {

    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType != WlsRuntimeClassLoader.class) {
            return null;
        }
        File home = WlsRuntimeUtil.getWlsRuntimePath((IProject) adaptableObject);
        if (home == null) {
            return null;
        }
        return adapterType.cast(new WlsRuntimeClassLoader(home));
    }

    public Class<?>[] getAdapterList() {
        return new Class<?>[] { WlsRuntimeClassLoader.class };
    }
}
