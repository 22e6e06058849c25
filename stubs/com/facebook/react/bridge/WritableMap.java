// Stand-in for React Native.
package com.facebook.react.bridge;

/**
 * Lacks React Native's putInt and putNull methods.
 */
public class WritableMap extends ReadableMap {

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        values.put(key, value.toHashMap());
    }

    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }
}
