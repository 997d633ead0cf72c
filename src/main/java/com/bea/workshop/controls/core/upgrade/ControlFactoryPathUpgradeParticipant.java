/*
 * Factory path upgrade for controls that builds the list of old jar ids to remove and adds the
 * controls processor entry in their place.
 */
package com.bea.workshop.controls.core.upgrade;

import com.bea.workshop.controls.core.ControlsFeatureInstallDelegate;
import com.bea.workshop.controls.core.apt.classpath.BeehiveControlsJars;
import com.bea.workshop.controls.core.apt.classpath.WeblogicBeehiveJars;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;

public class ControlFactoryPathUpgradeParticipant extends BeehiveFactoryPathUpgradeParticipant {
  public ControlFactoryPathUpgradeParticipant() {
    super(getFactoryIds());
  }
  
  /**
   * Static because it runs inside the super() call, before the instance exists. Each Beehive jar
   * name "x.jar" becomes "WEBLOGIC_HOME/beehive/apache-beehive-svn-snapshot/x.jar", and each
   * WebLogic one "WEBLOGIC_HOME/beehive/weblogic-beehive/x.jar".
   */
  private static List<String> getFactoryIds() {
    final List<String> jars = new ArrayList<String>();
    {
      final List<String> bhjars = new BeehiveControlsJars().getJars();
      for (String jar : bhjars) {
        jars.add("WEBLOGIC_HOME/beehive/apache-beehive-svn-snapshot/" + jar);
      }
    } 
    {
      final List<String> wljars = new WeblogicBeehiveJars().getJars();
      for (String jar : wljars) {
        jars.add("WEBLOGIC_HOME/beehive/weblogic-beehive/" + jar);
      }
    }
    return jars;
  }
  
  @Override
  protected void addPluginAptProxy(IJavaProject jproj) throws CoreException
  {
    // Delegates to the controls install code so upgraded and newly installed projects get the same
    // processor entry.
    ControlsFeatureInstallDelegate.addControlsAptProxy(jproj);
  }
}
