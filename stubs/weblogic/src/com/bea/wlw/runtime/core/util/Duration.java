/* Stand-in for the WebLogic controls runtime (a host program): the class the controls annotation
   processor proxies look for to tell that the runtime is visible to the factory's class loader. */
package com.bea.wlw.runtime.core.util;

public class Duration {
}
