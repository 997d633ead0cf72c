/* Stand-in for the maker's builder framework: edits the build spec of a project's description. */
package com.bea.workshop.common.builder.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads and changes the builder commands of a project's build spec (.project); every change is
 * written back with {@link IProject#setDescription(IProjectDescription, IProgressMonitor)}.
 */
public final class BuilderUtils {

    private BuilderUtils() {
    }

    /**
     * Appends a command for the builder, with the given arguments (may be null), unless the build
     * spec has one already.
     */
    public static void augmentBuildSpec(IProject project, String builderId, Map<String, String> args,
        IProgressMonitor monitor) throws CoreException {
        if (hasBuilder(project, builderId)) {
            return;
        }
        IProjectDescription description = project.getDescription();
        List<ICommand> commands = commands(description);
        ICommand command = description.newCommand();
        command.setBuilderName(builderId);
        if (args != null) {
            command.setArguments(args);
        }
        commands.add(command);
        setCommands(project, description, commands, monitor);
    }

    public static boolean hasBuilder(IProject project, String builderId) throws CoreException {
        for (ICommand command : project.getDescription().getBuildSpec()) {
            if (command.getBuilderName().equals(builderId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renames the commands of the old builder to the new builder, keeping their place and
     * arguments. If the new builder is in the build spec already, the old commands are dropped
     * instead.
     */
    public static void replaceBuilder(IProject project, String oldBuilderId, String newBuilderId)
        throws CoreException {
        if (!hasBuilder(project, oldBuilderId)) {
            return;
        }
        boolean hasNew = hasBuilder(project, newBuilderId);
        IProjectDescription description = project.getDescription();
        List<ICommand> commands = new ArrayList<ICommand>();
        for (ICommand command : description.getBuildSpec()) {
            if (command.getBuilderName().equals(oldBuilderId)) {
                if (hasNew) {
                    continue;
                }
                command.setBuilderName(newBuilderId);
                hasNew = true;
            }
            commands.add(command);
        }
        setCommands(project, description, commands, null);
    }

    public static void removeFromBuildSpec(IProject project, String builderId) throws CoreException {
        if (!hasBuilder(project, builderId)) {
            return;
        }
        IProjectDescription description = project.getDescription();
        List<ICommand> commands = commands(description);
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).getBuilderName().equals(builderId)) {
                commands.remove(i);
            }
        }
        setCommands(project, description, commands, null);
    }

    private static List<ICommand> commands(IProjectDescription description) {
        List<ICommand> commands = new ArrayList<ICommand>();
        for (ICommand command : description.getBuildSpec()) {
            commands.add(command);
        }
        return commands;
    }

    private static void setCommands(IProject project, IProjectDescription description,
        List<ICommand> commands, IProgressMonitor monitor) throws CoreException {
        description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
        project.setDescription(description, monitor);
    }
}
