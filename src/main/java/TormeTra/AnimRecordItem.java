/*
 * Contract for items written to a data stream, read back from a random-access file, and tagged
 * with a record ID.
 */
package TormeTra;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public interface AnimRecordItem {

    public void write(DataOutputStream outRec) throws IOException;
    public void read(RandomAccessFile inRec) throws IOException;
    public int getRecordID();
}
