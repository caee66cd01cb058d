/*
 * Robolectric tests of BoomService and the paths that restart it. They save Settings, drive the
 * service's lifecycle with ServiceController, and read the audio effects back out of the
 * AudioEnhancer singleton by reflection. The first test checks that a start applies every saved
 * value and that a later save is applied as well. The other two count the service starts that the
 * shadow application records after a destroy or a boot broadcast.
 */
package com.jaltenor.mx_audio_enhancer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;

import com.jaltenor.mx_audio_enhancer.core.AudioEnhancer;
import com.jaltenor.mx_audio_enhancer.core.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BoomServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The effect that the enhancer holds in the named field. */
    @SuppressWarnings("unchecked")
    private static <T extends AudioEffect> T effect(String field) throws Exception {
        // The names passed in must match AudioEnhancer's private fields, or getDeclaredField
        // throws and the test fails.
        java.lang.reflect.Field f = AudioEnhancer.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(AudioEnhancer.getInstance());
    }

    private static void idle() {
        // Delivers the work queued on the main looper, including the broadcasts these checks
        // depend on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertBoomStarted() {
        // getNextStartedService removes the intent it returns, so two calls in a row check two
        // separate starts.
        assertEquals(BoomService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startedServiceAppliesSavedSettingsAndEverySave() throws Exception {
        Settings settings = new Settings();
        settings.boomStatus = true;
        settings.eqValue = new int[]{300, -200, 0, 100, 700};
        settings.bbValue = 600;
        settings.viValue = 250;
        settings.prPreset = PresetReverb.PRESET_LARGEROOM;
        settings.loudValue = 400;
        settings.save(app);
        // startCommand runs onStartCommand, which applies the saved values before the assertions
        // below.
        Robolectric.buildService(BoomService.class).create().startCommand(0, 1);

        Equalizer equalizer = effect("equalizer");
        BassBoost bassBoost = effect("bassBoost");
        Virtualizer virtualizer = effect("virtualizer");
        PresetReverb reverb = effect("presetReverb");
        LoudnessEnhancer loudness = effect("loudnessEnhancer");
        assertTrue(equalizer.getEnabled());
        for (short band = 0; band < 5; band++)
            assertEquals(settings.eqValue[band], equalizer.getBandLevel(band));
        assertEquals(600, bassBoost.getRoundedStrength());
        assertEquals(250, virtualizer.getRoundedStrength());
        assertEquals(PresetReverb.PRESET_LARGEROOM, reverb.getPreset());
        assertEquals(400f, loudness.getTargetGain(), 0f);
        assertTrue(bassBoost.getEnabled() && virtualizer.getEnabled() && reverb.getEnabled() && loudness.getEnabled());

        settings.boomStatus = false;
        settings.eqValue[4] = -900;
        settings.bbValue = 0;
        settings.prPreset = PresetReverb.PRESET_NONE;
        settings.save(app);
        // The checks below pass only if this save reaches the running service's update receiver
        // and the new values are applied once the looper is idle.
        idle();
        assertFalse(equalizer.getEnabled());
        assertEquals(-900, equalizer.getBandLevel((short) 4));
        assertFalse(bassBoost.getEnabled());
        assertFalse(reverb.getEnabled());
        // With power off, the equalizer, bass boost and reverb are disabled, while the virtualizer
        // and loudness enhancer stay enabled.
        assertTrue(virtualizer.getEnabled() && loudness.getEnabled());
    }

    @Test
    public void destroyedWhilePowerIsOnRestartsThroughReceiver() {
        ServiceController<BoomService> service = Robolectric.buildService(BoomService.class).create().startCommand(0, 1);
        service.destroy();
        idle();
        // With no saved power-on state, destroying the service starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        Settings settings = new Settings();
        settings.boomStatus = true;
        settings.save(app);
        Robolectric.buildService(BoomService.class).create().startCommand(0, 1).destroy();
        idle();
        // BoomReceiver starts the service, then the daemon starts it again
        assertBoomStarted();
        assertBoomStarted();
    }

    @Test
    public void receiverStartsServiceAndDaemonOnBoot() {
        // A boot broadcast leads to exactly two starts of BoomService, and the third lookup finds
        // none.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertBoomStarted();
        assertBoomStarted();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
