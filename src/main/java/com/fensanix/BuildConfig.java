package com.fensanix;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
