/*
 * Loads the saved settings and pushes them into the shared AudioEnhancer in one chain. The
 * equalizer follows boomStatus, while every other effect is enabled only when its value is above
 * zero. For example, viValue 0 disables the virtualizer, yet its strength is still set to 0.
 */
package com.jaltenor.mx_audio_enhancer.core;

import android.content.Context;

public class Boom {
	private AudioEnhancer audioEnhancer;
	private Context context;

	public Boom(Context context) {
		this.context = context;
		audioEnhancer = AudioEnhancer.getInstance();
	}

	public void enhance() {
		enhance(Settings.load(context));
	}

	private void enhance(Settings settings) {
		audioEnhancer
				.enableEqualizer(settings.boomStatus)
				.enableVirtualizer(settings.viValue > 0)
				.enableBassBoost(settings.bbValue > 0)
				.enablePresetReverb(settings.prPreset > 0)
				.enableLoudnessEnhancer(settings.loudValue > 0)
				.equalizer(settings.eqValue)
				.virtualizer(settings.viValue)
				.bassBoost(settings.bbValue)
				.presetReverb(settings.prPreset)
				.loudnessEnhancer(settings.loudValue);
	}
}
