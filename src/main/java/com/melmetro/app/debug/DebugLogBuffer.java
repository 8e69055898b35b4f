/*
 * Keeps an in-memory list of log lines for each tag, trimmed once a list reaches a thousand lines,
 * and asks an attached log screen to refresh whenever a line is added unless the buffer is frozen.
 * The screen is held through a weak reference, so the buffer never keeps a closed screen alive.
 */
package com.melmetro.app.debug;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DebugLogBuffer {
    public HashMap<String, ArrayList<String> > logsByTag =
            new HashMap<String, ArrayList<String> >();

    public boolean frozen = false;

    /**
     * Replaces the tag's lines with an empty list, and creates the tag if it is new.
     */
    public void resetTag(String tag) {
        ArrayList<String> lines = new ArrayList<String>();
        logsByTag.put(tag, lines);
    }

    /**
     * An unknown tag gives an empty string; otherwise each line is followed by a newline.
     */
    public String getLogs(String tag) {
        String result = "";
        if (logsByTag.containsKey(tag)) {
            ArrayList<String> lines = logsByTag.get(tag);

            StringBuilder logs = new StringBuilder();
            for (String line : lines) {
                logs.append(line);
                logs.append("\n");
            }
            result = logs.toString();
        }
        return result;
    }

    public static final int MAX_LINES = 1000;
    public static final int TRIM_TO   = 500;

    public void appendLine(String tag, String line) {
        ArrayList<String> lines;
        if (logsByTag.containsKey(tag)) {
            lines = logsByTag.get(tag);
            int size = lines.size();
            // At 1000 lines the oldest 500 are dropped by copying indexes 500 to 999 into a new
            // list, so after the new line is added the list holds 501.
            if (size >= MAX_LINES) {
                ArrayList<String> X = new ArrayList<String>(lines.subList(TRIM_TO, size));
                lines = X;
                logsByTag.put(tag, lines);
            }
        } else {
            lines = new ArrayList<String>();
            logsByTag.put(tag, lines);
        }

        lines.add(line);

        if (listener != null) {
            DebugLogScreen s = listener.get();
            if (s != null) {
                // Freezing only stops refreshes; lines are still recorded.
                if (!frozen)
                    s.scheduleRefresh();
            }
        }
    }

    public void log(String tag, String line) {
        // Prefixes the local time, to the millisecond, and a colon before the line.
        String m = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + ":" + line;
        appendLine(tag, m);
    }

    public WeakReference<DebugLogScreen> listener;
    public void setListener(DebugLogScreen screen) {
        listener = new WeakReference<DebugLogScreen>(screen);
    }
}
