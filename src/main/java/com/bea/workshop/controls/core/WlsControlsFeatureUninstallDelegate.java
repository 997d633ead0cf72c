/*
 * Uninstalls the WebLogic controls facet by first running the inherited library uninstall and then
 * removing, from the annotation informant registry, the three content-type-to-informant mappings
 * that the install delegate adds for the project's Java model handle.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetUninstallDelegate;
import com.bea.workshop.controls.core.informants.ControlExtensionValueAddInformant;
import com.bea.workshop.controls.core.informants.ControlImplementationValueAddInformant;
import com.bea.workshop.controls.core.informants.ControlInterfaceValueAddInformant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class WlsControlsFeatureUninstallDelegate extends LibrariesFacetUninstallDelegate
{
    
    @Override
    public void execute( final IProject     project, 
                         final IProjectFacetVersion  fv, 
                         final Object            cfg, 
                         final IProgressMonitor  monitor )
      throws CoreException
    {
        // Unlike the install delegate, the caller's monitor goes straight to super, and beginTask
        // is called on it only afterwards; the library removal finishes before any mapping is
        // dropped.
        super.execute( project, fv, cfg, monitor );
        
        if( monitor != null )
        {
            monitor.beginTask( "", 1 );
        }
        
        try
        {
            final IJavaProject jproj = JavaCore.create( project );
            
            // Deregister the value-add informants for the controls content types.
            AnnotationInformantRegistry.getInstance().removeInformantMapping( jproj, "com.bea.workshop.controls.core.ControlExtension",ControlExtensionValueAddInformant.class );
            // Each removal passes the same content-type id and informant class as the matching
            // call in the install delegate.
            AnnotationInformantRegistry.getInstance().removeInformantMapping( jproj, "com.bea.workshop.controls.core.ControlImplementation",ControlImplementationValueAddInformant.class );
            AnnotationInformantRegistry.getInstance().removeInformantMapping( jproj, "com.bea.workshop.controls.core.ControlInterface",ControlInterfaceValueAddInformant.class );
        }
        finally
        {
            // done runs in finally, so the monitor is closed even if a removal throws; a failure
            // in super ends the method before beginTask is reached.
            if( monitor != null )
            {
                monitor.done();
            }
        }
    }
}
