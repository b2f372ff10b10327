/*
 * Turns the Course-Names and Course-Paths application properties into lists of course names and
 * files, and loads one course resource into an in-memory table of 42 byte records. openCourse
 * reads a 130-byte header record first, then 41 more records whose lengths come from a big-endian
 * 16-bit size table inside that header, so the header must be in place before any size lookup.
 * Callers fetch records by 1-based id with getRecord and drop the table with close, after which
 * getRecord throws.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class CourseLoader {
    /**
     * Returns null when the property is absent; otherwise, for example, "Red_Hill, Lakes" becomes
     * "Red Hill" and "Lakes".
     */
    public static String[] getCourseNames() {
        String s = MyApplet.instance.getAppProperty("Course-Names");
        if(s == null)
            return null;
        String as[] = split(s, ',');
        for(int i = 0; i < as.length; i++) {
            as[i] = as[i].trim();
            as[i] = as[i].replace('_', ' ');
        }
        return as;
    }

    /**
     * Entries are not trimmed, so "a,b" yields "/course_a.cmb" and "/course_b.cmb", but "a, b"
     * yields "/course_ b.cmb".
     */
    public static String[] getCoursePaths() {
        String s = MyApplet.instance.getAppProperty("Course-Paths");
        if(s == null)
            return null;
        String as[] = split(s, ',');
        for(int i = 0; i < as.length; i++)
            as[i] = "/course_" + as[i] + ".cmb";
        return as;
    }

    /**
     * Strips the leading slash, e.g. "/course_a.cmb" becomes "course_a.cmb", which is the form
     * openCourse prefixes with "/" again.
     */
    public static String[] getCourseFiles() {
        String as[] = getCoursePaths();
        for(int i = 0; i < as.length; i++)
            as[i] = baseName(as[i]);
        return as;
    }

    public static CourseLoader openCourse(String courseFile, boolean record) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
        CourseLoader courseLoader = new CourseLoader();
        InputStream inputstream = courseLoader.getClass().getResourceAsStream("/" + courseFile);
        if(inputstream == null)
            throw new RecordStoreNotFoundException();
        DataInputStream datainputstream = new DataInputStream(inputstream);
        try {
            // The first 130-byte record holds the size table for the following records
            int j = courseLoader.readRecord(0, datainputstream, 130);
            // j is the next free slot in records and k the next size-table entry; every loop below
            // reads records the same way, and 8+7+1+7+18 gives 41 records after the header,
            // filling all 42 slots.
            int k = 0;
            while(k < 8) {
                j = courseLoader.readRecord(j, datainputstream, courseLoader.readRecordSize(k));
                k++;
            }
            for(int l = 0; l < 7; l++) {
                j = courseLoader.readRecord(j, datainputstream, courseLoader.readRecordSize(k));
                k++;
            }
            j = courseLoader.readRecord(j, datainputstream, courseLoader.readRecordSize(k));
            k++;
            for(int i1 = 0; i1 < 7; i1++) {
                j = courseLoader.readRecord(j, datainputstream, courseLoader.readRecordSize(k));
                k++;
            }
            for(int j1 = 0; j1 < 18; j1++) {
                j = courseLoader.readRecord(j, datainputstream, courseLoader.readRecordSize(k));
                k++;
            }
        }catch(IOException ioexception) {
            throw new RecordStoreException(ioexception.getMessage());
        }
        try {
            datainputstream.close();
        }catch(IOException ioexception1) {
            throw new RecordStoreException(ioexception1.getMessage());
        }
        return courseLoader;
    }

    public static String baseName(String s) {
        int i = s.lastIndexOf('/');
        if(i >= 0)
            return s.substring(i + 1);
        else
            return s;
    }

    public void close() throws RecordStoreNotOpenException, RecordStoreException {
        if(records == null)
            throw new RecordStoreNotOpenException();
        records = null;
        System.gc();
    }

    public byte[] getRecord(int i) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        if(records == null)
            throw new RecordStoreNotOpenException();
        // Ids run from 1 to 42 and map to records[0] through records[41], so id 1 is the header.
        if(i < 1 || i > records.length)
            throw new InvalidRecordIDException();
        else
            return records[i - 1];
    }

    // Reads a big-endian 16-bit record size from the header table at offset 48
    private int readRecordSize(int i) {
        byte abyte0[] = records[0];
        // Entry k sits at bytes 48+2k and 49+2k; the last one read, k = 40, uses bytes 128 and
        // 129, the end of the 130-byte header. Bytes 0x01 0x2C give 300.
        int j = 48 + i * 2;
        return ((abyte0[j++] & 0xff) << 8) + (abyte0[j++] & 0xff);
    }

    private static String[] split(String s, char c) {
        // Counts separators to size the array, then cuts between them; empty fields are kept, so
        // "a,,b" gives three entries, and a string with no separator gives one.
        int i = 1;
        for(int j = 0; s.indexOf(c, j) >= 0; i++)
            j = s.indexOf(c, j) + 1;

        String as[] = new String[i];
        int k = 0;
        for(int l = 0; l < as.length - 1; l++) {
            int i1 = s.indexOf(c, k);
            as[l] = s.substring(k, i1);
            k = i1 + 1;
        }

        as[as.length - 1] = s.substring(k);
        return as;
    }

    private int readRecord(int i, DataInputStream datainputstream, int j) throws IOException {
        records[i] = new byte[j];
        datainputstream.readFully(records[i]);
        return i + 1;
    }

    public static void preload(String s) throws RecordStoreException, RecordStoreNotFoundException {
    }

    private byte records[][] = new byte[42][];
}
