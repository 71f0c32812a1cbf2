package com.tibco.postinstall.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TIBCOUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appendUpdateAndReplaceFollowTheirRules() throws Exception {
        String f = tmp.newFile("latin1.properties").getPath();
        // Non-ASCII text in ISO-8859-1 shows whether the charset argument is used when writing,
        // appending and reading.
        TIBCOUtil.writeToFile(f, new String[] { "caf\u00e9=1" }, false, "ISO-8859-1");

        assertEquals(1, TIBCOUtil.appendFile(f, new String[] { "na\u00efve=2" }, "ISO-8859-1"));
        assertArrayEquals(new String[] { "caf\u00e9=1", "na\u00efve=2" }, TIBCOUtil.readFile(f, "ISO-8859-1"));
        // a file that cannot be read back is kept, not overwritten
        assertEquals(0, TIBCOUtil.appendFile(f, new String[] { "x=3" }, "no-such-charset"));
        assertArrayEquals(new String[] { "caf\u00e9=1", "na\u00efve=2" }, TIBCOUtil.readFile(f, "ISO-8859-1"));

        String g = new File(tmp.getRoot(), "new.tra").getPath();
        assertEquals(2, TIBCOUtil.updateToFile(g, new String[] { "a", "b" }, 0));
        assertArrayEquals(new String[] { "a", "b" }, TIBCOUtil.readFile(g));
        // The last argument is the line index where writing starts: 1 replaces b and adds c,
        // returning 2.
        assertEquals(2, TIBCOUtil.updateToFile(g, new String[] { "B", "c" }, 1));
        assertArrayEquals(new String[] { "a", "B", "c" }, TIBCOUtil.readFile(g));

        // Replacement text that contains the search text is not searched again, so "aa" becomes
        // "aaaa" instead of growing without end.
        assertEquals("aaaa", TIBCOUtil.replaceAll("aa", "a", "aa"));
    }
}
