/*
 * Describes the 9.2 controls facet version, whose ear and war library module refs are named
 * weblogic-controls-1.0 and weblogic-controls-1.0-war, both at spec version 1.0, so the facet
 * version string differs from the library version.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.Version;

public class WeblogicControls92FacetVersion extends ControlsFacetVersion {
	
	public static final String VERSION_STRING = "9.2";
	
	private static final String WL_CONTROLS_EAR_LIB_MODULE_NAME = "weblogic-controls-1.0";
	private static final String WL_CONTROLS_WAR_LIB_MODULE_NAME = "weblogic-controls-1.0-war";
	private static final String WL_CONTROLS_LIB_MODULE_SPEC_VER = "1.0";
	private static final String WL_CONTROLS_LIB_MODULE_IMPL_VER = "1.0";
	
	
	
	@Override
	public LibraryModuleRef getEarLibraryModuleRef() {
		return new LibraryModuleRef(
				WL_CONTROLS_EAR_LIB_MODULE_NAME, new Version(WL_CONTROLS_LIB_MODULE_SPEC_VER), null, false);
	}

	@Override
	public LibraryModuleRef getWarLibraryModuleRef() {
		return new LibraryModuleRef(
				WL_CONTROLS_WAR_LIB_MODULE_NAME, new Version(WL_CONTROLS_LIB_MODULE_SPEC_VER), null, false);
	}
	
	@Override
	public String getImplVersion() {		
		// Implementation version 1.0 follows the library spec version rather than VERSION_STRING.
		return WL_CONTROLS_LIB_MODULE_IMPL_VER;
	}

	

}
