// Stand-in for OneSignal push, which is not served here: it keeps this device's tags, and sends
// nothing.
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    private static final Map<String, String> tags = new HashMap<>();

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    /**
     * Hands back the live map at once, whereas the real OneSignal delivers tags to a callback.
     */
    public static Map<String, String> getTags() {
        return tags;
    }
}
