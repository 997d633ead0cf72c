package com.bea.workshop.controls.core;

import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.Version;

public class BeehiveControls100FacetVersion extends ControlsFacetVersion {
  
  /**
   * Compared exactly with the installed facet's version string to select this class.
   */
  public static final String VERSION_STRING = "1.0.1";

  private static final String BEEHIVE_1_0_EAR_LIB_MODULE_NAME
      = "beehive-controls-1.0.1-10.0";
  private static final String BEEHIVE_1_0_WAR_LIB_MODULE_NAME
      = "beehive-controls-1.0.1-10.0-war";
  private static final String BEEHIVE_LIB_MODULE_SPEC_VER = "1.0";
  private static final String BEEHIVE_LIB_MODULE_IMPL_VER = "1.0.1.1";

  @Override
  public LibraryModuleRef getEarLibraryModuleRef() {
    // Each call builds a new reference; the WAR name is the EAR name plus the "-war" suffix.
    return new LibraryModuleRef(BEEHIVE_1_0_EAR_LIB_MODULE_NAME,
        new Version(BEEHIVE_LIB_MODULE_SPEC_VER), null, false);
  }

  @Override
  public LibraryModuleRef getWarLibraryModuleRef() {
    return new LibraryModuleRef(BEEHIVE_1_0_WAR_LIB_MODULE_NAME,
        new Version(BEEHIVE_LIB_MODULE_SPEC_VER), null, false);
  }

  @Override
  public String getImplVersion() {
    return BEEHIVE_LIB_MODULE_IMPL_VER;
  }

}
