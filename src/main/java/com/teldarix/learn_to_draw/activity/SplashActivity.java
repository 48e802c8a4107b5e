/*
 * Shows a splash view while a background thread reads the pack-unlock flags, parses the group list
 * from a raw JSON resource and picks the language for names. The handler opens MainActivity on its
 * second message, whoever sent it: the thread sends one when done, and the splash view is given
 * the same handler. The back key is ignored, so the screen is only left through that handoff.
 */
package com.teldarix.learn_to_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teldarix.baselibrary.SplashView;
import com.teldarix.learn_to_draw.bean.Group;

import app.core.AdFlags;
import app.core.PrefsHelper;
import app.core.SharedPrefs;
import app.core.GroupRepository;
import app.core.JsonResourceParser;

import java.util.Locale;

import learn.to.draw.glow.princess.R;

public class SplashActivity extends Activity {
	public SplashView splashView;
	/**
	 * Becomes true on the first message; only a later message starts MainActivity.
	 */
	public boolean loaded = false;
	// Opens the main screen on the second message; the first one only marks readiness.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after destruction opens nothing.
			if (isDestroyed()) return;
			if (loaded) {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				SplashActivity.this.startActivity(intent);
				finish();
			} else {
				loaded = true;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashView = findViewById(R.id.splash_view);
		splashView.setHandler(handler);
		splashView.setActivity(this);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Any of the pack keys being set unlocks all locked paintings; the fifth key
				// counts only when contentVersion is 14 or more.
				SharedPrefs prefs = PrefsHelper.getPrefs(SplashActivity.this);
				boolean allUnlocked = false;
				allUnlocked |=  prefs.getBoolean("unlock_forest_story", false);
				allUnlocked |=  prefs.getBoolean("unlock_poke_world", false);
				allUnlocked |=  prefs.getBoolean("unlock_seaworld", false);
				allUnlocked |=  prefs.getBoolean("unlock_cartoonland", false);
				if (AdFlags.contentVersion >= 14) {
					allUnlocked |=  prefs.getBoolean("unlock_crazy_animal", false);
				}

				// True when any of the pack keys is set.
				AdFlags.packUnlocked = allUnlocked;

				// Parsed before the message goes out, so later screens find the groups filled in.
				GroupRepository.groups = JsonResourceParser.parseList(SplashActivity.this, R.raw.resourse, Group.class);

				// Chinese locales use traditional names for HK or TW and mainland names otherwise;
				// e.g. zh-TW gives traditional, zh-CN mainland, and any other language English.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
					GroupRepository.useEnglishName = false;
					String country = Locale.getDefault().getCountry();
					GroupRepository.useTraditionalChinese = country.equalsIgnoreCase("HK") ||
							country.equalsIgnoreCase("TW");
				} else {
					GroupRepository.useEnglishName = true;
				}

				// Sent last, once all the shared values are set.
				handler.sendEmptyMessage(0);

			}
		}).start();


	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops queued what-0 messages; a later one finds this screen destroyed and opens nothing.
		handler.removeMessages(0);
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	/**
	 * Empty, so the back key cannot close the splash.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
