/*
 * Captures standard output while TIBCOPostInstall.main runs with no arguments and checks its first
 * two lines, the version banner and the vendor line.
 */
package com.tibco.postinstall.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TIBCOPostInstallTest {

    @Test
    public void mainPrintsVersionInformation() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TIBCOPostInstall.main(new String[0]);
        } finally {
            // Restored in finally so a failing main does not leave System.out redirected for later
            // tests.
            System.setOut(out);
        }
        // Splitting on \r?\n lets Windows line ends match as well.
        String[] lines = buf.toString().split("\\r?\\n");
        assertEquals("TIBCO PostInstall Utility 1.0.0.009 built on February-9-2012 08:51 AM", lines[0]);
        assertEquals("TIBCO Software Inc.", lines[1]);
    }
}
