/* Stand-in for the maker's WebLogic framework: a dotted library version such as "10.0" or "1.0.1.1". */
package com.bea.workshop.wls.core.j2eelib;

/**
 * A library version as written in descriptors. Two versions are equal when their strings are.
 */
public final class Version {

    private final String version;

    public Version(String version) {
        this.version = version;
    }

    public boolean equals(Object obj) {
        return obj instanceof Version && ((Version) obj).version.equals(version);
    }

    public int hashCode() {
        return version.hashCode();
    }

    public String toString() {
        return version;
    }
}
