// Stand-in for React Native.
package com.facebook.react.bridge;

/**
 * Only two factories here; React Native's Arguments also has fromBundle.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }
}
