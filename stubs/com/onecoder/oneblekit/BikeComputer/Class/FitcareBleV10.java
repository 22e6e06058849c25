// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.BikeComputer.Class;

public final class FitcareBleV10 {

    public static final class UtcInfo {
        private int utc;
        private float tiemZone;

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getUtc() {
            return utc;
        }

        public float getTiemZone() {
            return tiemZone;
        }

        public static final class Builder {
            private final UtcInfo info = new UtcInfo();

            public Builder setUtc(int utc) {
                info.utc = utc;
                return this;
            }

            public Builder setTiemZone(float tiemZone) {
                info.tiemZone = tiemZone;
                return this;
            }

            public UtcInfo build() {
                return info;
            }
        }
    }

    public static final class DeviceInfo {
        private final String[] values;

        /** The serial number, then the protocol, hardware and software versions. */
        public DeviceInfo(String... values) {
            this.values = values;
        }

        public String getSerialNumber() {
            return values[0];
        }

        public String getProtocolVersion() {
            return values[1];
        }

        public String getHardwareVersion() {
            return values[2];
        }

        public String getSoftwareVersion() {
            return values[3];
        }
    }

    public static final class StorageGetRsp {
        private final long[] sizes;

        /** The total size, then the size that remains, in bytes. */
        public StorageGetRsp(long... sizes) {
            this.sizes = sizes;
        }

        public long getTotalSize() {
            return sizes[0];
        }

        public long getRemainSize() {
            return sizes[1];
        }
    }
}
