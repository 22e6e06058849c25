// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.Common.Ble.OBKBleScanner;

import com.onecoder.oneblekit.Common.Devices.OBKBleDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OBKBleScanner {
    private int scanRssi = -100;
    private ScheduledExecutorService timer;

    public void setRealTimeMode(boolean realTimeMode) {
    }

    public void setScanRssi(int rssi) {
        scanRssi = rssi;
    }

    /** Reports the devices in range at once, then every half second until stopScan. */
    public void startScan(OBKBleScannerCallBack callBack) {
        Runnable scan = () -> callBack.bleScanResult(devicesInRange(), this);
        scan.run();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(scan, 500, 500, TimeUnit.MILLISECONDS);
    }

    public void stopScan() {
        if (timer != null) {
            timer.shutdownNow();
        }
    }

    private List<OBKBleDevice> devicesInRange() {
        List<OBKBleDevice> devices = new ArrayList<>();
        // Lists device folders instead of scanning over Bluetooth; sorting by path gives the
        // results in MAC order.
        File[] folders = OBKBleDevice.devicesFolder().listFiles(OBKBleDevice::isDevice);
        Arrays.sort(folders);
        for (File folder : folders) {
            OBKBleDevice device = new OBKBleDevice(folder);
            if (device.getDeviceRssi() >= scanRssi) {
                devices.add(device);
            }
        }
        return devices;
    }
}
