/*
 * Uninstalls the controls facet. After the superclass uninstall, it removes the three annotation
 * informant mappings that the install delegate added, and closes the monitor in finally.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetUninstallDelegate;
import com.bea.workshop.controls.core.informants.ControlExtensionInformant;
import com.bea.workshop.controls.core.informants.ControlImplementationInformant;
import com.bea.workshop.controls.core.informants.ControlInterfaceInformant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class ControlsFeatureUninstallDelegate
  extends LibrariesFacetUninstallDelegate
{
  /**
   * {@inheritDoc}
   */
  public void execute(final IProject project,
                      final IProjectFacetVersion facetVersion,
                      final Object cfg,
                      final IProgressMonitor monitor)
    throws CoreException
  {
    // Unlike install, the superclass gets the whole monitor, and beginTask on it follows.
    super.execute( project, facetVersion, cfg, monitor );

    if( monitor != null )
    {
      monitor.beginTask( "", 1 );
    }

    try
    {
      // remove Informant listeners

      final IJavaProject jproj = JavaCore.create( project );

      // Names and classes mirror those registered by ControlsFeatureInstallDelegate for the same
      // Java project.
      AnnotationInformantRegistry.getInstance().removeInformantMapping(jproj,
          "com.bea.workshop.controls.core.ControlExtension",
          ControlExtensionInformant.class);
      
      AnnotationInformantRegistry.getInstance().removeInformantMapping(jproj,
          "com.bea.workshop.controls.core.ControlImplementation",
          ControlImplementationInformant.class);
      
      AnnotationInformantRegistry.getInstance().removeInformantMapping(jproj,
          "com.bea.workshop.controls.core.ControlInterface",
          ControlInterfaceInformant.class);

    }
    finally
    {
      // Runs even when removal throws.
      if( monitor != null )
      {
        monitor.done();
      }
    }
  }
}
