/* Stand-in for the maker's class loader framework: a URL class loader that is opened and closed. */
package com.bea.workshop.common.util.classloader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Finds classes and resources in its URLs only between {@link #open()} and {@link #close()};
 * closing also releases the jar files the loader has opened. Lookups through the parent are not
 * affected.
 */
public class ClosableClassLoader extends URLClassLoader {

    private volatile boolean open;

    public ClosableClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
        try {
            super.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!open) {
            throw new ClassNotFoundException(name + " (class loader is not open)");
        }
        return super.findClass(name);
    }

    @Override
    public URL findResource(String name) {
        return open ? super.findResource(name) : null;
    }
}
