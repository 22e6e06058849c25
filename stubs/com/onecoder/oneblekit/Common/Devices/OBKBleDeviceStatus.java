// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.Common.Devices;

public enum OBKBleDeviceStatus {
    BleConnecting, BleConnected, BleDisconnected, BleReconnect, BleTurnOn, BleTurnOff
}
