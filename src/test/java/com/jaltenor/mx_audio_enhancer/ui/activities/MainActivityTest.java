/*
 * Robolectric tests that drive MainActivity the way a user would, by clicking views and dragging
 * sliders with touch events, then read back both the views and the Settings that each action
 * saved. Each test launches through Launch.start and drains the main looper after every action, so
 * that handlers, saves and dialogs have run before anything is asserted. A slider's progress holds
 * its band level plus 1500, highlighting is read from background colors, and ads are observed
 * through the banner text and the number of AlertDialogs shown. The last tests install a billing
 * service to exercise the About tab's buy, share and rate actions and the refusal of a purchase
 * whose signature does not verify.
 */
package com.jaltenor.mx_audio_enhancer.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.jaltenor.mx_audio_enhancer.Launch;
import com.jaltenor.mx_audio_enhancer.R;
import com.jaltenor.mx_audio_enhancer.billing.utils.IabHelper;
import com.jaltenor.mx_audio_enhancer.billing.utils.IabResult;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.core.constants.EqualizerPresets;
import com.jaltenor.mx_audio_enhancer.services.BoomService;
import com.jaltenor.mx_audio_enhancer.ui.custom.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The five equalizer sliders in band order, matching the index order of eqValue.
     */
    private static final int[] BANDS = {R.id.seekBar_band0, R.id.seekBar_band1, R.id.seekBar_band2, R.id.seekBar_band3, R.id.seekBar_band4};

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private MainActivity launch() {
        // Keeps the launched activity in the field so the helpers act on the current screen;
        // launching again replaces it.
        return activity = Launch.start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Lets the click's handlers and saves finish before the caller asserts.
        idle();
    }

    /** Touches the slider at the given fraction of its track and lets go, as a finger would. */
    private int drag(int id, float fraction) {
        SeekBar bar = activity.findViewById(id);
        // x is measured from the start of the track: on a 220-pixel bar with 10-pixel padding on
        // both sides, fraction 0.5 gives 10 + 0.5 × 200 = 110.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        // The up event at the same point ends the touch, so the bar sees a complete gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
        // Returns the progress the bar settled on, since the exact value depends on the layout's
        // size.
        return bar.getProgress();
    }

    private int[] sliderLevels() {
        int[] levels = new int[BANDS.length];
        // Removes the 1500 offset: a progress of 1800 reads as 300, and 600 reads as -900.
        for (int i = 0; i < BANDS.length; i++)
            levels[i] = ((SeekBar) activity.findViewById(BANDS[i])).getProgress() - 1500;
        return levels;
    }

    private Settings saved() {
        return Settings.load(app);
    }

    private static int background(View v) {
        // The cast holds only for a plain color background; any other drawable fails the test.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private int color(int id) {
        return app.getColor(id);
    }

    /** Asserts that, of the cells with the given ids, only the one at index accent is highlighted. */
    private void assertHighlighted(int[] cells, int accent) {
        // Every other cell has to show cellOutline, so a highlight left behind on an old cell also
        // fails.
        for (int i = 0; i < cells.length; i++)
            assertEquals("cell " + i, color(i == accent ? R.color.cellOutlineAccent : R.color.cellOutline),
                    background(activity.findViewById(cells[i])));
    }

    private TextView tabLabel(int tab) {
        return (TextView) ((ViewGroup) activity.findViewById(tab)).getChildAt(1);
    }

    @Test
    public void startShowsBoostTabSavedLevelsAndOfferLeadingToAbout() {
        Settings settings = new Settings();
        settings.eqValue = new int[]{300, -200, 0, 100, 700};
        // Saved before launch so that the sliders show these levels from the start.
        settings.save(app);
        launch();

        assertArrayEquals(settings.eqValue, sliderLevels());
        assertEquals(color(R.color.colorAccent2), tabLabel(R.id.tab_boost).getCurrentTextColor());
        assertNotNull(activity.findViewById(R.id.seekBar_bass_booster));

        // With ads on, launch shows an offer dialog; confirming it must switch to the About tab.
        SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("FLAT 50% OFF", offer.getTitleText());
        offer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertNotNull(activity.findViewById(R.id.ll_buy_now));
        assertEquals(color(R.color.colorAccent2), tabLabel(R.id.tab_about).getCurrentTextColor());
        assertEquals(color(R.color.colorPrimaryDark), tabLabel(R.id.tab_boost).getCurrentTextColor());
    }

    @Test
    public void powerSwitchSavesStateAndStartsThenStopsService() {
        launch();
        click(R.id.power);
        assertTrue(saved().boomStatus);
        // getNextStartedService consumes this start, so the later assertNull sees only new starts.
        assertEquals(BoomService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(color(R.color.powerOn), background(activity.findViewById(R.id.power)));

        // The system reports the started service as running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BoomService.class);
        // setServices makes the activity manager report BoomService as running from here on.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        click(R.id.power);
        assertFalse(saved().boomStatus);
        assertEquals(BoomService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(color(R.color.powerOff), background(activity.findViewById(R.id.power)));

        // A service already running when the screen opens, as after boot, stops on power off too
        Settings on = saved();
        on.boomStatus = true;
        on.save(app);
        launch();
        // Launching with power already on starts nothing; the stop below still sees the running
        // list set earlier.
        assertNull(shadowOf(app).getNextStartedService());
        click(R.id.power);
        assertEquals(BoomService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void equalizerDragSavesLevelAndKeepsItInSelectedUserPreset() {
        launch();
        int progress = drag(R.id.seekBar_band2, 0.8f);
        assertEquals(progress - 1500, saved().eqValue[2]);
        // user1 stays all zeros because no user preset had been picked yet.
        assertArrayEquals(new int[5], saved().user1);

        click(R.id.tab_preset);
        // After picking this cell, the drag below must save to user2 as well as to eqValue.
        click(R.id.ll_preset_13);
        progress = drag(R.id.seekBar_band0, 0.25f);
        assertEquals(progress - 1500, saved().user2[0]);
        assertEquals(progress - 1500, saved().eqValue[0]);

        click(R.id.ll_preset_0);
        // Picking a built-in preset moves the sliders away, and picking the cell again brings back
        // the user2 level.
        assertArrayEquals(EqualizerPresets.NORMAL.bands, sliderLevels());
        click(R.id.ll_preset_13);
        assertEquals(progress - 1500, sliderLevels()[0]);
        assertArrayEquals(saved().user2, saved().eqValue);

        // Sliders made in code draw as the inflated ones do
        for (CustomSeekBar bar : new CustomSeekBar[]{new CustomSeekBar(activity), new CustomSeekBar(activity, null, 0)}) {
            // Giving the bars a size lets draw run its drawing code; the test only needs this to
            // finish without an exception.
            bar.layout(0, 0, 200, 40);
            bar.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void presetPickMovesSlidersSavesAndHighlightsIt() {
        launch();
        click(R.id.tab_preset);
        int[] cells = new int[16];
        for (int i = 0; i < cells.length; i++)
            cells[i] = app.getResources().getIdentifier("ll_preset_" + i, "id", app.getPackageName());
        // Cell 7 is the one highlighted before any pick.
        assertHighlighted(cells, 7);

        click(R.id.ll_preset_3);
        assertArrayEquals(EqualizerPresets.ROCK.bands, sliderLevels());
        assertArrayEquals(EqualizerPresets.ROCK.bands, saved().eqValue);
        assertEquals(EqualizerPresets.ROCK.id, saved().eqPreset);
        assertHighlighted(cells, 3);
    }

    @Test
    public void boostSlidersSaveValuesAndShowThemAgain() {
        launch();
        int bass = drag(R.id.seekBar_bass_booster, 0.5f);
        int virtualizer = drag(R.id.seekBar_virtualizer, 0.3f);
        int loudness = drag(R.id.seekBar_loudness_enhancer, 0.9f);
        assertEquals(bass, saved().bbValue);
        assertEquals(virtualizer, saved().viValue);
        assertEquals(loudness, saved().loudValue);
        // Nonzero values show the drags moved the bars, so the later equality is more than
        // matching defaults.
        assertTrue(bass > 0 && virtualizer > 0 && loudness > 0);

        click(R.id.tab_reverb);
        // Whatever switching tabs does to the bars, they have to show the saved values again.
        click(R.id.tab_boost);
        assertEquals(bass, ((SeekBar) activity.findViewById(R.id.seekBar_bass_booster)).getProgress());
        assertEquals(virtualizer, ((SeekBar) activity.findViewById(R.id.seekBar_virtualizer)).getProgress());
        assertEquals(loudness, ((SeekBar) activity.findViewById(R.id.seekBar_loudness_enhancer)).getProgress());
    }

    @Test
    public void reverbPickSavesPresetAndHighlightsIt() {
        launch();
        click(R.id.tab_reverb);
        int[] cells = {R.id.ll_reverb_0, R.id.ll_reverb_1, R.id.ll_reverb_2, R.id.ll_reverb_3, R.id.ll_reverb_4, R.id.ll_reverb_5, R.id.ll_reverb_6};
        // Cell 6 is highlighted before any pick, and cell 4 stands for PRESET_LARGEHALL.
        assertHighlighted(cells, 6);
        click(R.id.ll_reverb_4);
        assertEquals(PresetReverb.PRESET_LARGEHALL, saved().prPreset);
        assertHighlighted(cells, 4);
    }

    private int interstitialsShown() {
        int n = 0;
        // Counts every AlertDialog shown since the test began; these are taken as interstitial
        // ads.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog) n++;
        return n;
    }

    @Test
    public void adsComeOnThirdEventAfterLaunchThenEveryEleventh() {
        launch();
        TextView banner = activity.findViewById(R.id.adView);
        click(R.id.tab_preset);
        click(R.id.ll_preset_2);
        assertEquals("", banner.getText().toString());
        assertEquals(0, interstitialsShown());
        // Power is the third action after launch (preset tab, preset 2, power) and brings the
        // first banner and interstitial.
        click(R.id.power);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(1, interstitialsShown());

        for (int i = 0; i < 10; i++) click(R.id.tab_boost);
        assertEquals(1, interstitialsShown());
        // Actions 4 to 13 show nothing; this one is action 14, eleven after the first ad, and
        // brings the second.
        click(R.id.tab_reverb);
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void adsDisabledShowNoOfferAndRequestNoAds() {
        Settings settings = new Settings();
        settings.isAdsDisabled = true;
        settings.save(app);
        launch();
        // No offer dialog is shown when ads are disabled.
        assertNull(ShadowDialog.getLatestDialog());
        // Twelve actions go well past the third, which would otherwise show an ad.
        for (int i = 0; i < 12; i++) click(R.id.tab_preset);
        assertEquals("", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(0, interstitialsShown());

        click(R.id.tab_about);
        TextView buy = (TextView) ((ViewGroup) activity.findViewById(R.id.ll_buy_now)).getChildAt(0);
        assertEquals("THANK YOU FOR PURCHASE!", buy.getText().toString());
        click(R.id.ll_buy_now);
        // No buy intent is started once ads are already removed.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void aboutRemoveAdsEndsUnpaidShareAndRateOpenTheStore() {
        Launch.installStore(new InAppBillingService().onBind(null));
        launch();
        click(R.id.tab_about);
        click(R.id.ll_buy_now);
        assertFalse(saved().isAdsDisabled);
        // With the default store, buying starts no intent sender and ads stay on.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        click(R.id.ll_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jaltenor.mx_audio_enhancer"));

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.jaltenor.mx_audio_enhancer");
        // Once activities are checked, startActivity fails for any intent that nothing resolves,
        // so only the URIs registered below can open.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        // With only the web page resolvable, Rate opens it.
        click(R.id.ll_rate_us);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        Uri market = Uri.parse("market://details?id=com.jaltenor.mx_audio_enhancer");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), new ResolveInfo());
        // Once the market URI resolves as well, Rate opens that one instead.
        click(R.id.ll_rate_us);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() {
        // With no billing service on the device, setup reports a failure
        final IabResult[] setup = new IabResult[1];
        // No store has been installed yet, so the service lookup is empty and the listener runs
        // inside startSetup with code 3.
        new IabHelper(app, "key").startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult r) {
                setup[0] = r;
            }
        });
        assertTrue(setup[0].isFailure());

        // A store that hands out a buy intent, so the purchase flow waits for its result
        Launch.installStore(new InAppBillingService.Store() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                // The bundle has no RESPONSE_CODE, so it reads as 0 (OK) and launchPurchaseFlow
                // goes on to start the buy intent.
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        });
        launch();
        click(R.id.tab_about);
        click(R.id.ll_buy_now);
        // The request code the activity used; handleActivityResult accepts only this code.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;

        // Without a RESPONSE_CODE extra, handleActivityResult's default of 0 counts as OK, so the
        // purchase reaches signature verification.
        Intent result = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.jaltenor.mx_audio_enhancer.remove.ads\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        activity.onActivityResult(requestCode, Activity.RESULT_OK, result);
        idle();
        // The signature does not verify, so the purchase is refused and ads stay enabled.
        assertFalse(saved().isAdsDisabled);
    }
}
