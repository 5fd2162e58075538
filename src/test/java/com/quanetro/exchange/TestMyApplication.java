package com.quanetro.exchange;

import com.facebook.soloader.SoLoader;

/**
 * Test-only application that Robolectric uses in place of MyApplication: Fresco's native loader
 * has no library folder under Robolectric, so SoLoader runs in test mode.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
