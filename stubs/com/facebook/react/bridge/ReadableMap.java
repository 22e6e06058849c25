// Stand-in for React Native.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Unlike React Native's interface, this has no typed getters.
 */
public class ReadableMap {
    final HashMap<String, Object> values = new HashMap<>();

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
