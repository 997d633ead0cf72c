/*
 * Decides whether a WebLogic domain's control libraries need upgrading by reading the domain's
 * config/config.xml. check gathers the trimmed names of every library element and reads the
 * optional domain-version element. It then asks findit whether all four expected control library
 * references are present. If any is absent, it reports UPGRADE_AVAILABLE, but only when the
 * version is missing or exactly 10.0.0.0. A domain without config.xml never needs an upgrade.
 */
package com.bea.workshop.controls.core.upgrade.domain;

import com.bea.workshop.common.util.DomUtil;
import com.bea.workshop.wls.core.WebLogicServerInstall;
import com.bea.workshop.wls.core.upgrade.IDomainUpgradeCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This <code>IDomainUpgradeCondition</code> determines whether control libraries
 * within a domain should be upgraded. The result will be:</br>
 * 1.Condition is met = <code>IDomainUpgradeCondition.Result.UPGRADE_AVAILABLE</code></br>
 * 2.Condition is not met = 
 * <code>IDomainUpgradeCondition.Result.NO_UPGRADE_NEEDED</code>
 */
public class DomainUpgradeControlLibCondition
   implements IDomainUpgradeCondition
{
   private static final String CONFIG_XML_PATH = "config/config.xml"; //$NON-NLS-N$
   
   private static final String LIBRARY_TAG = "library";
   private static final String LIBRARY_NAME_TAG = "name";
   
   /**
    * All four references must appear for the domain to count as already upgraded. Each is matched
    * as an exact string against a trimmed library name.
    */
   private static final String[] CONTROL_LIBS_102 = {
       "weblogic-controls-10.0#10.0@10.2",
       "weblogic-controls-10.0-war#10.0@10.2",
       "beehive-controls-1.0.1-10.0#1.0@1.0.2.2", 
       "beehive-controls-1.0.1-10.0-war#1.0@1.0.2.2"};
   
   private static final String EL_DOMAIN_VERSION = "domain-version";
   private static final String EXPECTED_WLS_VERSION = "10.0.0.0";
   
   public DomainUpgradeControlLibCondition() {};
       
   public Result check( WebLogicServerInstall wls, File domain)
   {
      // The relative path is resolved under the given domain directory.
      File configXMLFile = new  File( domain, CONFIG_XML_PATH);
      String version = null;
      if(configXMLFile.exists()) {
      Iterable<Element> elements = DomUtil.elements( DomUtil.root( 
                              configXMLFile), LIBRARY_TAG);
      List<String> libnames = getAllLibRefsFromConfigXml( elements);
      
         Element el = DomUtil.element( 
                         DomUtil.root( configXMLFile), EL_DOMAIN_VERSION);
         if( el != null) {
            version = DomUtil.text( el);
            version = (version == null)? null : version.trim();
            if( version !=null && 
                version.equals( EXPECTED_WLS_VERSION) && 
                 !findit( libnames)) {
               return Result.UPGRADE_AVAILABLE;
            }
         }
         else {
            // Without a version element, the libraries alone decide the result.
            if ( !findit( libnames)) {
               return Result.UPGRADE_AVAILABLE;
            }
         }
      }
	    
      return Result.NO_UPGRADE_NEEDED;
   }   
   /**
    * @param elements the library elements of the config.xml
    * @return a list of the library names in the config.xml
    */
   private List<String> getAllLibRefsFromConfigXml(
             Iterable<Element> elements) {
      List<String> libnames = new ArrayList<String>(10);
     
      //iterate over the library refs
      Iterator<Element> itel = elements.iterator();
      String libname;

      while( itel.hasNext()) {
    	  libname 
                = DomUtil.text( DomUtil.element( itel.next(), 
                                                 LIBRARY_NAME_TAG));
    	  // Trimming lets whitespace around the name text in config.xml still match the entries in
    	  // CONTROL_LIBS_102.
    	  libnames.add( libname.trim());
      }
      return libnames;
   }
   
   /**
    * Returns true only if every entry of CONTROL_LIBS_102 is listed. One missing entry, or an
    * empty list, returns false. Extra or duplicate names do not affect the result.
    */
   private boolean findit( List<String> libnames) {
      for ( String ctllib : CONTROL_LIBS_102) {
         if( !(libnames.contains( ctllib))) {
            return false;
         }
      }
      return true;
   }
}
