/*
 * Holds the library reference upgrade participant for the controls facets. For each of four facet
 * versions it maps an old EAR and an old WAR library reference onto that version's current
 * references.
 */
package com.bea.workshop.controls.core.upgrade;

import com.bea.workshop.controls.core.BeehiveControls100FacetVersion;
import com.bea.workshop.controls.core.BeehiveControls92FacetVersion;
import com.bea.workshop.controls.core.ControlsFacetVersion;
import com.bea.workshop.controls.core.WeblogicControls100FacetVersion;
import com.bea.workshop.controls.core.WeblogicControls92FacetVersion;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.Version;

public final class ControlsFacetUpgradeParticipants
{
  public static final class J2EELibraryRefUpgradeParticipant
    extends com.bea.workshop.wls.core.upgrade.J2EELibraryRefUpgradeParticipant
  {
    /**
     * Registers two WebLogic and two Beehive control facet versions; each registration adds one
     * EAR and one WAR mapping.
     */
    public J2EELibraryRefUpgradeParticipant() {
      addEarAndWarRefForVersion(new WeblogicControls92FacetVersion());
      addEarAndWarRefForVersion(new BeehiveControls92FacetVersion());
      addEarAndWarRefForVersion(new BeehiveControls100FacetVersion());
      addEarAndWarRefForVersion(new WeblogicControls100FacetVersion());
    }
    
    private void addEarAndWarRefForVersion
      (ControlsFacetVersion version)
    {
      LibraryModuleRef newEarRef = version.getEarLibraryModuleRef();
      addMappingForRef(version, newEarRef);
      LibraryModuleRef newWarRef = version.getWarLibraryModuleRef();
      addMappingForRef(version, newWarRef);
    }
    
    /**
     * The old reference copies the new one's name and specification version, but takes its
     * implementation version from version.getImplVersion(). So only references whose
     * implementation version differs are mapped onto newRef.
     */
    private void addMappingForRef(ControlsFacetVersion version,
      LibraryModuleRef newRef)
    {
      LibraryModuleRef oldRef = new LibraryModuleRef(newRef.getName(),
        newRef.getSpecificationVersion(),
        new Version(version.getImplVersion()),
        true);
      addMapping(oldRef, newRef);
    }
  
  }
}
