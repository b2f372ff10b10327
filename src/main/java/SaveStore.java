/*
 * Wraps one MIDP record store opened by name, using record 1 as its only data record. Every
 * exception is swallowed: if opening fails, store stays null, loadRecord returns null or a blank
 * buffer, and saveRecord and close have no effect.
 */
import javax.microedition.rms.RecordStore;

public class SaveStore {

    SaveStore(String name, int size) {
        recordSize = size;
        try {
            store = RecordStore.openRecordStore(name, true);
        }catch(Exception exception) {}
    }

    public byte[] loadRecord(boolean flag) {
        byte abyte0[] = null;
        try {
            abyte0 = store.getRecord(1);
        }catch(Exception exception) {}
        // With flag set and nothing readable, returns a zero-filled buffer of recordSize bytes and
        // adds it, which becomes record 1 in an empty store.
        if(abyte0 == null && flag) {
            abyte0 = new byte[recordSize];
            for(int i = 0; i < recordSize; i++)
                abyte0[i] = 0;

            if(store != null)
                try {
                    store.addRecord(abyte0, 0, recordSize);
                }catch(Exception exception1) {}
        }
        return abyte0;
    }

    public void saveRecord(byte abyte0[]) {
        try {
            store.setRecord(1, abyte0, 0, abyte0.length);
        }catch(Exception exception) {}
    }

    public void close() {
        try {
            store.closeRecordStore();
        }catch(Exception exception) {}
    }

    private RecordStore store;
    private int recordSize;
}
