// Stand-in for React Native.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Only pushMap; React Native also has pushString and others.
 */
public class WritableArray extends ArrayList<Object> {

    public void pushMap(ReadableMap map) {
        add(map.toHashMap());
    }
}
