package com.prideto.rts.network;

import android.util.Log;

/**
 * The network side of a multiplayer game.
 */
public class NetConnection {
	public static void log(String message) {
		Log.i("net", message);
	}
}
