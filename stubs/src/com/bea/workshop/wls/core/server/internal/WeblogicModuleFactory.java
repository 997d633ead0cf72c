/* Stand-in for the maker's WebLogic server adapter: makes web and EAR modules of projects with the WebLogic facets. */
package com.bea.workshop.wls.core.server.internal;

import com.bea.workshop.wls.core.facets.WlsEarFacet;
import com.bea.workshop.wls.core.facets.WlsWebFacet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.ModuleDelegate;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;

/**
 * A project with the WebLogic web facet is a web module (type jst.web); one with the WebLogic EAR
 * facet is an EAR module (type jst.ear). Modules are made again when a project's facets change.
 */
public class WeblogicModuleFactory extends ProjectModuleFactoryDelegate {

    private static final String WEB_MODULE_TYPE = "jst.web";

    private static final String WEB_MODULE_VERSION = "2.5";

    private static final String EAR_MODULE_TYPE = "jst.ear";

    private static final String EAR_MODULE_VERSION = "5.0";

    public static boolean isWebModule(IModule module) {
        return WEB_MODULE_TYPE.equals(module.getModuleType().getId());
    }

    static boolean isEarModule(IModule module) {
        return EAR_MODULE_TYPE.equals(module.getModuleType().getId());
    }

    protected IModule createModule(IProject project) {
        if (WlsWebFacet.isInstalled(project)) {
            return createModule(project.getName(), project.getName(), WEB_MODULE_TYPE,
                WEB_MODULE_VERSION, project);
        }
        if (WlsEarFacet.isInstalled(project)) {
            return createModule(project.getName(), project.getName(), EAR_MODULE_TYPE,
                EAR_MODULE_VERSION, project);
        }
        return null;
    }

    public ModuleDelegate getModuleDelegate(IModule module) {
        return new WeblogicProjectModule(module.getProject(), isEarModule(module));
    }

    protected IPath[] getListenerPaths() {
        return new IPath[] { new Path(".settings/org.eclipse.wst.common.project.facet.core.xml") };
    }
}
