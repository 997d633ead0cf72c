/* Stand-in for WTP's org.eclipse.wst.common.componentcore.resources (not served here): a reference from one component to another. */
package org.eclipse.wst.common.componentcore.resources;

/**
 * A reference from a component (e.g. an EAR) to a component it contains.
 */
public interface IVirtualReference {

    /**
     * The component the reference points to.
     */
    IVirtualComponent getReferencedComponent();
}
