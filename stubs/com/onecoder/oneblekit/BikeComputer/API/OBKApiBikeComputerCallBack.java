// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.BikeComputer.API;

import com.onecoder.oneblekit.BikeComputer.Class.FitcareBleV10;
import com.onecoder.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.onecoder.oneblekit.Common.API.OBKApiBase;
import com.onecoder.oneblekit.Common.Devices.OBKBleDeviceStatus;

import java.util.List;
import java.util.Map;

public interface OBKApiBikeComputerCallBack {
    void bikeComputerInfo(FitcareBleV10.DeviceInfo deviceInfo, OBKApiBikeComputer api);

    void bikeFitList(List<OBKBikeComputerFile> fitList, OBKApiBikeComputer api);

    void bikeSettingInfo(Map<String, Object> settings, OBKApiBikeComputer api);

    void bikeFitData(OBKBikeComputerFile file, OBKApiBikeComputer api);

    void bikeFitDataProgress(int progress, String fileName, OBKApiBikeComputer api);

    void bikeSettingResult(boolean success, OBKApiBikeComputer api);

    void bikeFilenNotExist(String fileName, OBKApiBikeComputer api);

    void bikeSendFileStatus(boolean status, OBKApiBikeComputer api);

    void bikeAvailableStorage(FitcareBleV10.StorageGetRsp storage, OBKApiBikeComputer api);

    void bikeDebugInfo(String debugInfo, OBKApiBikeComputer api);

    void bleMacAddress(Object macAddress, OBKApiBase api);

    void bleVersion(Object version, OBKApiBase api);

    void bleConnectError(String error, OBKApiBase api);

    void bleConnectStatus(OBKBleDeviceStatus status, OBKApiBase api);
}
