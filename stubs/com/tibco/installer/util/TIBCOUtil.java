/*
 * Stand-in for the installer's library, which is not part of the postinstall utility: path helpers
 * that the postinstall utility calls.
 */
package com.tibco.installer.util;

import java.io.File;

public class TIBCOUtil {

    /**
     * Turns / and \ into the platform separator, folds a run of separators into one and drops a
     * trailing separator unless the path is only the root.
     *
     * @return the normalized path, or null for null
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }

        char sep = File.separatorChar;
        String s = path.replace('/', sep).replace('\\', sep);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == sep && sb.length() > 0 && sb.charAt(sb.length() - 1) == sep) {
                continue;
            }
            sb.append(c);
        }

        int last = sb.length() - 1;
        // "/" and a drive root such as "C:\" stay as they are
        if (last > 0 && sb.charAt(last) == sep && sb.charAt(last - 1) != ':') {
            sb.setLength(last);
        }
        return sb.toString();
    }
}
