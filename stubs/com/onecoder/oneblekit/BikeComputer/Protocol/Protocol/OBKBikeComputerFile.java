// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.BikeComputer.Protocol.Protocol;

public class OBKBikeComputerFile {
    private final String fileName;
    private final long size;
    private final byte[] fileData;

    public OBKBikeComputerFile(String fileName, long size, byte[] fileData) {
        this.fileName = fileName;
        this.size = size;
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
