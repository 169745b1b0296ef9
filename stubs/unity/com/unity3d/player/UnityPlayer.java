// Stand-in for Unity's UnityPlayer (the engine can't run here): the game's activity, and each message sent to a GameObject logged under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String goName, String funcName, String message) {
		Log.i("Unity", goName + "." + funcName + ": " + message);
	}
}
