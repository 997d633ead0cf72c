/*
 * Upgrades a project's build specification. check reports whether the project still lists the old
 * assembly publish cleaner builder or either control validator builder. prepare declares an edit
 * of the project's .project file. execute renames the cleaner builder to its new ID and drops both
 * validator IDs.
 */
package com.bea.workshop.controls.core.internal;

import com.bea.workshop.common.builder.core.BuilderUtils;
import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Upgrades the following project builders:
 * <pre>
 * - com.bea.wlw.controls.core.AssemblyPublishCleaner -> com.bea.workshop.controls.core.AssemblyPublishCleaner
 * - com.bea.wlw.controls.core.ControlValidator -> removed
 * - com.bea.workshop.controls.core.ControlValidator -> removed
 * </pre>
 */
public final class ControlsUpgradeParticipant extends AbstractProjectUpgradeParticipant {

    /**
     * The old and new cleaner IDs form the pair passed to replaceBuilder, while both validator IDs
     * are only removed and have no replacement.
     */
    private static final String OLD_ASSEMBLY_PUBLISH_CLEANER_ID = "com.bea.wlw.controls.core.AssemblyPublishCleaner";
    private static final String NEW_ASSEMBLY_PUBLISH_CLEANER_ID = "com.bea.workshop.controls.core.AssemblyPublishCleaner";

    private static final String OLD_CONTROL_VALIDATOR_ID = "com.bea.wlw.controls.core.ControlValidator";
    private static final String NEW_CONTROL_VALIDATOR_ID = "com.bea.workshop.controls.core.ControlValidator";

    public boolean check(IProject project) throws CoreException {
        // True when any one of the three IDs is present; the new cleaner ID is not checked, so a
        // project carrying only that builder returns false.
        return BuilderUtils.hasBuilder(project, OLD_ASSEMBLY_PUBLISH_CLEANER_ID)
            || BuilderUtils.hasBuilder(project, OLD_CONTROL_VALIDATOR_ID)
            || BuilderUtils.hasBuilder(project, NEW_CONTROL_VALIDATOR_ID);
    }

    protected void prepare(IProject project, Set<IProjectUpgradeParticipant.Action> actions) {
        IFile f = project.getFile(".project");
        // Builder IDs are stored in the .project file, which is why it is the file marked for
        // editing.
        actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, f));
    }

    public void execute(IProject project, IProgressMonitor monitor) throws CoreException {
        BuilderUtils.replaceBuilder(project, OLD_ASSEMBLY_PUBLISH_CLEANER_ID, NEW_ASSEMBLY_PUBLISH_CLEANER_ID);
        BuilderUtils.removeFromBuildSpec(project, OLD_CONTROL_VALIDATOR_ID);
        BuilderUtils.removeFromBuildSpec(project, NEW_CONTROL_VALIDATOR_ID);
    }

}
