/* Stand-in for WTP's org.eclipse.wst.common.componentcore.resources (not served here): a module component of a project. */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

/**
 * A deployable component; here one per project.
 */
public interface IVirtualComponent {

    /**
     * The project that holds the component.
     */
    IProject getProject();
}
