/* Stand-in for the maker's WebLogic upgrade framework: replaces old J2EE library refs of a project with new ones. */
package com.bea.workshop.wls.core.upgrade;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.WlsEarUtil;
import com.bea.workshop.wls.core.facets.WlsEarFacet;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Subclasses add mappings from old library refs to new ones. A project needs the upgrade when its
 * descriptor or the EAR refs kept with it (see {@link LibraryModulesSvc}) hold a ref equal to an
 * old one (name, specification and implementation version); the upgrade removes it and adds the
 * new ref where it was.
 */
public abstract class J2EELibraryRefUpgradeParticipant extends AbstractProjectUpgradeParticipant {

    /** Where LibraryModulesSvc keeps the EAR refs of a web project. */
    private static final String EAR_REFS_FILE = ".settings/com.bea.workshop.wls.core.ear-library-refs.xml";

    private final Map<LibraryModuleRef, LibraryModuleRef> mappings =
        new LinkedHashMap<LibraryModuleRef, LibraryModuleRef>();

    protected void addMapping(LibraryModuleRef oldRef, LibraryModuleRef newRef) {
        mappings.put(oldRef, newRef);
    }

    public boolean check(IProject project) throws CoreException {
        for (LibraryModuleRef oldRef : mappings.keySet()) {
            if (LibraryModulesSvc.containsLibraryRef(project, oldRef, false)
                    || LibraryModulesSvc.containsLibraryRef(project, oldRef, true)) {
                return true;
            }
        }
        return false;
    }

    protected void prepare(IProject project, Set<IProjectUpgradeParticipant.Action> actions) {
        if (WlsEarFacet.isInstalled(project)) {
            edit(actions, WlsEarUtil.getEarContentFromEarProject(project).getFile(
                new Path("META-INF/weblogic-application.xml")));
        } else {
            edit(actions, WebProjectManager.getWebProject(project).getWebAppRootContainer().getFile(
                new Path("WEB-INF/weblogic.xml")));
            edit(actions, project.getFile(EAR_REFS_FILE));
        }
    }

    private static void edit(Set<IProjectUpgradeParticipant.Action> actions, IFile file) {
        actions.add(new IProjectUpgradeParticipant.Action(
            IProjectUpgradeParticipant.Action.Type.EDIT, file));
    }

    public void execute(IProject project, IProgressMonitor monitor) throws CoreException {
        boolean ear = WlsEarFacet.isInstalled(project);
        for (Map.Entry<LibraryModuleRef, LibraryModuleRef> mapping : mappings.entrySet()) {
            boolean inDescriptor = LibraryModulesSvc.containsLibraryRef(project, mapping.getKey(), false);
            boolean inEarRefs = LibraryModulesSvc.containsLibraryRef(project, mapping.getKey(), true);
            if (!inDescriptor && !inEarRefs) {
                continue;
            }
            LibraryModulesSvc.removeLibraryModuleRef(project, mapping.getKey());
            if (inDescriptor) {
                LibraryModulesSvc.addLibraryModuleRef(project, mapping.getValue(),
                    ear ? LibraryModule.Type.EAR : LibraryModule.Type.WAR);
            }
            if (inEarRefs) {
                LibraryModulesSvc.addLibraryModuleRef(project, mapping.getValue(),
                    LibraryModule.Type.EAR);
            }
        }
    }
}
