/* Stand-in for the maker's WebLogic framework: a condition the domain upgrade checks on a WebLogic domain. */
package com.bea.workshop.wls.core.upgrade;

import com.bea.workshop.wls.core.WebLogicServerInstall;

import java.io.File;

/**
 * Tells whether a domain of a WebLogic install has something to upgrade.
 */
public interface IDomainUpgradeCondition {

    enum Result {
        UPGRADE_AVAILABLE, NO_UPGRADE_NEEDED
    }

    /**
     * @param wls the install the domain belongs to
     * @param domain the domain directory
     */
    Result check(WebLogicServerInstall wls, File domain);
}
