/*
 * Copies one property's value from a product file in an older installation into the same file in
 * the newer one. main checks the arguments and reads the debug flag from TIBCO_POSTINSTALL_DEBUG.
 * It then goes on only when the ISMP 5.x TIBCO_HOME found in the legacy registry matches the
 * current home. The first two registered install locations for the product serve as target and
 * source, and migrateProperty reads the value from the source through getValue. It then hands that
 * value to TIBCOASCIIFileUpdate.doCustomActions, which applies the action to the target.
 */
package com.tibco.postinstall.util;

import com.tibco.installer.util.TIBCOLegacyInstallRegistry;
import com.tibco.installer.util.TIBCOLegacySOB;

import java.io.File;

/**
 * Used by ISMP postinstallation actions to migrate properties from a previous product TRA file to the current one.
 */
public class TIBCOMigrateProductTra {
	private static boolean debug = false;
	
    public static void main(String[] args) {
		if(args.length < 6) {
			usage();
			System.exit(1);
		}
		
		debug = false;
		String debugStr = System.getenv("TIBCO_POSTINSTALL_DEBUG");
		
		if(debugStr != null && debugStr.equalsIgnoreCase("true")) {
			debug = true;
		}
		
		String currentTibcoHome = args[0];
		String prodAcronym  = args[1];
		String propName  = args[2];
		String action  = args[3];
		String file  = args[4];
		String sep  = args[5];
		
		String searchLine = "";
		
		// Only actions that add or set a value pass; remove and delete are rejected here.
		if (!action.equals("append") && !action.equals("prepend") && !action.equals("set") && !action.equals("setAfter")
		        && !action.equals("setBefore")) {
			usage();
			System.exit(1);
		}
		
		if(action.equals("setAfter") || action.equals("setBefore")) {
			// For setAfter and setBefore exactly seven arguments are needed, the seventh being the
			// search line.
			if(args.length != 7) {
				usage();
				System.exit(1);
			}
			searchLine = args[6];
		}
		
		try {
			String tibco5xHome = getISMP5xTibcoHome();
			
			if(currentTibcoHome == null) {
				System.err.println("ERROR: TIBCOMigrateProductTra: TIBCO_HOME value passed is NULL.");
				usage();
				return;
			}
			
			if(tibco5xHome == null) {
				if(debug) {
					System.out.println("TIBCOMigrateProductTra: ISMP 5.x based TIBCO_HOME does not exist. Migration for " + prodAcronym + " " + propName + " will not be performed.");
				}
				return;
			}
			
			currentTibcoHome = com.tibco.installer.util.TIBCOUtil.normalizePath(currentTibcoHome);
			tibco5xHome = com.tibco.installer.util.TIBCOUtil.normalizePath(getISMP5xTibcoHome());
			
			if(debug) {
				System.out.println("TIBCOMigrateProductTra: Current TIBCO_HOME=" + currentTibcoHome + " ISMP 5.x based TIBCO_HOME=" + tibco5xHome);
			}
			
			String currHome = currentTibcoHome;
			String prevHome = tibco5xHome;
			
			// With a backslash separator the homes are compared without regard to case, using
			// lowercased copies so that messages still show the paths as given.
			if (File.separatorChar == '\\') {
				currHome = currentTibcoHome.toLowerCase();
				prevHome = tibco5xHome.toLowerCase();
			}
			
			if(!currHome.equals(prevHome)) {
				System.err.println("TIBCOMigrateProductTra: Migration for " + prodAcronym + " " + propName + " will not be performed as current TIBCO_HOME " + currentTibcoHome + " is different from ISMP based 5.x TIBCO_HOME " + tibco5xHome);
				return;
			}
			
			TIBCOLegacyInstallRegistry.loadRegistry();
			
			TIBCOLegacySOB[] sobs = TIBCOLegacyInstallRegistry.getLegacySOBs(prodAcronym);
			
			// At least two entries are needed: the code treats entry 0 as the destination and
			// entry 1 as the source.
			if(sobs != null && sobs.length > 1) {
				// A leading separator is added so the relative path joins the install location
				// cleanly, e.g. "bin/x.tra" becomes "/bin/x.tra".
				if(!file.startsWith("\\") && !file.startsWith("/")) {
					file = File.separator + file;
				}
				
				String migrateTo = com.tibco.installer.util.TIBCOUtil.normalizePath(sobs[0].getInstallLocation() + file);
				String migrateFrom = com.tibco.installer.util.TIBCOUtil.normalizePath(sobs[1].getInstallLocation() + file);
				
				if(debug) {
					System.out.println("TIBCOMigrateProductTra: prodAcronym=" + prodAcronym + " propName=" + propName + " action=" + action + " migrateFrom=" + migrateFrom + " migrateTo=" + migrateTo + " searchLine=" + searchLine);
				}
				
				migrateProperty(propName, action, migrateFrom, migrateTo, sep, searchLine, true);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    private static void usage() {
		System.err.println("Usage: TIBCOMigrateProductTra Current_TIBCO_HOME productAcronym propertyName action file separatorChar");
		System.err.println("\taction is one of append, prepend, set, setAfter, setBefore");
		System.err.println("\tseparator for example is : on Unix and ; on Windows");
		System.err.println("\tsearchLine applies only to setAfter or setBefore");
	}
	
	/**
	 * @return the TIBCO_HOME of an ISMP 5.x based installation, or null if none is registered
	 */
    public static String getISMP5xTibcoHome() {
		String ismp5xTibcoHome = null;
		try {
			TIBCOLegacyInstallRegistry.loadRegistry();
			
			// The first TRA inventory entry whose vendor website holds the "--TIBCOInstaller"
			// marker supplies the home, which is read from its description field.
			TIBCOLegacySOB[] traSOB = TIBCOLegacyInstallRegistry.getLegacySOBs("TRA_tibcoinventory");
			
			if(traSOB != null) {
				for(int i = 0; i < traSOB.length; i++) {
					String vendorWebsite = traSOB[i].getVendorWebsite();
					if(vendorWebsite != null && vendorWebsite.indexOf("--TIBCOInstaller") != -1) {
						ismp5xTibcoHome = traSOB[i].getDescription();
						break;
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return ismp5xTibcoHome;
	}
	
	/**
	 * @param pname
	 * @param action
	 * @param fromfile
	 * @param tofile
	 * @param separator
	 * @param searchline
	 * @param ignoreComments
	 * @return true or false based upon file read
	 */
    public static boolean migrateProperty(String pname, String action, String fromfile, String tofile, String separator, String searchline, boolean ignoreComments) {
		try {
			String[] fromL = TIBCOUtil.readFile(fromfile);
			
			String fromvalue = null;
			
			for (int i = 0; fromL != null && i < fromL.length; i++) {
				String ln = fromL[i];
				
				int idx = ln.indexOf(pname);
				
				if (idx != -1) {
					// This is the same line filter as in updatePropertyFile. A line passes if the
					// name is at column zero or the trimmed line starts with it. A line that
					// starts with #, ; or rem passes only when ignoreComments is false.
					if (idx == 0 || ((ln.trim().startsWith("#") || ln.trim().startsWith(";")
					        || ln.trim().startsWith(pname) || ln.trim().toLowerCase().startsWith("rem"))
					        && !(ignoreComments && (ln.trim().startsWith("#") || ln.trim().startsWith(";") || ln.trim().toLowerCase().startsWith("rem"))))) {
						// line may hold the property
					} else {
						continue;
					}
					
					if (ln.trim().length() == 0) {
						continue;
					}
					
					if (!TIBCOASCIIFileUpdate.isStringHasValidProperty(ln, pname)) {
						continue;
					}
					
					// The scan stops at the first line that yields a value; a line whose value
					// index is -1 leaves fromvalue null and the scan goes on.
					if((fromvalue = getValue(pname, ln)) != null) {
						break;
					}
				}
			}
			
			if(fromvalue != null) {
				
				if (debug) {
					System.out.println("TIBCOMigrateProductTra: " + action + 
					        " propName=" + pname + " from "+fromfile+" to "+tofile+" sep=" + separator);
				}
				
				// Placeholders become the current separator, e.g. "a%PSP%b" with ":" gives "a:b".
				fromvalue = fromvalue.replaceAll("%PSP%", separator);
				
				// The target path goes through the comma and wildcard handling of doCustomActions,
				// and append or prepend split the value on the separator.
				TIBCOASCIIFileUpdate.doCustomActions(tofile, pname, fromvalue, action, separator, searchline);
				
				return true;
			}
			else {
				if (debug) {
					System.out.println("TIBCOMigrateProductTra: propName=" + pname + " or it's value does not exist in " + fromfile);
				}
				return false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * @param pname
	 * @param line
	 * @return value of the "pname" property from a given "line"
	 */
    private static String getValue(String pname, String line) {
		// getValueIndex tries '=', then ':' (refused when a word stands before the colon), then a
		// space, and skips spaces after the separator. For "tibco.env.PATH = a:b" the index lands
		// on 'a', so the value is "a:b".
		int idx = TIBCOASCIIFileUpdate.getValueIndex(pname, line);
		
		if(idx == -1) {
			return null;
		}
		
		return line.substring(idx);
	}
}
