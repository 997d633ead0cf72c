/*
 * Handles a controls facet version change by running the inherited library version-change steps
 * and then resetting all factories held by the APT annotation processor factory loader. Failures
 * are logged against the controls plugin and rethrown unchanged.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetVersionChangeDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.apt.core.internal.AnnotationProcessorFactoryLoader;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class ControlsVersionChangeDelegate extends LibrariesFacetVersionChangeDelegate {

    public void execute(final IProject     project, 
                        IProjectFacetVersion fv, 
                        final Object cfg, 
                        final IProgressMonitor  monitor )
      throws CoreException
    {
        try {
            super.execute( project, fv, cfg, monitor );
            
            // Reached only when super.execute returns normally; if the library change throws, the
            // factories are not reset.
            AnnotationProcessorFactoryLoader.getLoader().resetAll();
        }
        catch( final RuntimeException e )
        {
            // Each catch logs and rethrows the same object, so callers still see the failure;
            // Error and RuntimeException need their own catches because neither is a
            // CoreException.
            LoggingService.logException( ControlsCorePlugin.getDefault(), e );
            
            throw e;
        }
        catch( final Error e )
        {
            LoggingService.logException( ControlsCorePlugin.getDefault(), e );
            
            throw e;
        }
        catch( final CoreException e )
        {
            LoggingService.logException( ControlsCorePlugin.getDefault(), e );
            
            throw e;
        }
    }
}
