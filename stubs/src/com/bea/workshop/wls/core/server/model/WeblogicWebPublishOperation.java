/* Stand-in for the maker's WebLogic server adapter: a publish step run for each web module on a WebLogic server. */
package com.bea.workshop.wls.core.server.model;

import com.bea.workshop.wls.core.server.internal.WeblogicModule;
import com.bea.workshop.wls.core.server.internal.WeblogicModuleFactory;
import com.bea.workshop.wls.core.server.internal.WeblogicServerBehaviour;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.PublishOperation;

/**
 * Runs for every web module on the server, standalone or inside an EAR module, before the
 * modules themselves are published. For each one that {@link #shouldRun} accepts it calls
 * {@link #processWebModule} when {@link #hasPublishableChanges} says so, then always
 * {@link #processWebModuleEvenIfNoChanges}. The split-source descriptor of an EAR folder is its
 * <code>.beabuild.txt</code>, one <code>source folder = module uri</code> line per entry.
 */
public abstract class WeblogicWebPublishOperation extends PublishOperation {

    private static final String SPLIT_SOURCE_DESCRIPTOR = ".beabuild.txt";

    protected IServer _server;

    public WeblogicWebPublishOperation(String label, String description, IServer server) {
        super(label, description);
        _server = server;
    }

    /**
     * Always run: the server framework leaves out optional operations unless enabled.
     */
    public int getKind() {
        return REQUIRED;
    }

    public void execute(IProgressMonitor monitor, IAdaptable info) throws CoreException {
        for (IModule root : _server.getModules()) {
            if (WeblogicModuleFactory.isWebModule(root)) {
                process(null, root, monitor);
            } else {
                for (IModule child : _server.getChildModules(new IModule[] { root }, monitor)) {
                    if (WeblogicModuleFactory.isWebModule(child)) {
                        process(root, child, monitor);
                    }
                }
            }
        }
    }

    private void process(IModule earModule, IModule webModule, IProgressMonitor monitor)
            throws CoreException {
        if (!shouldRun(earModule, webModule)) {
            return;
        }
        WeblogicServerBehaviour behaviour = getBehaviour();
        IWeblogicModule weblogicEarModule = null;
        IWeblogicModule weblogicWebModule;
        if (earModule == null) {
            weblogicWebModule = behaviour.getWeblogicModule(new IModule[] { webModule });
        } else {
            weblogicEarModule = behaviour.getWeblogicModule(new IModule[] { earModule });
            weblogicWebModule = behaviour.getWeblogicModule(new IModule[] { earModule, webModule });
        }
        if (hasPublishableChanges(weblogicEarModule, weblogicWebModule)) {
            processWebModule(weblogicEarModule, earModule, webModule, monitor);
        }
        processWebModuleEvenIfNoChanges(earModule, webModule, monitor);
    }

    /**
     * Whether this operation handles the web module (earModule is null for a standalone one).
     */
    protected abstract boolean shouldRun(IModule earModule, IModule webModule)
        throws CoreException;

    /**
     * Whether the module has changes this operation must publish (earModule may be null).
     */
    protected abstract boolean hasPublishableChanges(IWeblogicModule earModule,
        IWeblogicModule webModule);

    /**
     * Called for a web module with publishable changes.
     */
    protected abstract void processWebModule(IWeblogicModule weblogicEarModule,
        IModule earModule, IModule webModule, IProgressMonitor monitor) throws CoreException;

    /**
     * Called for every web module this operation handles, after processWebModule.
     */
    protected abstract void processWebModuleEvenIfNoChanges(IModule earModule,
        IModule webModule, IProgressMonitor monitor) throws CoreException;

    /**
     * The folder the EAR module is deployed to.
     */
    protected IPath getDeploymentPath(IModule earModule) {
        return getBehaviour().getDeploymentPath(new IModule[] { earModule });
    }

    /**
     * Whether the module itself was never published or changed since its last publish.
     */
    protected boolean hasModuleChanges(IWeblogicModule module) {
        return getBehaviour().hasModuleChanges(((WeblogicModule) module).getModule());
    }

    /**
     * Whether the module or any of its child modules has changes.
     */
    protected boolean hasChanges(IWeblogicModule module) {
        if (hasModuleChanges(module)) {
            return true;
        }
        IModule[] path = ((WeblogicModule) module).getModule();
        for (IModule child : _server.getChildModules(path, null)) {
            IModule[] childPath = new IModule[path.length + 1];
            System.arraycopy(path, 0, childPath, 0, path.length);
            childPath[path.length] = child;
            if (getBehaviour().hasModuleChanges(childPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the folder to the EAR's split-source descriptor as content of the web module.
     */
    protected void updateSplitSourceDescriptor(IModule earModule, IModule webModule,
            IProgressMonitor monitor, IPath sourceFolder) throws CoreException {
        addSplitSourceEntry(getDeploymentPath(earModule), sourceFolder, webModule.getName());
    }

    /**
     * Adds the folder to the descriptor of the split-source EAR generated around a standalone
     * web module.
     */
    protected void updateAutoGeneratedSplitSourceDescriptor(IModule webModule,
            IProgressMonitor monitor, IPath sourceFolder) throws CoreException {
        addSplitSourceEntry(getBehaviour().getAutoGeneratedEarPath(webModule), sourceFolder,
            webModule.getName());
    }

    /**
     * Copies the folder's contents into the deploy folder of a standalone web module; a missing
     * folder copies nothing.
     */
    protected void copyGeneratedWebRoot(IModule webModule, IPath folder) throws CoreException {
        final File from = folder.toFile();
        if (!from.isDirectory()) {
            return;
        }
        final File to = getBehaviour().getDeploymentPath(new IModule[] { webModule }).toFile();
        try (Stream<java.nio.file.Path> files = Files.walk(from.toPath())) {
            for (java.nio.file.Path source : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path target = to.toPath().resolve(from.toPath().relativize(source));
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.core",
                "Cannot copy " + from + " to " + to, e));
        }
    }

    private void addSplitSourceEntry(IPath earFolder, IPath sourceFolder, String uri)
            throws CoreException {
        File descriptor = earFolder.append(SPLIT_SOURCE_DESCRIPTOR).toFile();
        String entry = sourceFolder.toOSString() + " = " + uri;
        try {
            List<String> lines = new ArrayList<String>();
            if (descriptor.exists()) {
                lines.addAll(Files.readAllLines(descriptor.toPath(), StandardCharsets.UTF_8));
            }
            if (!lines.contains(entry)) {
                lines.add(entry);
                descriptor.getParentFile().mkdirs();
                Files.write(descriptor.toPath(), lines, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.core",
                "Cannot update " + descriptor, e));
        }
    }

    private WeblogicServerBehaviour getBehaviour() {
        return (WeblogicServerBehaviour) _server.loadAdapter(WeblogicServerBehaviour.class, null);
    }
}
