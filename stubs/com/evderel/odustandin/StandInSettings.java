// Stand-in settings: the one place that holds the stand-ins' settings (/standin.properties on the
// class path, each key overridable by a Java system property of the same name).
package com.evderel.odustandin;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class StandInSettings {

    private static final String FILE = "/standin.properties";

    private static Properties file;
    /** Keys this class copied into the system properties at first load (not set from outside). */
    private static final Map<String, String> copied = new HashMap<>();
    /** Value each key had before its first run-time change (null: it was unset). */
    private static final Map<String, String> beforeChange = new HashMap<>();

    private StandInSettings() {
    }

    /** Loads the file once; every entry goes into the system properties where not already set. */
    public static synchronized void load() {
        if (file != null) {
            return;
        }
        file = readFile();
        for (String key : file.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                String value = file.getProperty(key);
                System.setProperty(key, value);
                copied.put(key, value);
            }
        }
    }

    public static synchronized String get(String key) {
        load();
        String value = System.getProperty(key);
        return value != null ? value : file.getProperty(key, "");
    }

    public static int getInt(String key) {
        return Integer.parseInt(get(key).trim());
    }

    public static long getLong(String key) {
        return Long.parseLong(get(key).trim());
    }

    public static boolean getBool(String key) {
        return Boolean.parseBoolean(get(key).trim());
    }

    /** Changes a setting at run time (readings take effect at once, start state at the next reset). */
    public static synchronized void set(String key, String value) {
        load();
        if (!beforeChange.containsKey(key)) {
            beforeChange.put(key, System.getProperty(key));
        }
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Undoes the run-time changes and reads the file again: keys that came from the file take the
     * file's current value, keys set from outside keep theirs.
     */
    public static synchronized void restore() {
        load();
        for (Map.Entry<String, String> entry : beforeChange.entrySet()) {
            if (entry.getValue() == null) {
                System.clearProperty(entry.getKey());
            } else {
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }
        beforeChange.clear();
        Properties fresh = readFile();
        for (String key : fresh.stringPropertyNames()) {
            String value = fresh.getProperty(key);
            if (copied.containsKey(key)) {
                System.setProperty(key, value);
                copied.put(key, value);
            } else if (System.getProperty(key) == null) {
                System.setProperty(key, value);
                copied.put(key, value);
            }
        }
        file = fresh;
    }

    private static Properties readFile() {
        Properties properties = new Properties();
        try (InputStream in = StandInSettings.class.getResourceAsStream(FILE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        return properties;
    }
}
