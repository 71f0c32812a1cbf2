/*
 * Stand-in for the installer's library, which is not part of the postinstall utility: one software
 * object registered by the legacy (ISMP 5.x) installer, as read by TIBCOLegacyInstallRegistry from a
 * line of vpd.properties. It holds only what the postinstall utility calls and what the registry needs
 * to match and order entries.
 */
package com.tibco.installer.util;

public class TIBCOLegacySOB {

    String uid;
    int[] version; // major, minor, revision, subrevision
    private String description;
    private String vendorWebsite;
    private String installLocation;

    TIBCOLegacySOB(String uid, int[] version, String description, String vendorWebsite, String installLocation) {
        this.uid = uid;
        this.version = version;
        this.description = description;
        this.vendorWebsite = vendorWebsite;
        this.installLocation = installLocation;
    }

    public String getDescription() { return description; }
    public String getVendorWebsite() { return vendorWebsite; }
    public String getInstallLocation() { return installLocation; }
}
