/*
 * Rewrites the installed "wls.controls" facet version "9.2.0" to "9.2" in a project's facet
 * metadata. check and execute share the same match test, an exact facet id and a version string
 * equal to "9.2.0". Once rewritten, a facet no longer matches, so repeating the upgrade changes
 * nothing. prepare declares the facet metadata file as the single file it edits.
 */
package com.bea.workshop.controls.core.upgrade;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.util.wtp.FacetedProjectMetadata;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class WlsControlsFacetsUpgradeParticipant
  extends AbstractProjectUpgradeParticipant
{
  private static final String VERSION_9_2_0 = "9.2.0";
  private static final String VERSION_9_2   = "9.2";
  
  public final static IProjectFacet FACET =
    ProjectFacetsManager.getProjectFacet("wls.controls");

  @Override
  public boolean check(IProject project) throws CoreException {
    // Projects without facet metadata are skipped before the metadata is read.
    if (!FacetedProjectMetadata.isFacetedProject(project)) return false;
    FacetedProjectMetadata md = new FacetedProjectMetadata(project);
    for (FacetedProjectMetadata.InstalledFacet ifacet : md.getInstalledFacets()) {
      if (findInstalledFacetMatch(ifacet)) return true;
    }
    return false;
  }

  @Override
  protected void prepare(
    IProject project,
    Set<IProjectUpgradeParticipant.Action> actions) {
    // The only file declared, since execute writes nothing but the facet metadata.
    IFile f = project.getFile(".settings/" +
      "org.eclipse.wst.common.project.facet.core.xml");
    actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, f));
  }

  @Override
  public void execute(IProject project, IProgressMonitor monitor)
    throws CoreException
  {
    // Same guard as check, so execute also does nothing for a project without facet metadata.
    if (!FacetedProjectMetadata.isFacetedProject(project)) return;
    
    upgradeWlsControlsVersion(project);
  }
      
  private void upgradeWlsControlsVersion(IProject project) throws CoreException
  {
    FacetedProjectMetadata md = new FacetedProjectMetadata(project);
    for (FacetedProjectMetadata.InstalledFacet ifacet : md.getInstalledFacets()) {
      // Only the first matching facet is rewritten and saved, and the loop stops there, so the
      // metadata is saved at most once.
      if (findInstalledFacetMatch(ifacet)) {
        ifacet.setVersion(VERSION_9_2);
        md.save(project);
        break;
      }
    }
  }
  
  /**
   * Requires both the exact version "9.2.0" and the facet id "wls.controls"; "9.2" or any other
   * version gives false.
   */
  private boolean findInstalledFacetMatch(FacetedProjectMetadata.InstalledFacet ifacet) {
    String id = ifacet.getFacetId();
    String version = ifacet.getVersion();
    
    return version.equals(VERSION_9_2_0) &&
      FACET.getId().equals(id);
  }
}
