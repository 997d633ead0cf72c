/*
 * Maps an installed controls facet version to its ControlsFacetVersion. It dispatches first on the
 * facet id and then on the exact version string, and throws a RuntimeException for any unknown
 * version.
 */
package com.bea.workshop.controls.core;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Some utility methods to get version-specific info for Controls and the Beehive
 * Controls feature.
 *
 */
public class ControlsFacetsVersions {

  /**
   * Facet id "workshop.beehive.controls" uses the first table; every other id, such as
   * "wls.controls", uses the second. Each call returns a new instance.
   */
  public static ControlsFacetVersion getControlsVersionForFacetVersion(
      IProjectFacetVersion facetVersion) {
    if (facetVersion.getProjectFacet().getId().equals("workshop.beehive.controls")) {
      return getBeehiveControlsVersionForFacet(facetVersion);
    }
    else {
      return getWeblogicControlsVersionForFacet(facetVersion);
    }
  }
  
  private static ControlsFacetVersion getBeehiveControlsVersionForFacet(
      IProjectFacetVersion facetVersion) {
    ControlsFacetVersion controlsVersion = null;
    // "1.0.1" selects BeehiveControls100FacetVersion and "1.0" selects
    // BeehiveControls92FacetVersion; any other string throws with the version in the message.
    if (facetVersion.getVersionString().equals(
        BeehiveControls100FacetVersion.VERSION_STRING)) {
      controlsVersion = new BeehiveControls100FacetVersion();
    }
    else if (facetVersion.getVersionString().equals(
        BeehiveControls92FacetVersion.VERSION_STRING)) {
      controlsVersion = new BeehiveControls92FacetVersion();
    }
    else {
      throw new RuntimeException("Controls facet version " + 
          facetVersion.getVersionString() + " not recognized.");
    }
    
    return controlsVersion;
  }
  
  private static ControlsFacetVersion getWeblogicControlsVersionForFacet(
      IProjectFacetVersion facetVersion) {
    ControlsFacetVersion controlsVersion = null;
    
    // "10.0" and "9.2" select the two WeblogicControls classes; any other string throws with the
    // version in the message.
    if (facetVersion.getVersionString().equals("10.0")) {
      controlsVersion = new WeblogicControls100FacetVersion();
    }
    else if (facetVersion.getVersionString().equals("9.2")) {
      controlsVersion = new WeblogicControls92FacetVersion();
    }
    else {
      throw new RuntimeException("Weblogic controls facet version " + 
          facetVersion.getVersionString() + " not recognized.");
    }
    
    return controlsVersion;
  }
  
  
  

}
