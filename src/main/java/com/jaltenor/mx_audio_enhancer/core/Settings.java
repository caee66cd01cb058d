/*
 * Holds the user's audio settings and stores them with Gson as one JSON string under the key
 * "settings" in private shared preferences. Saving commits synchronously and then broadcasts
 * Constants.BOOM_UPDATE so receivers can reapply the values. Loading returns defaults when nothing
 * is stored.
 */
package com.jaltenor.mx_audio_enhancer.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jaltenor.mx_audio_enhancer.core.constants.Constants;
import com.jaltenor.mx_audio_enhancer.core.constants.EqualizerPresets;

public class Settings {
	public boolean boomStatus = false;
	public int eqPreset = EqualizerPresets.FLAT.id;
	public int[] eqValue = {0, 0, 0, 0, 0};
	public int bbValue = 0;
	public int viValue = 0;
	public int loudValue = 0;
	public int prPreset = 0;
	public int[] user1 = {0, 0, 0, 0, 0};
	public int[] user2 = {0, 0, 0, 0, 0};
	public int[] user3 = {0, 0, 0, 0, 0};
	public int[] user4 = {0, 0, 0, 0, 0};
	public boolean isAdsDisabled = false;

	public void setEqValue(int band, int value) {
		// Only indexes past the end are skipped, so a negative band still throws
		// ArrayIndexOutOfBoundsException.
		if(band < eqValue.length)
			eqValue[band] = value;
	}

	public void save(Context context) {
		String settings = new Gson().toJson(this);
		SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PACKAGE, Context.MODE_PRIVATE).edit();
		editor.putString("settings", settings);
		editor.commit();
		context.sendBroadcast(new Intent(Constants.BOOM_UPDATE));
	}

	public static Settings load(Context context) {
		SharedPreferences pref = context.getSharedPreferences(Constants.PACKAGE, Context.MODE_PRIVATE);
		String settings = pref.getString("settings", "{}");
		// The "{}" fallback means nothing was saved. Gson builds parsed objects through the
		// implicit no-argument constructor, so fields missing from older stored JSON keep their
		// declared defaults.
		if(settings.equals("{}")) return new Settings();
		else return new Gson().fromJson(settings, Settings.class);
	}
}
