// Stand-in for Firebase Remote Config: defaults are really read from the app's defaults XML
// resource, but no config server is reachable here, so fetchAndActivate() always fails and
// getLong() answers from the defaults (0 for an unknown or non-numeric key).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<String, String>();
    private int fetchCount;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** Needs FirebaseApp.initializeApp first, like the real one. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Replaces the defaults with the entries of a
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>} resource.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        XmlResourceParser parser = null;
        try {
            // Parsed on the calling thread; the real call works in the background and completes
            // later.
            parser = app.getApplicationContext().getResources().getXml(resourceId);
            parsed = parseDefaults(parser);
        } catch (Exception e) {
            return Tasks.forException(e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    static Map<String, String> parseDefaults(XmlPullParser parser) throws Exception {
        Map<String, String> parsed = new HashMap<String, String>();
        String tag = null;
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("entry".equals(tag)) {
                    key = null;
                    value = null;
                } else if ("value".equals(tag)) {
                    value = "";
                }
            } else if (event == XmlPullParser.TEXT) {
                if ("key".equals(tag)) {
                    key = parser.getText().trim();
                } else if ("value".equals(tag)) {
                    value = value == null ? parser.getText() : value + parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null && value != null) {
                    parsed.put(key, value);
                }
                tag = null;
            }
        }
        return parsed;
    }

    /** Always fails: there is no Remote Config server to fetch from. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (this) {
            fetchCount++;
        }
        return Tasks.forException(new IOException("Remote Config server is not reachable"));
    }

    public synchronized long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** For tests: how many times fetchAndActivate was called. */
    public synchronized int getFetchCount() {
        return fetchCount;
    }
}
