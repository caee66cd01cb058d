/*
 * Wraps one set of Android audio effects in a process-wide singleton and offers chainable methods
 * that switch them on or off or change their parameters. Each effect is created with priority
 * Integer.MAX_VALUE on audio session 0, the global output mix. The loudness enhancer is created
 * only on KitKat and later, and stays null if its constructor throws, so both of its methods check
 * for null. Every method returns the shared instance so calls can be chained.
 */
package com.jaltenor.mx_audio_enhancer.core;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

public class AudioEnhancer {
	/**
	 * Created eagerly when the class loads, so an effect constructor that throws, other than the
	 * loudness enhancer's, fails class initialisation.
	 */
	private static AudioEnhancer instance = new AudioEnhancer();

	private Equalizer equalizer = new Equalizer(Integer.MAX_VALUE, 0);
	private BassBoost bassBoost = new BassBoost(Integer.MAX_VALUE, 0);
	private Virtualizer virtualizer = new Virtualizer(Integer.MAX_VALUE, 0);
	private PresetReverb presetReverb = new PresetReverb(Integer.MAX_VALUE, 0);
	private LoudnessEnhancer loudnessEnhancer = getLoudnessEnhancer();

	private AudioEnhancer() {
	}

	private LoudnessEnhancer getLoudnessEnhancer() {
		LoudnessEnhancer loudnessEnhancer = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				loudnessEnhancer = new LoudnessEnhancer(0);
			}
			catch(Exception ex) {
				loudnessEnhancer = null;//silently ignore error in devices without supports
			}
		}

		return loudnessEnhancer;
	}

	public static AudioEnhancer getInstance() {
		return instance;
	}

	public AudioEnhancer enableEqualizer(boolean enabled) {
		equalizer.setEnabled(enabled);
		return instance;
	}

	public AudioEnhancer enableBassBoost(boolean enabled) {
		bassBoost.setEnabled(enabled);
		return instance;
	}

	public AudioEnhancer enableVirtualizer(boolean enabled) {
		virtualizer.setEnabled(enabled);
		return instance;
	}

	public AudioEnhancer enablePresetReverb(boolean enabled) {
		presetReverb.setEnabled(enabled);
		return instance;
	}

	public AudioEnhancer enableLoudnessEnhancer(boolean enabled) {
		if (loudnessEnhancer != null)
			loudnessEnhancer.setEnabled(enabled);

		return instance;
	}

	/**
	 * Levels are applied only when exactly five values are given, with band i set to band[i] cast
	 * to short. Any other length leaves the equalizer unchanged.
	 */
	public AudioEnhancer equalizer(int[] band) {
		for (int i = 0; i < band.length; i++)
			if (band.length == 5) equalizer.setBandLevel((short) i, (short) band[i]);

		return instance;
	}

	public AudioEnhancer virtualizer(int value) {
		virtualizer.setStrength((short) value);
		return instance;
	}

	public AudioEnhancer bassBoost(int value) {
		bassBoost.setStrength((short) value);
		return instance;
	}

	public AudioEnhancer loudnessEnhancer(int value) {
		if (loudnessEnhancer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			loudnessEnhancer.setTargetGain(value);

		return instance;
	}

	public AudioEnhancer presetReverb(int preset) {
		presetReverb.setPreset((short) preset);
		return instance;
	}
}
