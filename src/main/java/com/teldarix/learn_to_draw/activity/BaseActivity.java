/*
 * hasAD returns true here, so any screen that does not override it counts as showing ads.
 * interstitialState is static, so every instance shares one value.
 */
package com.teldarix.learn_to_draw.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens after the main one.
 */
public class BaseActivity extends AppCompatActivity {
	/** 1 while the main screen is paused with ads on, reset to 0 when it stops. */
	public static int interstitialState = 0;

	/** Whether this screen shows ads. */
	public boolean hasAD() {
		return true;
	}
}
