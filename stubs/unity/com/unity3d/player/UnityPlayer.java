// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which Unity supplies at run time
// and no registry serves. It holds only the two members that the plug-in uses; it is compiled
// with the plug-in but left out of its jar.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The activity that Unity runs in; Unity sets it before any script calls the plug-in. */
    public static Activity currentActivity;

    /** Delivers method(message) to the named game object: here, one log line per message. */
    public static void UnitySendMessage(String objectName, String method, String message) {
        Log.i("Unity", objectName + "." + method + "(" + message + ")");
    }
}
