/*
 * Exercises TIBCOASCIIFileUpdate.main through its argument array: a comma-separated file list that
 * may hold wildcards, a property name, a value, an action and a path separator, plus an anchor
 * text for setBefore and setAfter. Each test writes its input files under a TemporaryFolder and
 * checks the edited lines with TIBCOUtil.readFile.
 */
package com.tibco.postinstall.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TIBCOASCIIFileUpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wildcardsWithFolderEditMatchingFilesInThatFolder() throws Exception {
        File conf = tmp.newFolder("conf");
        String[] files = { "wcmain.tra", "wcbw.cfg", "wcother.txt" };
        for (int i = 0; i < files.length; i++) {
            TIBCOUtil.writeToFile(new File(conf, files[i]).getPath(), new String[] { "heap 256M" });
        }

        String dir = conf.getPath() + File.separator;
        // The patterns wcbw* and *.tra match wcmain.tra and wcbw.cfg but not wcother.txt, which
        // must keep heap 256M.
        TIBCOASCIIFileUpdate.main(new String[] { dir + "wcbw*," + dir + "*.tra", "heap", "512M", "set", ":" });

        assertArrayEquals(new String[] { "heap 512M" }, TIBCOUtil.readFile(new File(conf, "wcmain.tra").getPath()));
        assertArrayEquals(new String[] { "heap 512M" }, TIBCOUtil.readFile(new File(conf, "wcbw.cfg").getPath()));
        assertArrayEquals(new String[] { "heap 256M" }, TIBCOUtil.readFile(new File(conf, "wcother.txt").getPath()));
        // Same-named files must not appear in the working directory, so the wildcard matches are
        // opened inside conf.
        assertFalse(new File("wcmain.tra").exists());
        assertFalse(new File("wcbw.cfg").exists());
    }

    @Test
    public void actionsFollowTheirRules() throws Exception {
        String f = tmp.newFile("rules.tra").getPath();
        TIBCOUtil.writeToFile(f, new String[] {
            "# p.commented old", "p.set=old", "p.list /opt/a:/opt/b:/opt/ab", "p.rm 1", "anchor line" });

        run(f, "p.set", "new", "set");
        run(f, "p.new", "v", "set");
        run(f, "p.list", "/opt/b:/opt/c", "append");
        run(f, "p.list", "/opt/x:/opt/a:/opt/y", "prepend");
        run(f, "p.list", "/opt/b", "delete");
        run(f, "p.rm", "", "remove");
        run(f, "p.gone", "", "remove");
        // setBefore and setAfter take a sixth argument, the anchor text; for p.end no line matches
        // it, and p.end 3 is then expected after p.new v.
        TIBCOASCIIFileUpdate.main(new String[] { f, "p.before", "1", "setBefore", ":", "anchor" });
        TIBCOASCIIFileUpdate.main(new String[] { f, "p.after", "2", "setAfter", ":", "anchor" });
        TIBCOASCIIFileUpdate.main(new String[] { f, "p.end", "3", "setAfter", ":", "no such line" });
        run(f, "p.commented", "new", "set");

        // Traced list: append of /opt/b:/opt/c adds only /opt/c, prepend puts /opt/x and /opt/y
        // first while /opt/a stays where it was, and delete drops /opt/b. Removing p.rm leaves an
        // empty line, and the commented line stays while p.commented new goes at the end.
        assertArrayEquals(new String[] {
            "# p.commented old",
            "p.set=new",
            "p.list /opt/x:/opt/y:/opt/a:/opt/ab:/opt/c",
            "",
            "p.before 1",
            "anchor line",
            "p.after 2",
            "p.new v",
            "p.end 3",
            "p.commented new" }, TIBCOUtil.readFile(f));
    }

    /**
     * Passes ":" as the separator for actions that need no anchor.
     */
    private static void run(String file, String name, String value, String action) {
        TIBCOASCIIFileUpdate.main(new String[] { file, name, value, action, ":" });
    }
}
