/*
 * Abstract per-version source of a controls facet's EAR and WAR library module references and its
 * implementation version string.
 */
package com.bea.workshop.controls.core;

import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;

public abstract class ControlsFacetVersion {
  public abstract LibraryModuleRef getEarLibraryModuleRef();
  public abstract LibraryModuleRef getWarLibraryModuleRef();
  public abstract String getImplVersion();
}
