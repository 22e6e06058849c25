// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.BikeComputer.API;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.onecoder.oneblekit.BikeComputer.Class.FitcareBleV10;
import com.onecoder.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.onecoder.oneblekit.Common.API.OBKApiBase;
import com.onecoder.oneblekit.Common.Devices.OBKBleDevice;
import com.onecoder.oneblekit.Common.Devices.OBKBleDeviceStatus;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OBKApiBikeComputer extends OBKApiBase {
    private final Context context;
    private final OBKApiBikeComputerCallBack callBack;
    private final BroadcastReceiver bleListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                isConnected = false;
                callBack.bleConnectStatus(OBKBleDeviceStatus.BleTurnOff, OBKApiBikeComputer.this);
            } else if (state == BluetoothAdapter.STATE_ON) {
                callBack.bleConnectStatus(OBKBleDeviceStatus.BleTurnOn, OBKApiBikeComputer.this);
            }
        }
    };
    private OBKBleDevice device;
    private Map<String, Object> settings;
    private int utc;
    private float timeZone;
    /** A transfer ends when stopSendFile changes this. */
    private int stops;

    public OBKApiBikeComputer(Context context, OBKApiBikeComputerCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void registerBleListenerReceiver() {
        context.registerReceiver(bleListener, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBleListenerReceiver() {
        context.unregisterReceiver(bleListener);
    }

    /**
     * Connects at once when the MAC's folder holds device.properties, rather than over Bluetooth
     * as the SDK does.
     */
    public void connectBluetooth(String macAddress) {
        callBack.bleConnectStatus(OBKBleDeviceStatus.BleConnecting, this);
        File folder = new File(OBKBleDevice.devicesFolder(), macAddress);
        if (!OBKBleDevice.isDevice(folder)) {
            callBack.bleConnectError("No bike computer answers at " + macAddress, this);
            callBack.bleConnectStatus(OBKBleDeviceStatus.BleDisconnected, this);
            return;
        }
        device = new OBKBleDevice(folder);
        resetSettings();
        isConnected = true;
        callBack.bleConnectStatus(OBKBleDeviceStatus.BleConnected, this);
    }

    public void disconnectBle() {
        isConnected = false;
        callBack.bleConnectStatus(OBKBleDeviceStatus.BleDisconnected, this);
    }

    public void resetDevice() {
        disconnectBle();
    }

    public void getFitList() {
        List<OBKBikeComputerFile> fitList = new ArrayList<>();
        for (File file : fitFiles()) {
            fitList.add(new OBKBikeComputerFile(file.getName(), file.length(), null));
        }
        callBack.bikeFitList(fitList, this);
    }

    /** Sends the file in ten steps of about 100 ms, on a thread of its own. */
    public void getFitFileData(String fileName) {
        File file = fitFile(fileName);
        if (file == null) {
            callBack.bikeFilenNotExist(fileName, this);
            return;
        }
        int started = stops;
        new Thread(() -> {
            try {
                for (int progress = 10; progress <= 100; progress += 10) {
                    Thread.sleep(100);
                    synchronized (this) {
                        if (stops != started) {
                            return;
                        }
                        callBack.bikeFitDataProgress(progress, fileName, this);
                        if (progress == 100) {
                            callBack.bikeFitData(new OBKBikeComputerFile(fileName, file.length(), Files.readAllBytes(file.toPath())), this);
                        }
                    }
                }
            } catch (Exception e) {
                callBack.bikeSendFileStatus(false, this);
            }
        }).start();
    }

    public synchronized void stopSendFile() {
        stops++;
    }

    public void deleteFile(String fileName) {
        File file = fitFile(fileName);
        if (file == null) {
            callBack.bikeFilenNotExist(fileName, this);
        } else {
            callBack.bikeSettingResult(file.delete(), this);
        }
    }

    public void getAvailableStorage() {
        long total = Long.parseLong(device.get("storage"));
        long remain = total;
        for (File file : fitFiles()) {
            remain -= file.length();
        }
        callBack.bikeAvailableStorage(new FitcareBleV10.StorageGetRsp(total, remain), this);
    }

    public void getDeviceInformation() {
        callBack.bikeComputerInfo(new FitcareBleV10.DeviceInfo(device.get("serialNumber"), device.get("protocolVersion"),
                device.get("hardwareVersion"), device.get("softwareVersion")), this);
    }

    public void getDebugInfo() {
        callBack.bikeDebugInfo("mac " + device.getMacAddress() + ", " + fitFiles().length + " FIT files, utc " + utc
                + ", time zone " + timeZone, this);
    }

    public void setUtc(FitcareBleV10.UtcInfo utcInfo) {
        utc = utcInfo.getUtc();
        timeZone = utcInfo.getTiemZone();
        callBack.bikeSettingResult(true, this);
    }

    public void getSettingJson() {
        callBack.bikeSettingInfo(new HashMap<>(settings), this);
    }

    public void setSettingInfo(Map<String, Object> changes) {
        settings.putAll(changes);
        callBack.bikeSettingResult(true, this);
    }

    public void resetSettingJson() {
        resetSettings();
        callBack.bikeSettingResult(true, this);
    }

    private void resetSettings() {
        try {
            JSONObject json = new JSONObject(Files.readString(new File(device.folder, "settings.json").toPath()));
            settings = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, json.get(key));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private File[] fitFiles() {
        File[] files = new File(device.folder, "fit").listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    private File fitFile(String fileName) {
        for (File file : fitFiles()) {
            if (file.getName().equals(fileName)) {
                return file;
            }
        }
        return null;
    }
}
