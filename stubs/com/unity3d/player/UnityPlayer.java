// Stand-in for Unity, the engine that hosts this plug-in (not part of this project): a message to
// a game object is written to the Android log under the tag "Unity", so a run or a test can read
// what the scene received.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
