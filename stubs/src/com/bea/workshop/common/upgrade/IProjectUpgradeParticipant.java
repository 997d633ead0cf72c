/* Stand-in for the maker's project upgrade framework: what the upgrade wizard calls on a participant. */
package com.bea.workshop.common.upgrade;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The upgrade wizard asks {@link #check(IProject)} whether the project needs this upgrade, shows
 * the {@link #getActions(IProject) actions} it will take, then calls
 * {@link #execute(IProject, IProgressMonitor)}.
 */
public interface IProjectUpgradeParticipant {

    boolean check(IProject project) throws CoreException;

    Set<Action> getActions(IProject project);

    void execute(IProject project, IProgressMonitor monitor) throws CoreException;

    /**
     * One change the upgrade makes to a file of the project.
     */
    final class Action {

        public enum Type {
            EDIT
        }

        private final Type type;
        private final IFile file;

        public Action(Type type, IFile file) {
            this.type = type;
            this.file = file;
        }

        public Type getType() {
            return type;
        }

        public IFile getFile() {
            return file;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Action && ((Action) o).type == type && ((Action) o).file.equals(file);
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + file.hashCode();
        }

        @Override
        public String toString() {
            return type + " " + file.getFullPath();
        }
    }
}
