/*
 * Describes the controls facet version "1.0". It builds fresh EAR and WAR library module
 * references, both with spec version "1.0", and reports implementation version "1.0".
 * ControlsFacetsVersions picks this class by that version string.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.Version;

public class BeehiveControls92FacetVersion extends ControlsFacetVersion {
  
  /**
   * Compared exactly with the installed facet's version string; module names here carry no "1.0.1"
   * part, unlike the other version class.
   */
  public static final String VERSION_STRING = "1.0";

  private static final String BEEHIVE_EAR_LIB_MODULE_NAME = "beehive-controls-1.0";
  private static final String BEEHIVE_WAR_LIB_MODULE_NAME
      = "beehive-controls-1.0-war";
  private static final String BEEHIVE_LIB_MODULE_SPEC_VER = "1.0";
  private static final String BEEHIVE_LIB_MODULE_IMPL_VER = "1.0";

  @Override
  public LibraryModuleRef getEarLibraryModuleRef() {
    return new LibraryModuleRef(BEEHIVE_EAR_LIB_MODULE_NAME,
        new Version(BEEHIVE_LIB_MODULE_SPEC_VER), null, false);
  }

  @Override
  public LibraryModuleRef getWarLibraryModuleRef() {
    return new LibraryModuleRef(BEEHIVE_WAR_LIB_MODULE_NAME,
        new Version(BEEHIVE_LIB_MODULE_SPEC_VER), null, false);
  }

  @Override
  public String getImplVersion() {
    return BEEHIVE_LIB_MODULE_IMPL_VER;
  }

}
