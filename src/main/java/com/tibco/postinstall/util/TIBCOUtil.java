package com.tibco.postinstall.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class TIBCOUtil {

    /**
     * Update the filepath file. The lines in updatelines will be added
     * from the line whose index is start
     *
     * @return  0: nothing to be written or writing failed
     *          x: number of lines written
     */
    public static int updateToFile(String filepath, String[] updatelines, int start) {
        if (updatelines == null || updatelines.length == 0) {
            return 0;
        }

        Vector v = new Vector();
        String[] oldlines = readFile(filepath);
        // A missing or empty file gives null and is treated as empty, so the update creates a new
        // file; one that holds data but cannot be read is left as it is.
        if (oldlines == null && new File(filepath).length() > 0) {
            return 0;
        }
        for (int i = 0; oldlines != null && i < oldlines.length; i++ ) {
            v.addElement(oldlines[i]);
        }

        /**
         * Overwrite certain lines as instructed.
         */
        int j = start;
        for (int i = 0; i < updatelines.length; i++ ) {
            // Lines from start onward are replaced in place; any past the old end are appended, so
            // start beyond the size just appends after the last line.
            if (j < v.size()) {
                v.setElementAt(updatelines[i], j);
            } else {
                v.addElement(updatelines[i]);
            }
            j++;
        } 

        String[] copylines = new String[v.size()];
        v.copyInto(copylines);

        // The whole file is rewritten, so every line ends with the platform line separator
        // afterwards.
        int ret = writeToFile(filepath, copylines);

        if (ret == 0) {
            return ret;
        }

        // Reports updated lines, not total lines written.
        return updatelines.length;
    }

    /**
     * Read a file.
     */
    public static String[] readFile(String filepath) {
        return readFile(filepath, "UTF8");
    }
    public static String[] readFile(String filepath, String enc) {
      
        String[] ret = null;
        Vector v = new Vector();
        FileInputStream fis = null;

        try
        {

            // open the file for reading
            fis = new FileInputStream(filepath);
            InputStreamReader isr = new InputStreamReader(fis, enc);
            BufferedReader in = new BufferedReader(isr);
            String line;

            // for each line in the file
            while ( (line = in.readLine()) != null)
            {
                v.addElement(line);
            }

            // close the file
            in.close();

            // An empty file yields null, the same as a read failure.
            if (v.size() > 0) {
                ret = new String[v.size()];
                v.copyInto(ret);
            }
        }
        // catch any errors
        catch (Exception e)
        { 
            e.printStackTrace();
            // Callers cannot tell a failed read from an empty file; both give null.
            return null;
        }
        finally
        {
            // close the file also when reading failed
            try { if (fis != null) fis.close(); } catch (Exception e) { e.printStackTrace(); }
        }

        return  ret;
    }

    /**
     * Append the lines to file.
     * @return 0: nothing appended or appending to the file failed
     *         >0: number of lines appended
     */
    public static int appendFile(String filepath, String[] lines) {
        return appendFile(filepath, lines, "UTF8");
    }
    public static int appendFile(String filepath, String[] lines, String enc) {
        return writeToFile(filepath, lines, true, enc);
    }


    /**
     * Write the lines to file.
     * @return 0: nothing written or writing to the file failed
     *         >0: number of lines written
     */
    public static int writeToFile(String filepath, String[] lines) {
        return writeToFile(filepath, lines, false);
    }
    public static int writeToFile(String filepath, String[] lines, boolean appendFlag) {
        return writeToFile(filepath, lines, appendFlag, "UTF8");
    }
    public static int writeToFile(String filepath, String[] lines, boolean appendFlag, String enc) {
        FileOutputStream fos = null;
        BufferedWriter out = null;

        try {
            if (lines == null || lines.length == 0) {
                return 0;
            }

            String[] linesPresent = null;
            // Append is done by reading the existing lines first and rewriting the whole file,
            // because the stream below is opened without append mode and truncates it.
            if (appendFlag && new File(filepath).exists()) {
                // Existing content is reread in enc, the encoding it is written back in; an empty
                // file leaves nothing to preserve, and one that cannot be read is not overwritten.
                linesPresent = readFile(filepath, enc);
                if (linesPresent == null && new File(filepath).length() > 0) {
                    return 0;
                }
            }

            // write out lines to the file
            // Create file 
            fos = new FileOutputStream(filepath);
            OutputStreamWriter osw = new OutputStreamWriter(fos, enc);
            out = new BufferedWriter(osw);
            
            if (appendFlag) {
                for (int i = 0; linesPresent != null && i < linesPresent.length; i++) {
                    out.write(linesPresent[i]);
                    out.newLine();
                }
            }

            for (int i = 0; lines != null && i < lines.length; i++) {
                out.write(lines[i]);
                out.newLine();
            }
            
            // close the file
            out.close();

        } catch (Exception e) { 
            e.printStackTrace();
            return 0;
        } finally {
            // close the file also when writing failed, flushing what is still buffered
            try { if (out != null) out.close(); else if (fos != null) fos.close(); } catch (Exception e) { e.printStackTrace(); }
        }

        // Returns the count of new lines only, not including lines rewritten from an append.
        return lines.length;
    }

    public static String replaceAll(String s, String p, String q) {
        // Any null argument gives null rather than an exception.
        if (s == null || p == null || q == null) {
            return null;
        }

        String t = s.substring(0);
        // an empty pattern would match forever
        if (p.length() == 0) {
            return t;
        }
        int j = 0;
        int i;  
        // Scanning resumes after the inserted replacement, so text inside q is never re-matched;
        // for s="aa", p="a", q="aa" the result is "aaaa" and the loop ends.
        while ((i = t.indexOf(p, j)) != -1) {
            t = t.substring(0, i) + q + t.substring(i+p.length());
            j = i + q.length();
        }
        return t;
    }

}
