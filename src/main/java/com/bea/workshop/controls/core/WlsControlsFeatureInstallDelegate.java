/*
 * Installs the WebLogic controls facet: the inherited library install runs first on a one-tick
 * submonitor, then the project's Java model handle is used to map each of the three controls
 * content types to its value-add informant class in the annotation informant registry. The
 * uninstall delegate removes these same three mappings, so the content-type strings and classes
 * here must stay in step with it and with the constants in ControlsFileUtil.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetInstallDelegate;
import com.bea.workshop.controls.core.informants.ControlExtensionValueAddInformant;
import com.bea.workshop.controls.core.informants.ControlImplementationValueAddInformant;
import com.bea.workshop.controls.core.informants.ControlInterfaceValueAddInformant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class WlsControlsFeatureInstallDelegate extends LibrariesFacetInstallDelegate
{


    @Override
    public void execute( final IProject     project, 
                         final IProjectFacetVersion  fv, 
                         final Object            cfg, 
                         final IProgressMonitor  monitor )
      throws CoreException
    {
        // The library install finishes before beginTask is called on the caller's monitor, so
        // informants are registered only after super returns normally.
        super.execute( project, fv, cfg, ProgressMonitorUtil.submon( monitor, 1 ) );

        if( monitor != null )
        {
            monitor.beginTask( "", 1 );
        }
        
        try
        {
            final IJavaProject jproj = JavaCore.create( project );

            // Both monitor calls are guarded because the caller may pass a null monitor.
            if( monitor != null )
            {
                monitor.worked(1 );
            }
            // Register the value-add informants for the controls content types.
            AnnotationInformantRegistry.getInstance().addInformantMapping( jproj,"com.bea.workshop.controls.core.ControlExtension",ControlExtensionValueAddInformant.class );
            AnnotationInformantRegistry.getInstance().addInformantMapping( jproj,"com.bea.workshop.controls.core.ControlImplementation",ControlImplementationValueAddInformant.class );
            AnnotationInformantRegistry.getInstance().addInformantMapping( jproj,"com.bea.workshop.controls.core.ControlInterface",ControlInterfaceValueAddInformant.class );
        }
        finally
        {
            // done runs in finally, so the monitor is closed even if a registry call throws.
            if( monitor != null )
            {
                monitor.done();
            }
        }
    }
}
