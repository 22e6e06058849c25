// Stand-in for the bike computer's SDK.
package com.onecoder.oneblekit.Common.API;

public abstract class OBKApiBase {
    public boolean isConnected;
}
