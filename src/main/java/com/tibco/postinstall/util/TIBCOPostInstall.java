/*
 * Supplies fixed version, build-date, company and component strings through static getters, and
 * main prints them as a two-line banner.
 */
package com.tibco.postinstall.util;

public class TIBCOPostInstall {
    
    public final static String version = "1.0.0.009";
    public final static String buildDate = "February-9-2012 08:51 AM";

    private static String company = "TIBCO Software Inc.";
    private static String component = "TIBCO PostInstall Utility";

    public TIBCOPostInstall() { }

    /**
     * Returns information about this program
     *
     *
     */
    public static String getVersionInfo() {
        // The first line joins component, version and build date; the company follows on its own
        // line after a newline.
        String s = component + " " + version + " built on " +
            buildDate;
        s += "\n"+company;

        return s;
    }

    public static String getVersion() { return version; }
    public static String getBuildDate() { return buildDate; }
    public static String getCompany() { return company; }
    public static String getComponent() { return component; }

    public static void main(String[] args) {
        // Any command-line arguments are ignored.
        System.out.println(getVersionInfo());
    }
}
