/*
 * Describes the 10.0 controls facet version through the library module refs it needs: the ear and
 * war refs share spec version 10.0, and their names differ only by the -war suffix.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.Version;

public class WeblogicControls100FacetVersion extends ControlsFacetVersion {


	
	public static final String VERSION_STRING = "10.0";
	
	private static final String WL_CONTROLS_EAR_LIB_MODULE_NAME = "weblogic-controls-10.0";
	private static final String WL_CONTROLS_WAR_LIB_MODULE_NAME = "weblogic-controls-10.0-war";
	private static final String WL_CONTROLS_LIB_MODULE_SPEC_VER = "10.0";
	private static final String WL_CONTROLS_LIB_MODULE_IMPL_VER = "10.0";
	
	
	public WeblogicControls100FacetVersion() {
		super();
	
	}
	@Override
	public LibraryModuleRef getEarLibraryModuleRef() {
		// A new ref is built on each call; RemoveFromEarPostOp matches ear refs against the
		// descriptor by name, not by object identity.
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
		return WL_CONTROLS_LIB_MODULE_IMPL_VER;
	}	
}
