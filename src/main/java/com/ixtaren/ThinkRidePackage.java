/*
 * Gives React Native a one-element list holding a new ThinkRideModule built on the given context.
 */
package com.ixtaren;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ThinkRidePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return List.of(new ThinkRideModule(reactContext));
    }
}
