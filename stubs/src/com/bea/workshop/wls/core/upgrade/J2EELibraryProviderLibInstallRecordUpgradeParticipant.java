/* Stand-in for the maker's WebLogic upgrade framework: moves a facet's library install record to a J2EE library provider. */
package com.bea.workshop.wls.core.upgrade;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Upgrades the library install record of a facet. The records are kept in the project
 * preferences node "com.bea.workshop.common.libprov", keys "&lt;facetId&gt;.provider",
 * "&lt;facetId&gt;.alternative" and "&lt;facetId&gt;.version". An old record names the J2EE library
 * itself as its provider. A project needs the upgrade when it has the facet in one of the given
 * versions and its record's provider is one of the given J2EE library names; the upgrade makes the
 * record name the J2EE library provider and the alternative provider (none when null) set before
 * execute, for the installed facet version.
 */
public abstract class J2EELibraryProviderLibInstallRecordUpgradeParticipant
    extends AbstractProjectUpgradeParticipant {

    private static final String NODE = "com.bea.workshop.common.libprov";

    private IProjectFacet facet;

    private Set<IProjectFacetVersion> facetVersions;

    private Set<String> j2eeLibraries;

    private String j2eeLibraryProviderId;

    private String alternativeProviderId;

    protected void setProjectFacet(IProjectFacet facet) {
        this.facet = facet;
    }

    protected void setProjectFacetVersions(Set<IProjectFacetVersion> facetVersions) {
        this.facetVersions = facetVersions;
    }

    protected void setJ2EELibraries(Set<String> j2eeLibraries) {
        this.j2eeLibraries = j2eeLibraries;
    }

    protected void setJ2EELibraryProviderId(String j2eeLibraryProviderId) {
        this.j2eeLibraryProviderId = j2eeLibraryProviderId;
    }

    protected void setAlternativeProviderId(String alternativeProviderId) {
        this.alternativeProviderId = alternativeProviderId;
    }

    public boolean check(IProject project) throws CoreException {
        return getInstalledVersion(project) != null
            && j2eeLibraries.contains(getRecord(project).get(facet.getId() + ".provider", null));
    }

    protected void prepare(IProject project, Set<IProjectUpgradeParticipant.Action> actions) {
        actions.add(new IProjectUpgradeParticipant.Action(
            IProjectUpgradeParticipant.Action.Type.EDIT,
            project.getFile(".settings/" + NODE + ".prefs")));
    }

    /**
     * Rewrites the record when the project needs the upgrade and a provider id is set.
     */
    public void execute(IProject project, IProgressMonitor monitor) throws CoreException {
        if (j2eeLibraryProviderId == null || !check(project)) {
            return;
        }
        String id = facet.getId();
        IEclipsePreferences record = getRecord(project);
        record.put(id + ".provider", j2eeLibraryProviderId);
        if (alternativeProviderId == null) {
            record.remove(id + ".alternative");
        } else {
            record.put(id + ".alternative", alternativeProviderId);
        }
        record.put(id + ".version", getInstalledVersion(project).getVersionString());
        try {
            record.flush();
        } catch (BackingStoreException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.core",
                "Cannot save the library install record of " + project.getName(), e));
        }
    }

    /**
     * The installed version of the facet when it is one of the given versions, else null.
     */
    private IProjectFacetVersion getInstalledVersion(IProject project) throws CoreException {
        IFacetedProject fproj = ProjectFacetsManager.create(project);
        if (fproj == null) {
            return null;
        }
        IProjectFacetVersion installed = fproj.getInstalledVersion(facet);
        return facetVersions.contains(installed) ? installed : null;
    }

    private static IEclipsePreferences getRecord(IProject project) {
        return new ProjectScope(project).getNode(NODE);
    }
}
