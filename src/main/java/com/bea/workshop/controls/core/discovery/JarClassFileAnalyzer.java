/*
 * Class-file analyzer whose bytes come from one entry of an archive. The constructor has JDT's
 * ToolFactory read entryName from the jar path. Controls found report JAR_FILE origin at the
 * package root's path. Analyzers it creates for related entries reuse the same root and jar path,
 * so all reads stay within that archive.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.controls.core.model.IControl;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.ToolFactory;

public class JarClassFileAnalyzer extends ClassFileAnalyzer {

    private String _jarFilePath;

    public JarClassFileAnalyzer(IPackageFragmentRoot packageRoot, String jarFilePath, String entryName) {
        super(packageRoot, ToolFactory.createDefaultClassFileReader(jarFilePath, entryName, ATTRIBUTES_TO_READ));

        _jarFilePath = jarFilePath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IControl.ControlOrigin getControlOrigin() {
        return IControl.ControlOrigin.JAR_FILE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IPath getControlLocation() {
        // The location is the archive's package root path, not the path of the entry inside it.
        return getPackageRoot().getPath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ClassFileAnalyzer createAnalyzerFor(String entryName) {
        return new JarClassFileAnalyzer(getPackageRoot(), _jarFilePath, entryName);
    }
}
