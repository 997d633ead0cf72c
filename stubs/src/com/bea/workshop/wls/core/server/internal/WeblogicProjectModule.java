/* Stand-in for the maker's WebLogic server adapter: the contents of a web or EAR module. */
package com.bea.workshop.wls.core.server.internal;

import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.WlsEarUtil;
import com.bea.workshop.wls.core.facets.WlsWebFacet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ModuleFolder;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.util.ProjectModule;

/**
 * A web module's resources are its web application root, with the Java project's output folders
 * under WEB-INF/classes; an EAR module's are its EAR content folder, and its children are the web
 * modules of the projects the EAR references.
 */
public class WeblogicProjectModule extends ProjectModule {

    private static final IPath CLASSES = new Path("WEB-INF/classes");

    private final boolean ear;

    WeblogicProjectModule(IProject project, boolean ear) {
        super(project);
        this.ear = ear;
    }

    public IModuleResource[] members() throws CoreException {
        IContainer root = ear ? WlsEarUtil.getEarContentFromEarProject(getProject())
            : WebProjectManager.getWebProject(getProject()).getWebAppRootContainer();
        IModuleResource[] members = root.exists() ? getModuleResources(Path.EMPTY, root) : new IModuleResource[0];
        if (!ear && getProject().hasNature(JavaCore.NATURE_ID)) {
            IJavaProject javaProject = JavaCore.create(getProject());
            Set<IPath> outputs = new LinkedHashSet<IPath>();
            outputs.add(javaProject.getOutputLocation());
            for (IClasspathEntry entry : javaProject.getRawClasspath()) {
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getOutputLocation() != null) {
                    outputs.add(entry.getOutputLocation());
                }
            }
            for (IPath output : outputs) {
                IResource folder = ResourcesPlugin.getWorkspace().getRoot().findMember(output);
                if (folder instanceof IContainer) {
                    members = merge(members, Path.EMPTY, CLASSES,
                        getModuleResources(CLASSES, (IContainer) folder));
                }
            }
        }
        return members;
    }

    /**
     * Adds the resources to the folder at the given path below the parent path, creating the
     * folders of the path that the members do not have yet.
     */
    private static IModuleResource[] merge(IModuleResource[] members, IPath parent, IPath path,
            IModuleResource[] added) {
        List<IModuleResource> list = new ArrayList<IModuleResource>(Arrays.asList(members));
        if (path.isEmpty()) {
            list.addAll(Arrays.asList(added));
        } else {
            ModuleFolder folder = null;
            for (IModuleResource member : members) {
                if (member instanceof ModuleFolder && member.getName().equals(path.segment(0))) {
                    folder = (ModuleFolder) member;
                }
            }
            if (folder == null) {
                folder = new ModuleFolder(null, path.segment(0), parent);
                folder.setMembers(new IModuleResource[0]);
                list.add(folder);
            }
            folder.setMembers(merge(folder.members(), parent.append(path.segment(0)),
                path.removeFirstSegments(1), added));
        }
        return list.toArray(new IModuleResource[list.size()]);
    }

    public IModule[] getChildModules() {
        List<IModule> children = new ArrayList<IModule>();
        if (ear) {
            for (IVirtualReference ref : EARArtifactEdit.getEARArtifactEditForRead(getProject())
                    .getJ2EEModuleReferences()) {
                IProject p = ref.getReferencedComponent().getProject();
                if (WlsWebFacet.isInstalled(p)) {
                    for (IModule m : ServerUtil.getModules(p)) {
                        if (WeblogicModuleFactory.isWebModule(m)) {
                            children.add(m);
                        }
                    }
                }
            }
        }
        return children.toArray(new IModule[children.size()]);
    }
}
