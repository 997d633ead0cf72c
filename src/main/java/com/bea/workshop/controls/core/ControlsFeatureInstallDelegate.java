/*
 * Installs the controls facet on a project. After the superclass install, it adds the
 * AssemblyPublishCleaner builder, enables this plugin's annotation-processor factory path and APT,
 * and registers three annotation informant mappings. It then makes sure the assembly source
 * directory exists. The monitor, when given, gets one unit and is marked done in finally even if a
 * step throws.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.builder.core.BuilderUtils;
import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetInstallDelegate;
import com.bea.workshop.controls.core.informants.ControlExtensionInformant;
import com.bea.workshop.controls.core.informants.ControlImplementationInformant;
import com.bea.workshop.controls.core.informants.ControlInterfaceInformant;
import com.bea.workshop.controls.core.publish.AssemblyConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.apt.core.util.IFactoryPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class ControlsFeatureInstallDelegate
  extends LibrariesFacetInstallDelegate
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
    // The superclass install runs first with a one-unit submonitor, before beginTask is called on
    // the same monitor.
    super.execute( project, facetVersion, cfg, ProgressMonitorUtil.submon( monitor, 1 ));

    if( monitor != null )
    {
      monitor.beginTask( "", 1 );
    }
    
    try
    {
      // Adds the builder with that id to the project's build spec.
      BuilderUtils.augmentBuildSpec(project, "com.bea.workshop.controls.core.AssemblyPublishCleaner", null, null);

      final IJavaProject jproj = JavaCore.create( project );

      // Needs the IJavaProject created just above; see addControlsAptProxy.
      addControlsAptProxy( jproj );

      if( monitor != null )
      {
        monitor.worked( 1 );
      }
      
      // add Informant hooks
      
      AnnotationInformantRegistry.getInstance().addInformantMapping(
          jproj, "com.bea.workshop.controls.core.ControlExtension",
          ControlExtensionInformant.class);
      
      // Each call ties an annotation type name to its informant class for this Java project; the
      // uninstall delegate removes the same three name and class pairs.
      AnnotationInformantRegistry.getInstance().addInformantMapping(jproj,
          "com.bea.workshop.controls.core.ControlImplementation",
          ControlImplementationInformant.class);
      
      AnnotationInformantRegistry.getInstance().addInformantMapping(jproj,
          "com.bea.workshop.controls.core.ControlInterface",
          ControlInterfaceInformant.class);
      
      // Create the assembler source dir if it doesn't exist.
      AssemblyConfig.ensureAssemblySourceDir(project, monitor);
    }
    finally 
    {
      // Runs even when a step throws, so the monitor is always closed.
      if( monitor != null )
      {
        monitor.done();
      }
    }
  }

  /**
   * Reads the project's APT factory path, enables this plugin's id in it, writes it back and then
   * turns APT on for the project.
   */
  public static void addControlsAptProxy( final IJavaProject jproj ) throws CoreException
  {
    final IFactoryPath ifp = AptConfig.getFactoryPath( jproj );
    ifp.enablePlugin( ControlsCorePlugin.PLUGIN_ID );
    AptConfig.setFactoryPath( jproj, ifp );
    AptConfig.setEnabled( jproj, true );
  }
}
