/*
 * Bridges React Native JavaScript to a Bluetooth LE bike computer through the vendor SDK:
 * JavaScript calls scanDevice, then connect with a MAC address from the scan results, then
 * commands such as getFitList or setUtc. Every command after connect is silently dropped unless
 * the current API object exists and reports isConnected. Results come back asynchronously through
 * two SDK callback objects built once in the constructor. Each callback turns the SDK data into a
 * WritableMap and emits it on the single "EventReminder" device event, whose top-level key tells
 * JavaScript which kind of result arrived. Static fields keep the last file list, settings,
 * transfer progress and connection status between callbacks.
 */
package com.ixtaren;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.onecoder.oneblekit.BikeComputer.API.OBKApiBikeComputer;
import com.onecoder.oneblekit.BikeComputer.API.OBKApiBikeComputerCallBack;
import com.onecoder.oneblekit.BikeComputer.Class.FitcareBleV10;
import com.onecoder.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.onecoder.oneblekit.Common.API.OBKApiBase;
import com.onecoder.oneblekit.Common.Ble.OBKBleScanner.OBKBleScanner;
import com.onecoder.oneblekit.Common.Ble.OBKBleScanner.OBKBleScannerCallBack;
import com.onecoder.oneblekit.Common.Devices.OBKBleDevice;
import com.onecoder.oneblekit.Common.Devices.OBKBleDeviceStatus;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ThinkRideModule extends ReactContextBaseJavaModule {

    /**
     * Static, and overwritten by each constructor, so sendEvent and every callback use the context
     * of the most recently created module.
     */
    private static ReactApplicationContext reactContext;

    /**
     * Both callback objects are created here and reused by every later scan and every connect, so
     * they exist before any JavaScript call can need them.
     */
    public ThinkRideModule(ReactApplicationContext context) {
     super(context);
     reactContext = context;
     m_bleScannerCallBack = initBleScannerCallBack();
     m_apiBikeComputerCallBack = initApiBikeComputerCallBack();
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript receives it only while subscribed to the
     * given event name; every caller in this module passes "EventReminder".
     */
    private void sendEvent(ReactApplicationContext reactContext,
   String eventName,
   WritableMap params) {
     reactContext
         .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
         .emit(eventName, params);
    }

    @Override
    public String getName() {
        return "ThinkRideModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    private OBKBleScannerCallBack m_bleScannerCallBack;
    private OBKBleScanner m_scanner;

    @ReactMethod
    public void scanDevice() {
        // Stops the scanner from a previous call before the field is overwritten, since afterwards
        // it could no longer be reached through this module.
        stopScan();
        m_scanner = new OBKBleScanner();
        m_scanner.setRealTimeMode(false);
        m_scanner.setScanRssi(-80); // Set the rssi to open the scan
        // Results are delivered to the shared scanner callback, which forwards each batch to
        // JavaScript.
        m_scanner.startScan(m_bleScannerCallBack);

    }

    @ReactMethod
    public void stopScan() {
        // The field is null only before the first scan; it is not cleared here, so repeated calls
        // stop the same scanner again.
        if (m_scanner != null) {
            m_scanner.stopScan();
        }

    }

    private OBKApiBikeComputer m_apiBike;
    private OBKApiBikeComputerCallBack m_apiBikeComputerCallBack;

    @ReactMethod
    public void connect(String macAddress) {
        // Each connect builds a new API object. Disconnect and every other command act only on the
        // latest one, so the previous one is released first.
        if (m_apiBike != null) {
            m_apiBike.disconnectBle();
            m_apiBike.unregisterBleListenerReceiver();
        }
        // Every connection uses the same callback object, so events from any connection reach the
        // same handlers and the same static state.
        m_apiBike = new OBKApiBikeComputer(reactContext, m_apiBikeComputerCallBack);
        // The listener receiver is registered before connectBluetooth and, in disconnect,
        // unregistered after disconnectBle, so it spans the whole connection.
        m_apiBike.registerBleListenerReceiver();
        m_apiBike.connectBluetooth(macAddress);
    }

    @ReactMethod
    public void disconnect() {
        // Only acts while isConnected; an object whose connection is still pending or failed stays
        // in the field until the next connect releases it.
        if (m_apiBike != null && m_apiBike.isConnected) {
            m_apiBike.disconnectBle();
            m_apiBike.unregisterBleListenerReceiver();
            // With the field null, every command guard fails until connect is called again.
            m_apiBike = null;
        }
    }

    @ReactMethod
    public void getFitList() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // The list arrives later through bikeFitList, which also rebuilds the cached file list
            // that bikeFitData updates.
            m_apiBike.getFitList();
        }
    }

    @ReactMethod
    public void getFitFileData(String filename) {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // The download reports through bikeFitDataProgress and then bikeFitData, or through
            // bikeFilenNotExist when the device lacks the file.
            m_apiBike.getFitFileData(filename);
        }

    }

    @ReactMethod
    public void deleteFile(String filename) {
        if (m_apiBike != null && m_apiBike.isConnected) {
            m_apiBike.deleteFile(filename);
        }
    }

    @ReactMethod
    public void stopSendFile() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            m_apiBike.stopSendFile();
        }
    }

    @ReactMethod
    public void getDebugInfo() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // The answer comes back as a plain string through bikeDebugInfo.
            m_apiBike.getDebugInfo();
        }
    }

    @ReactMethod
    public void getAvailableStorage() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // The answer arrives through bikeAvailableStorage, which emits nothing when the
            // response is null.
            m_apiBike.getAvailableStorage();
        }
    }

    @ReactMethod
    public void getDeviceInformation() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // The answer arrives through bikeComputerInfo as serial number and protocol, hardware
            // and software versions.
            m_apiBike.getDeviceInformation();
        }
    }

    @ReactMethod
    public void setUtc() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // Seconds since the epoch, truncated by integer division of the millisecond clock and
            // then cast to int.
            int utc = (int)(System.currentTimeMillis()/1000);
            // Offset in hours from UTC, taken from the default zone's raw offset in ms, divided in
            // floating point so that half-hour zones keep their half hour.
            float timeZone = TimeZone.getDefault().getRawOffset()/1000f/3600;
            // For a raw offset of 19800000 ms the value is 19800000 / 1000 / 3600 = 5.5;
            // getRawOffset leaves out daylight saving time, so a summer shift is not included.
            FitcareBleV10.UtcInfo.Builder utcInfo = FitcareBleV10.UtcInfo.newBuilder();
            utcInfo.setUtc(utc);
            utcInfo.setTiemZone(timeZone);
            m_apiBike.setUtc(utcInfo.build());
        }
    }

    @ReactMethod
    public void resetDevice() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            m_apiBike.resetDevice();
        }
    }

    @ReactMethod
    public void getSettingJson() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // The settings arrive through bikeSettingInfo, which also replaces the cached settings
            // map.
            m_apiBike.getSettingJson();
        }
    }

    @ReactMethod
    public void setSettingInfo(ReadableMap map) {
        if (m_apiBike != null && m_apiBike.isConnected) {
            // toHashMap converts the JavaScript object into Java values, with nested objects and
            // arrays becoming Java maps and lists.
            m_apiBike.setSettingInfo(map.toHashMap());
        }
    }

    @ReactMethod
    public void resetSettingJson() {
        if (m_apiBike != null && m_apiBike.isConnected) {
            m_apiBike.resetSettingJson();
        }
    }

    // ---------  Back call initialization start --------

    private static List<OBKBikeComputerFile> m_fitArray = new ArrayList<OBKBikeComputerFile>();
    private static int m_fitArraySize = 0;
    /**
     * Replaced by the map most recently received in bikeSettingInfo.
     */
    private static Map<String, Object> m_settingMap = new HashMap<String, Object>();


    /**
     * These two hold the progress and file name of the latest bikeFitDataProgress call.
     */
    private static int m_chooseProgress;
    private static String m_chooseName = "";
    private static int storageText;
    /**
     * Keeps the last mapped connection status; it is resent unchanged when an unmapped status
     * arrives, and is null before the first mapped one.
     */
    private static String m_statusText;
    private static String status;

    private OBKBleScannerCallBack initBleScannerCallBack() {
        return new OBKBleScannerCallBack() {
            @Override
            public void bleScanAvailable(Boolean aBoolean, OBKBleScanner obkBleScanner) {

            }

            // Each batch is sent whole under "deviceList" as objects with deviceId, deviceName,
            // macAddress and rssi; macAddress is the value connect expects.
            @Override
            public void bleScanResult(List<OBKBleDevice> devices, OBKBleScanner obkBleScanner) {
                WritableMap deviceMap = Arguments.createMap();
                WritableArray deviceList = Arguments.createArray();
                for (OBKBleDevice device: devices) {
                    WritableMap deviceR = Arguments.createMap();
                    deviceR.putString("deviceId", device.getDeviceId());
                    deviceR.putString("deviceName", device.getDeviceName());
                    deviceR.putString("macAddress", device.getMacAddress());
                    deviceR.putDouble("rssi", device.getDeviceRssi());
                    deviceList.pushMap(deviceR);
                }
                deviceMap.putArray("deviceList", deviceList);
                sendEvent(reactContext, "EventReminder", deviceMap);
            }
        };
    }

    private OBKApiBikeComputerCallBack initApiBikeComputerCallBack() {
        return new OBKApiBikeComputerCallBack() {

            @Override
         public void bikeComputerInfo(FitcareBleV10.DeviceInfo deviceInfo, OBKApiBikeComputer obkApiBikeComputer) {
                WritableMap sentMap = Arguments.createMap();
                WritableMap infoMap = Arguments.createMap();
                infoMap.putString("serialNumber", deviceInfo.getSerialNumber());
                infoMap.putString("protocolVersion", deviceInfo.getProtocolVersion());
                infoMap.putString("hardwareVersion", deviceInfo.getHardwareVersion());
                infoMap.putString("softwareVersion", deviceInfo.getSoftwareVersion());
                sentMap.putMap("bikeComputerInfo", infoMap);
                sendEvent(reactContext, "EventReminder", sentMap);

            }

            @Override
         public void bikeFitList(List<OBKBikeComputerFile> fitList, OBKApiBikeComputer obkApiBikeComputer) {
        // The old list object is emptied before the field is pointed at the SDK's new list, so
        // later bikeFitData updates write into the list the SDK supplied.
        m_fitArraySize = fitList.size();
                    m_fitArray.clear();
                    m_fitArray = fitList;

                    WritableMap fitMap = Arguments.createMap();
                    WritableArray fitListM = Arguments.createArray();
                    for (OBKBikeComputerFile item : m_fitArray) {
                    WritableMap fitMapM = Arguments.createMap();
                    fitMapM.putString("fileName", item.getFileName());
                    fitMapM.putDouble("fileSize", item.getSize());
                    // Each entry starts with empty fileData and progress 0; the data and progress
                    // arrive in later events keyed by the same fileName.
                    fitMapM.putString("fileData", "");
                    fitMapM.putDouble("progress", 0);
                    fitListM.pushMap(fitMapM);
                    }
                    fitMap.putArray("bikeFitList", fitListM);
                    sendEvent(reactContext, "EventReminder", fitMap);
            }

            @Override
            public void bikeSettingInfo(Map<String, Object> map, OBKApiBikeComputer obkApiBikeComputer) {
                m_settingMap = map;
                WritableMap sentMap = Arguments.createMap();
                WritableMap mapMap = Arguments.createMap();
                Log.v("341", "test");
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        // Every value is sent as its toString form, so numbers and booleans reach
                        // JavaScript as strings; a null value throws NullPointerException here.
                        mapMap.putString(entry.getKey(), entry.getValue().toString());
                    }
                sentMap.putMap("bikeSettingInfo", mapMap);
                sendEvent(reactContext, "EventReminder", sentMap);
            }

            @Override
         public void bikeFitData(OBKBikeComputerFile bikeFile, OBKApiBikeComputer obkApiBikeComputer) {
                // Replaces the first cached entry whose name matches, so the cache holds the
                // downloaded data; with no match the cache is unchanged but the event is still
                // sent.
                for (int i = 0; i < m_fitArray.size(); i++) {
                    if (m_fitArray.get(i).getFileName().equals(bikeFile.getFileName())) {
                        m_fitArray.set(i, bikeFile);
                        break;
                    }
                }
                WritableMap fitFileMap = Arguments.createMap();
                WritableMap bikeMap = Arguments.createMap();
                bikeMap.putString("fileName", bikeFile.getFileName());
                // The bytes are sent as a standard Base64 string with padding, since a WritableMap
                // has no byte-array type.
                bikeMap.putString("fileData", Base64.getEncoder().encodeToString(bikeFile.getFileData()));
                fitFileMap.putMap("bikeFitData", bikeMap);
                sendEvent(reactContext, "EventReminder", fitFileMap);
            }

            @Override
         public void bikeFitDataProgress(int progress, String fileName, OBKApiBikeComputer obkApiBikeComputer) {
                // Stored before emitting, so the static fields always match the most recent
                // progress event sent.
                m_chooseProgress = progress;
                m_chooseName = fileName;
                WritableMap progressFitFileMap = Arguments.createMap();
                WritableMap progressMap = Arguments.createMap();
                progressMap.putString("fileName", fileName);
                progressMap.putDouble("progress", progress);
                progressFitFileMap.putMap("bikeFitDataProgress", progressMap);
                sendEvent(reactContext, "EventReminder", progressFitFileMap);
            }

            @Override
            public void bikeSettingResult(boolean bl, OBKApiBikeComputer obkApiBikeComputer) {
                WritableMap sendResultMap = Arguments.createMap();
                // The result boolean itself is the top-level value, e.g. {bikeSettingResult:
                // true}.
                sendResultMap.putBoolean("bikeSettingResult", bl);
            sendEvent(reactContext, "EventReminder", sendResultMap);
            }

            @Override
            public void bikeFilenNotExist(String s, OBKApiBikeComputer obkApiBikeComputer) {
                WritableMap notExistFileMap = Arguments.createMap();
                WritableMap mapM = Arguments.createMap();
                mapM.putString("fileName", s);
                // The message text is fixed; JavaScript tells which file it concerns by fileName.
                mapM.putString("message", "file not exist");
                notExistFileMap.putMap("bikeFilenNotExist", mapM);
                sendEvent(reactContext, "EventReminder", notExistFileMap);
            }

            @Override
            public void bikeSendFileStatus(boolean bl, OBKApiBikeComputer obkApiBikeComputer) {

            }

            @Override
         public void bikeAvailableStorage(FitcareBleV10.StorageGetRsp storageGetRsp, OBKApiBikeComputer obkApiBikeComputer) {
                // A null response emits nothing, so JavaScript gets no storage event for that
                // request.
                if (storageGetRsp != null) {
                WritableMap storageMap = Arguments.createMap();
                WritableMap sMap = Arguments.createMap();
                // Both sizes are passed through as the SDK reports them, converted to double for
                // the bridge.
                sMap.putDouble("totalSize", storageGetRsp.getTotalSize());
                sMap.putDouble("remainSize", storageGetRsp.getRemainSize());
                storageMap.putMap("bikeAvailableStorage", sMap);
                sendEvent(reactContext, "EventReminder", storageMap);
                }
            }

            @Override
            public void bikeDebugInfo(String s, OBKApiBikeComputer obkApiBikeComputer) {
                WritableMap debugInfoMap = Arguments.createMap();
                debugInfoMap.putString("bikeDebugInfo", s);
                sendEvent(reactContext, "EventReminder", debugInfoMap);
            }

            @Override
            public void bleMacAddress(Object o, OBKApiBase obkApiBase) {

            }

            @Override
            public void bleVersion(Object o, OBKApiBase obkApiBase) {

            }

            @Override
            public void bleConnectError(String s, OBKApiBase obkApiBase) {
                // The SDK's error text goes to JavaScript unchanged under "bleConnectError".
                WritableMap bleConnectErrorMap = Arguments.createMap();
                bleConnectErrorMap.putString("bleConnectError", s);
                sendEvent(reactContext, "EventReminder", bleConnectErrorMap);
            }

            @Override
            public void bleConnectStatus(OBKBleDeviceStatus obkBleDeviceStatus, OBKApiBase obkApiBase) {
                    // Maps the six known states to text; any other status leaves m_statusText as
                    // it was, so the previous text is emitted again.
                    if (obkBleDeviceStatus == OBKBleDeviceStatus.BleConnecting) {
                        m_statusText = "Connecting";
                    } else if (obkBleDeviceStatus == OBKBleDeviceStatus.BleConnected) {
                        m_statusText = "Connected";
                    } else if (obkBleDeviceStatus == OBKBleDeviceStatus.BleDisconnected) {
                        m_statusText = "Disconnected";
                    } else if (obkBleDeviceStatus == OBKBleDeviceStatus.BleReconnect) {
                        m_statusText = "BleReconnect";
                    } else if (obkBleDeviceStatus == OBKBleDeviceStatus.BleTurnOn) {
                        m_statusText = "BleTurnOn";
                    } else if (obkBleDeviceStatus == OBKBleDeviceStatus.BleTurnOff) {
                        m_statusText = "BleTurnOff";
                    }
                WritableMap statusTextMap = Arguments.createMap();
                statusTextMap.putString("connectStatus", m_statusText);
                sendEvent(reactContext, "EventReminder", statusTextMap);
            }
        };
    }

// ---------  Back call initialization end --------

}
