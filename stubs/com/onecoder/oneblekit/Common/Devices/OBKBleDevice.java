// Stand-in for the bike computer's SDK: it simulates bike computers from folders.
package com.onecoder.oneblekit.Common.Devices;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Properties;

/** A bike computer: a folder under obk.devices, named by its MAC address. */
public class OBKBleDevice {
    public final File folder;
    private final Properties properties = new Properties();

    public OBKBleDevice(File folder) {
        this.folder = folder;
        try (Reader reader = new FileReader(new File(folder, "device.properties"))) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static File devicesFolder() {
        return new File(System.getProperty("obk.devices", "stubs/devices"));
    }

    public static boolean isDevice(File folder) {
        return new File(folder, "device.properties").isFile();
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public String getDeviceId() {
        return get("id");
    }

    public String getDeviceName() {
        return get("name");
    }

    public String getMacAddress() {
        return folder.getName();
    }

    /**
     * A fixed value from device.properties here, not a signal strength measured over the air.
     */
    public int getDeviceRssi() {
        return Integer.parseInt(get("rssi"));
    }
}
