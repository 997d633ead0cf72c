/* Stand-in for the maker's util framework: collection helpers. */
package com.bea.workshop.common.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CollectionsUtil {

    private CollectionsUtil() {
    }

    /**
     * A new modifiable set of the given items, in their order.
     */
    @SafeVarargs
    public static <T> Set<T> set(T... items) {
        return new LinkedHashSet<T>(Arrays.asList(items));
    }
}
