/* Stand-in for the maker's WebLogic framework: a library-ref entry of a WebLogic descriptor. */
package com.bea.workshop.wls.core.j2eelib;

/**
 * A reference to a J2EE library: library-name, specification-version, implementation-version and
 * exact-match. Two refs are equal when name, specification and implementation versions are.
 */
public final class LibraryModuleRef {

    private final String name;

    private final Version specificationVersion;

    private final Version implementationVersion;

    private final boolean exactMatch;

    /**
     * The versions may be null (not given).
     */
    public LibraryModuleRef(String name, Version specificationVersion,
            Version implementationVersion, boolean exactMatch) {
        this.name = name;
        this.specificationVersion = specificationVersion;
        this.implementationVersion = implementationVersion;
        this.exactMatch = exactMatch;
    }

    public String getName() {
        return name;
    }

    public Version getSpecificationVersion() {
        return specificationVersion;
    }

    public Version getImplementationVersion() {
        return implementationVersion;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LibraryModuleRef)) {
            return false;
        }
        LibraryModuleRef other = (LibraryModuleRef) obj;
        return name.equals(other.name)
            && same(specificationVersion, other.specificationVersion)
            && same(implementationVersion, other.implementationVersion);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name + "#" + specificationVersion + "@" + implementationVersion;
    }

    private static boolean same(Version a, Version b) {
        return a == null ? b == null : a.equals(b);
    }
}
