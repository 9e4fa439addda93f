/*
 * Reads the stored delay records back as one JSON array text, and deletes their file. Both methods
 * lock the singleton, so a read never overlaps a removal. The file lives in the app's private
 * files folder under FILE_NAME.
 */
package www.yiba.com.wifisdk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The connect-delay records kept in a file in the app's files folder, one JSON object a line,
 * until DelayReporter has uploaded them.
 */
public class YibaDelayStatistics {

    private static final String FILE_NAME = "yiba_delay_statistics";

    /**
     * The holder class creates the instance on first use, thread-safely, through JVM class
     * initialization.
     */
    private static class SingletonHolder {
        private static final YibaDelayStatistics INSTANCE = new YibaDelayStatistics();
    }

    private YibaDelayStatistics() {
    }

    public static YibaDelayStatistics getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Returns the stored records as a JSON array text, or "" when there are none.
     */
    public synchronized String readFromFile(Context context) {
        File file = getFile(context);
        if (!file.exists()) {
            return "";
        }
        StringBuilder records = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // Each non-blank line becomes one array element. For example, the lines {"a":1},
                // an empty line and {"b":2} give [{"a":1},{"b":2}]. Skipping blank lines keeps
                // empty elements out of the array.
                records.append(records.length() == 0 ? "[" : ",").append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the records read so far are dropped, and the caller sees the same ""
            // as when there are none.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A file with only blank lines also gives "", not "[]".
        return records.length() == 0 ? "" : records.append("]").toString();
    }

    public synchronized void remove(Context context) {
        File file = getFile(context);
        if (file.exists()) {
            // The result of delete is not checked, so a failed delete leaves the old records to be
            // read again.
            file.delete();
        }
    }
}
