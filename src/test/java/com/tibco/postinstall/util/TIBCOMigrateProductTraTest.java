/*
 * Checks TIBCOMigrateProductTra.main, given a TIBCO home, a product uid, a property, an action, a
 * relative .tra path and a separator, against installations listed in a vpd.properties file. setUp
 * points user.home at the temporary folder, where the registry loader looks for vpd.properties off
 * Windows, and tearDown restores it. The registry holds the product at 5.7, 5.10 and 5.8 plus a
 * TRA entry whose description field is the home.
 */
package com.tibco.postinstall.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TIBCOMigrateProductTraTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String userHome;
    private String home;
    private String file58;
    private String file510;

    @Before
    public void setUp() throws Exception {
        userHome = System.getProperty("user.home");
        // Changed before the registry file is written so the loader reads it from tmp; the old
        // value is kept in userHome for tearDown.
        System.setProperty("user.home", tmp.getRoot().getPath());
        home = tmp.newFolder("home").getPath();
        String rel = "bin" + File.separator + "prd.tra";
        // 5.10 has a trailing slash and sorts above 5.8 only when versions are compared as
        // numbers, so it is the install expected to receive the value.
        String[] locations = { home + "/prd/5.7", home + "/prd/5.10/", home + "/prd/5.8" };
        for (int i = 0; i < locations.length; i++) {
            new File(locations[i], "bin").mkdirs();
        }
        file510 = new File(locations[1], rel).getPath();
        file58 = new File(locations[2], rel).getPath();
        TIBCOUtil.writeToFile(new File(locations[0], rel).getPath(), new String[] { "tibco.env.CP /opt/old" });
        TIBCOUtil.writeToFile(file510, new String[] { "# current", "tibco.env.CP /opt/c", "other 2" });
        TIBCOUtil.writeToFile(file58, new String[] { "tibco.env.CP /opt/a%PSP%/opt/b" });
        TIBCOUtil.writeToFile(new File(tmp.getRoot(), "vpd.properties").getPath(), new String[] {
            "# legacy registry",
            "TRA_tibcoinventory|5|4|0|0|1|instance=1|TRA|" + home + "|vendor|http://x --TIBCOInstaller|5.4|" + home + "/tra/5.4",
            "prd|5|7|0|0|1|instance=1|Product|d|vendor|w|5.7|" + locations[0],
            "prd|5|10|0|0|1|instance=1|Product|d|vendor|w|5.10|" + locations[1],
            "prd|5|8|0|0|1|instance=1|Product|d|vendor|w|5.8|" + locations[2] });
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", userHome);
    }

    @Test
    public void mainMigratesPreviousValueIntoNewestInstallation() {
        TIBCOMigrateProductTra.main(new String[] { home, "prd", "tibco.env.CP", "append", "bin/prd.tra", ":" });
        // The value comes from 5.8, not 5.7: its %PSP% becomes the ":" separator and /opt/a:/opt/b
        // is appended to /opt/c, while 5.8's own file stays as written.
        assertArrayEquals(new String[] { "# current", "tibco.env.CP /opt/c:/opt/a:/opt/b", "other 2" },
                TIBCOUtil.readFile(file510));
        assertArrayEquals(new String[] { "tibco.env.CP /opt/a%PSP%/opt/b" }, TIBCOUtil.readFile(file58));
    }

    @Test
    public void mainChangesNothingForAnotherTibcoHome() {
        // A home differing from the TRA entry's description must leave the 5.10 file unchanged.
        TIBCOMigrateProductTra.main(new String[] { home + "2", "prd", "tibco.env.CP", "append", "bin/prd.tra", ":" });
        assertArrayEquals(new String[] { "# current", "tibco.env.CP /opt/c", "other 2" }, TIBCOUtil.readFile(file510));
    }
}
