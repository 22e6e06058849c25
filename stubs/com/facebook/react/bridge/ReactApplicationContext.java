// Stand-in for React Native.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {
    private final DeviceEventManagerModule.RCTDeviceEventEmitter jsEvents;

    public ReactApplicationContext(Context base, DeviceEventManagerModule.RCTDeviceEventEmitter jsEvents) {
        super(base);
        this.jsEvents = jsEvents;
    }

    /**
     * Casts the constructor's emitter to whatever class is asked for, unlike React Native, which
     * looks up each JS module by its class.
     */
    public <T> T getJSModule(Class<T> jsModule) {
        return jsModule.cast(jsEvents);
    }
}
