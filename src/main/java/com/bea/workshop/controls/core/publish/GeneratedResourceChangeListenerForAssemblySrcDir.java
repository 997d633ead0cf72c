package com.bea.workshop.controls.core.publish;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Marks the files that appear or change in a project's assembly source folder build/assembly/.src
 * as derived, since the controls assembly generates them. Only the part of a delta leading to
 * that folder is visited.
 */
public class GeneratedResourceChangeListenerForAssemblySrcDir implements IResourceChangeListener {

    public void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();
        if (delta == null) {
            return;
        }
        try {
            delta.accept(new IResourceDeltaVisitor() {
                @SuppressWarnings("deprecation")
                public boolean visit(IResourceDelta childDelta) throws CoreException {
                    IResource resource = childDelta.getResource();
                    if (resource.getType() == IResource.ROOT) {
                        return true;
                    }
                    IPath path = resource.getProjectRelativePath();
                    if (resource.getType() == IResource.FILE) {
                        // setDerived(boolean) changes no delta and so works while the tree is
                        // locked during the notification.
                        if (AssemblyConfig.ASSEMBLY_SRC_DIR.isPrefixOf(path)
                                && childDelta.getKind() != IResourceDelta.REMOVED
                                && !resource.isDerived()) {
                            resource.setDerived(true);
                        }
                        return false;
                    }
                    // Projects, folders leading to the assembly source folder, and the folders in it.
                    return path.isPrefixOf(AssemblyConfig.ASSEMBLY_SRC_DIR)
                        || AssemblyConfig.ASSEMBLY_SRC_DIR.isPrefixOf(path);
                }
            });
        } catch (CoreException e) {
            LoggingService.logException(ControlsCorePlugin.getDefault(), e);
        }
    }
}
