// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.Common.Ble.OBKBleScanner;

import com.onecoder.oneblekit.Common.Devices.OBKBleDevice;

import java.util.List;

public interface OBKBleScannerCallBack {
    void bleScanAvailable(Boolean available, OBKBleScanner scanner);

    void bleScanResult(List<OBKBleDevice> devices, OBKBleScanner scanner);
}
