/*
 * Stand-in for the installer's library, which is not part of the postinstall utility: reads the legacy
 * (ISMP 5.x) install registry, the file vpd.properties, from the folder named by WINDIR on Windows and
 * from the user's home directory (System property user.home) elsewhere. Each line other than a blank
 * one or a # comment holds one software object, its fields separated by |:
 * uid|major|minor|revision|subrevision|build|instance=name|display name|description|vendor|vendor website|version text|install location
 * Further fields are ignored, and a line with fewer than 13 fields is skipped.
 */
package com.tibco.installer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class TIBCOLegacyInstallRegistry {

    private static Vector sobs = new Vector();

    /**
     * Loads the registry anew; a missing vpd.properties leaves it empty.
     */
    public static void loadRegistry() throws IOException {
        sobs = new Vector();
        String dir = File.separatorChar == '\\' ? System.getenv("WINDIR") : System.getProperty("user.home");
        File vpd = new File(dir, "vpd.properties");
        if (!vpd.isFile()) {
            return;
        }

        BufferedReader in = new BufferedReader(new FileReader(vpd));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f.length < 13) {
                    continue;
                }
                int[] version = new int[4];
                for (int i = 0; i < 4; i++) {
                    version[i] = Integer.parseInt(f[i + 1].trim());
                }
                sobs.addElement(new TIBCOLegacySOB(f[0], version, f[8], f[10], f[12]));
            }
        } finally {
            in.close();
        }
    }

    /**
     * @return the loaded software objects whose uid is uid, newest version first, or null if there is none
     */
    public static TIBCOLegacySOB[] getLegacySOBs(String uid) {
        Vector found = new Vector();
        for (int i = 0; i < sobs.size(); i++) {
            TIBCOLegacySOB sob = (TIBCOLegacySOB) sobs.elementAt(i);
            if (!sob.uid.equals(uid)) {
                continue;
            }
            // insert before the first entry that is older, so equal versions keep the file's order
            int j = 0;
            while (j < found.size() && !isNewer(sob, (TIBCOLegacySOB) found.elementAt(j))) {
                j++;
            }
            found.insertElementAt(sob, j);
        }

        if (found.size() == 0) {
            return null;
        }
        TIBCOLegacySOB[] ret = new TIBCOLegacySOB[found.size()];
        found.copyInto(ret);
        return ret;
    }

    private static boolean isNewer(TIBCOLegacySOB a, TIBCOLegacySOB b) {
        for (int i = 0; i < a.version.length; i++) {
            if (a.version[i] != b.version[i]) {
                return a.version[i] > b.version[i];
            }
        }
        return false;
    }
}
