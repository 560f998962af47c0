// Stand-in for microlog4android's PropertyConfigurator
// (com.google.code.microlog4android.config.PropertyConfigurator). The stand-in Logger always writes
// to the Android log, so there is nothing to configure.
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator();
	}

	public void configure() {
	}
}
