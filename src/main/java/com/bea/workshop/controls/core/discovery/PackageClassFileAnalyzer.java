/*
 * Class-file analyzer for a .class file in a workspace class folder. The JDT reader is created
 * from the file's absolute file-system path, and controls report CLASS_FILE origin with that
 * location. Related classes are found by resolving an entry name as a path under the package
 * root's folder.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.controls.core.model.IControl;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;

public class PackageClassFileAnalyzer extends ClassFileAnalyzer {

    private IPath _classFileLocation;

    /**
     * @param packageRoot
     * @param classFile
     */
    public PackageClassFileAnalyzer(IPackageFragmentRoot packageRoot, IFile classFile) {
        super(packageRoot, ToolFactory.createDefaultClassFileReader(classFile.getLocation().toFile().getAbsolutePath(),
                ATTRIBUTES_TO_READ));
        _classFileLocation = classFile.getLocation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IControl.ControlOrigin getControlOrigin() {
        return IControl.ControlOrigin.CLASS_FILE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IPath getControlLocation() {
        return _classFileLocation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ClassFileAnalyzer createAnalyzerFor(String entryName) throws JavaModelException {
        final IPackageFragmentRoot pkgRoot = getPackageRoot();
        // The package root's resource is treated as a folder, and entryName resolves relative to
        // it, so "a/b/Foo.class" names a file under that folder.
        final IFolder rootFolder = (IFolder) pkgRoot.getCorrespondingResource();
        return new PackageClassFileAnalyzer(pkgRoot, rootFolder.getFile(entryName));
    }
}
