package com.zalvevo.park.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the log tags whose lines the debug log screen (LogFragment) shows. Classes register
 * their tag once; GetLogs reads the device log for those tags only.
 */
public final class QLog {
    private static final String TAG = "QLog";

    /**
     * A LinkedHashSet keeps tags in registration order and drops duplicates, so a tag registered
     * twice adds only one filter. Every access locks on this set, because classes may register
     * from any thread.
     */
    private static final Set<String> sTags = new LinkedHashSet<>();

    private QLog() {
    }

    /**
     * Adds the tag to those GetLogs reports and gives it back, so a class can register it where it
     * declares it.
     */
    public static String RegisterLogger(String tag) {
        synchronized (sTags) {
            sTags.add(tag);
        }
        return tag;
    }

    /**
     * The app's recent log lines of the registered tags, one per line, read from the device log
     * without clearing it. Empty when no tag is registered or the log cannot be read.
     */
    public static String GetLogs() {
        List<String> command = new ArrayList<>();
        command.add("logcat");
        // With -d, logcat dumps the buffer and exits instead of following it, so readLine reaches
        // end of stream and the loop ends.
        command.add("-d");
        command.add("-v");
        command.add("time");
        synchronized (sTags) {
            // Returns before any process starts, since with no tag only the silencing filter would
            // remain.
            if (sTags.isEmpty()) {
                return "";
            }
            for (String tag : sTags) {
                command.add(tag + ":V");
            }
        }
        // Silences every tag not listed, so only the registered tags pass, each at verbose level.
        command.add("*:S");

        StringBuilder logs = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    logs.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not read the log: " + e);
            return "";
        } finally {
            if (process != null) {
                // Runs on success and on failure, so logcat does not outlive the call.
                process.destroy();
            }
        }
        return logs.toString();
    }
}
