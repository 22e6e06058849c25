/*
 * Drives ThinkRideModule from standard input as React Native would. run() reads each line as a
 * method name and an optional argument, invokes the matching @ReactMethod by reflection, and the
 * context's emitter prints every event as its name and its data as JSON. main runs the class
 * through JUnit so that Robolectric supplies the Android application, and exits with 0 on success
 * and 1 otherwise.
 */
package com.ixtaren;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Iterator;

/** Does React Native's part for the module: see the README. */
@RunWith(RobolectricTestRunner.class)
public class ThinkRideExample {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(ThinkRideExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication(),
                (eventName, data) -> System.out.println(eventName + " " + new JSONObject(((ReadableMap) data).toHashMap())));
        NativeModule module = new ThinkRidePackage().createNativeModules(context).get(0);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            // Splits at the first space only, so a JSON argument keeps its inner spaces; a line
            // with no space gives a one-element array.
            String[] call = line.trim().split(" ", 2);
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(call[0]) && method.isAnnotationPresent(ReactMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    // A ReadableMap parameter gets the argument parsed by jsObject, and any other
                    // parameter gets call[1] as a string; a line with no argument for such a
                    // method throws ArrayIndexOutOfBoundsException.
                    method.invoke(module, types.length == 0 ? new Object[0]
                            : new Object[] {types[0] == ReadableMap.class ? jsObject(new JSONObject(call[1])) : call[1]});
                }
            }
        }
        // Gives work on other threads time to emit before the test ends, such as the stub's file
        // transfer of ten 100 ms steps.
        Thread.sleep(1500);
    }

    /** A flat JSON object as the bridge hands it over. */
    private static WritableMap jsObject(JSONObject json) throws Exception {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Numbers become doubles, so 30 gives 30.0; nested objects, arrays and null are stored
            // as their text.
            if (value instanceof Number number) {
                map.putDouble(key, number.doubleValue());
            } else if (value instanceof Boolean bool) {
                map.putBoolean(key, bool);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }
}
