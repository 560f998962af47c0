// Stand-in for microlog4android's Logger (com.google.code.microlog4android.Logger): debug writes
// the message to the Android log (tag "microlog").
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {

	public void debug(Object message) {
		Log.d("microlog", String.valueOf(message));
	}
}
