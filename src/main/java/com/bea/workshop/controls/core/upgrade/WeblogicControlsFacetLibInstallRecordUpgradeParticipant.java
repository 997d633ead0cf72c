/*
 * Upgrades library install records for the WebLogic controls facet at its 9.2 and 10.0 versions.
 * The constructor registers the facet, both versions and the four EAR and WAR library names with
 * the parent class. execute chooses provider ids for each run from the project's facets. A web
 * project gets a provider and an expanded alternative. Any other project gets a utility provider
 * and no alternative. The parent's execute then runs with those ids.
 */
package com.bea.workshop.controls.core.upgrade;

import com.bea.workshop.common.util.CollectionsUtil;
import com.bea.workshop.wls.core.facets.WlsWebFacet;
import com.bea.workshop.wls.core.upgrade.J2EELibraryProviderLibInstallRecordUpgradeParticipant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class WeblogicControlsFacetLibInstallRecordUpgradeParticipant
  extends J2EELibraryProviderLibInstallRecordUpgradeParticipant
{  
  /**
   * Public version strings: "9.2.0" and its shorter "9.2" form.
   */
  public static final String OLD_CONTROLS_VERSION_9_2 = "9.2.0";
  public static final String NEW_CONTROLS_VERSION_9_2 = "9.2";
  
  /**
   * Resolved once at class load, before the version constants that read it.
   */
  public final static IProjectFacet FACET =
    ProjectFacetsManager.getProjectFacet("wls.controls");

  public final static IProjectFacetVersion VERSION_10_0 =
    FACET.getVersion("10.0");
  
  public final static IProjectFacetVersion VERSION_9_2 =
    FACET.getVersion("9.2");
  
  // Jar and J2EE library names
  private static final String EAR_LIB_NAME_10_0 = 
    "weblogic-controls-10.0";  

  /**
   * The 9.2 library names use "1.0" in the name, while the 10.0 names use "10.0".
   */
  private static final String EAR_LIB_NAME_9_2 = 
    "weblogic-controls-1.0";
  
  private static final String WAR_LIB_NAME_10_0 = 
    "weblogic-controls-10.0-war";
  
  private static final String WAR_LIB_NAME_9_2 = 
    "weblogic-controls-1.0-war";
  
  // ID of the J2EE library providers
  private static final String WEB_PROJ_J2EE_LIB_PROVIDER_10_0 =
    "j2ee-library-provider-wls.controls-10.0";  
  
  private static final String WEB_PROJ_ALT_PROVIDER_10_0 =
    "expanded-j2ee-library-provider-wls.controls-10.0";

  private static final String WEB_PROJ_J2EE_LIB_PROVIDER_9_2 = 
    "j2ee-library-provider-wls.controls-9.2";
  
  private static final String WEB_PROJ_ALT_PROVIDER_9_2 =
    "expanded-j2ee-library-provider-wls.controls-9.2";
    
  private static final String UTILITY_PROJ_J2EE_LIB_PROVIDER_10_0 =
    "j2ee-library-provider-wls.controls-10.0-util";
  
  private static final String UTILITY_PROJ_J2EE_LIB_PROVIDER_9_2 = 
    "j2ee-library-provider-wls.controls-9.2-util";
  
  
  /**
   * Registers the facet, both versions and all four library names so one participant handles EAR
   * and WAR records of either version.
   */
  public WeblogicControlsFacetLibInstallRecordUpgradeParticipant() {
    this.setProjectFacet(FACET);
    this.setProjectFacetVersions(CollectionsUtil
      .<IProjectFacetVersion> set(VERSION_9_2, VERSION_10_0));
    this.setJ2EELibraries(CollectionsUtil.<String> set(
      EAR_LIB_NAME_10_0, EAR_LIB_NAME_9_2, 
      WAR_LIB_NAME_10_0, WAR_LIB_NAME_9_2));
  }

  @Override
  public void execute(IProject project, IProgressMonitor monitor) throws CoreException {
    // A project with the WLS web facet takes the web provider ids; any other project takes the
    // utility ids.
    IFacetedProject fproj = ProjectFacetsManager.create( project );
    if ( fproj.hasProjectFacet( WlsWebFacet.FACET ) )
    {
      // 10.0 is tested before 9.2. With neither version present, the provider ids already held by
      // this instance are left as they are.
      if ( fproj.hasProjectFacet( VERSION_10_0 ) )
      {
          setJ2EELibraryProviderId(     WEB_PROJ_J2EE_LIB_PROVIDER_10_0 );
          setAlternativeProviderId(     WEB_PROJ_ALT_PROVIDER_10_0      );
      }
      else if ( fproj.hasProjectFacet( VERSION_9_2 ) )
      {
          setJ2EELibraryProviderId(     WEB_PROJ_J2EE_LIB_PROVIDER_9_2 );
          setAlternativeProviderId(     WEB_PROJ_ALT_PROVIDER_9_2      );
      }
    }
    else
    {
      if ( fproj.hasProjectFacet( VERSION_10_0 ) )
      {
          setJ2EELibraryProviderId( UTILITY_PROJ_J2EE_LIB_PROVIDER_10_0 );
          // Cleared so an expanded alternative set for a web project in an earlier run is not
          // reused for a utility project.
          setAlternativeProviderId( null );
      }
      else if ( fproj.hasProjectFacet( VERSION_9_2 ) )
      {
          setJ2EELibraryProviderId( UTILITY_PROJ_J2EE_LIB_PROVIDER_9_2 );
          setAlternativeProviderId( null );
      }
    }

    // Runs last so the parent reads the provider ids chosen above.
    super.execute( project, monitor );
  }
}
