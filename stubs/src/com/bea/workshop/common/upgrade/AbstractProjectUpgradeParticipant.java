/* Stand-in for the maker's project upgrade framework: base class of upgrade participants. */
package com.bea.workshop.common.upgrade;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Collects the actions of a participant from {@link #prepare(IProject, Set)}; subclasses check and
 * execute the upgrade.
 */
public abstract class AbstractProjectUpgradeParticipant implements IProjectUpgradeParticipant {

    public Set<Action> getActions(IProject project) {
        Set<Action> actions = new LinkedHashSet<Action>();
        prepare(project, actions);
        return actions;
    }

    /**
     * Adds the actions the upgrade of the project will take.
     */
    protected abstract void prepare(IProject project, Set<Action> actions);
}
