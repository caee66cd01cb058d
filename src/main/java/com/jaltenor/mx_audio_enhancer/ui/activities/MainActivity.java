/*
 * Main screen that edits audio settings and keeps them saved. onCreate binds the views in init and
 * then loads settings once. After that, the fragment callbacks, the band sliders and the power
 * button all write fields of that one settings object and call saveAndNotifyService. The power
 * flag decides whether the service is started or stopped, and each start or stop first checks
 * whether it is already running. Tab clicks, preset picks and turning power on count toward an ad
 * counter, which requests ads every few events unless ads are disabled.
 */
package com.jaltenor.mx_audio_enhancer.ui.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jaltenor.mx_audio_enhancer.R;
import com.jaltenor.mx_audio_enhancer.ads.AdMob;
import com.jaltenor.mx_audio_enhancer.billing.InAppPurchase;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.core.constants.EqualizerPresets;
import com.jaltenor.mx_audio_enhancer.services.BoomService;
import com.jaltenor.mx_audio_enhancer.ui.custom.CustomSeekBar;
import com.jaltenor.mx_audio_enhancer.ui.fragments.AboutFragment;
import com.jaltenor.mx_audio_enhancer.ui.fragments.BoostFragment;
import com.jaltenor.mx_audio_enhancer.ui.fragments.PresetFragment;
import com.jaltenor.mx_audio_enhancer.ui.fragments.ReverbFragment;
import com.jaltenor.mx_audio_enhancer.ui.util.FontUtil;

public class MainActivity extends AppCompatActivity {
    /**
     * The counter must go above this value, so after a reset to 0 it takes 11 counted events to
     * request ads again.
     */
    private static final int AD_FREE_LIMIT = 10;
    /**
     * The fragments are built with the activity, but settings stays null until
     * loadSettingsAndUpdateUI runs. No callback may run before onCreate has finished.
     */
    private final ReverbFragment reverbFragment = new ReverbFragment().setPresetChangeListener(new ReverbFragment.PresetChangeListener() {
        @Override
        public void onPresetChange(int preset) {
            settings.prPreset = preset;
            saveAndNotifyService();
        }
    });
    private final BoostFragment boostFragment = new BoostFragment().setValueChangeListener(new BoostFragment.ValueChangeListener() {
        @Override
        public void onBassChange(int value) {
            settings.bbValue = value;
            saveAndNotifyService();
        }

        @Override
        public void onVirtualizerChange(int value) {
            settings.viValue = value;
            saveAndNotifyService();
        }

        @Override
        public void onLoudnessChange(int value) {
            settings.loudValue = value;
            saveAndNotifyService();
        }
    });
    private final PresetFragment presetFragment = new PresetFragment().setPresetChangeListener(new PresetFragment.PresetChangeListener() {
        @Override
        public void onPresetChange(EqualizerPresets preset) {
            // The user presets read the arrays kept in settings, so slider edits made under them
            // are replayed. Built-in presets use the fixed gains from the enum.
            int[] eq;
            if (preset.equals(EqualizerPresets.USER1))
                eq = settings.user1;
            else if (preset.equals(EqualizerPresets.USER2))
                eq = settings.user2;
            else if (preset.equals(EqualizerPresets.USER3))
                eq = settings.user3;
            else if (preset.equals(EqualizerPresets.USER4))
                eq = settings.user4;
            else
                eq = preset.bands;

            // Sliders hold gain plus 1500, so Soft's band 2 gain of -750 shows as progress 750.
            // These setProgress calls trigger no save, because the slider listener acts only on
            // touch release.
            sbBand0.setProgress(eq[0] + 1500);
            sbBand1.setProgress(eq[1] + 1500);
            sbBand2.setProgress(eq[2] + 1500);
            sbBand3.setProgress(eq[3] + 1500);
            sbBand4.setProgress(eq[4] + 1500);

            settings.setEqValue(0, eq[0]);
            settings.setEqValue(1, eq[1]);
            settings.setEqValue(2, eq[2]);
            settings.setEqValue(3, eq[3]);
            settings.setEqValue(4, eq[4]);

            // Recording the id means later slider releases write into the matching user array.
            settings.eqPreset = preset.id;

            // Ads event
            validAdsEvent();

            // Save
            saveAndNotifyService();
        }
    });
    private final AboutFragment aboutFragment = new AboutFragment().setInAppListener(new InAppPurchase.InAppListener() {
        @Override
        public void onPaid() {
            // Only the flag changes here. An AdMob object created earlier stays in place, but
            // validAdsEvent checks the flag and stops requesting ads.
            settings.isAdsDisabled = true;
            saveAndNotifyService();
        }
    });
    private LinearLayout tabPreset;
    private LinearLayout tabBoost;
    private LinearLayout tabReverb;
    private LinearLayout tabAbout;
    private CustomSeekBar sbBand0;
    private CustomSeekBar sbBand1;
    private CustomSeekBar sbBand2;
    private CustomSeekBar sbBand3;
    private CustomSeekBar sbBand4;
    private ImageView ivPower;
    private Settings settings;
    private AdMob adMob;
    /**
     * Starting at 8, the first ad request comes on the third counted event: 9, then 10, then 11 is
     * above the limit.
     */
    private int adEvent = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init must run first, because loading sets slider progress and the power color on views
        // that init looks up.
        init();
        loadSettingsAndUpdateUI();

        // Shown on every create while ads are enabled. Its confirm button switches to the about
        // tab.
        if (!settings.isAdsDisabled) {
            new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                    .setTitleText("FLAT 50% OFF")
                    .setContentText("You can remove ads with limited time flat 50% offer. Check it on about tab.")
                    .setCustomImage(R.drawable.ic_gift)
                    .setConfirmText("Okay")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            showTab(aboutFragment, tabAbout);
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service whenever the activity is destroyed, whatever the power setting. The
        // next create starts it again if power is on.
        stopService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs only when the about fragment's check returns true.
        if (aboutFragment != null && aboutFragment.checkIabHelperHandleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void init() {
        // Applies the app font to the whole content view tree.
        FontUtil.setTypeface(getApplicationContext(), findViewById(android.R.id.content));

        // Init tabs
        tabPreset = (LinearLayout) findViewById(R.id.tab_preset);
        tabBoost = (LinearLayout) findViewById(R.id.tab_boost);
        tabReverb = (LinearLayout) findViewById(R.id.tab_reverb);
        tabAbout = (LinearLayout) findViewById(R.id.tab_about);

        // Each tab click counts an ad event and swaps in the fragment held by the matching field.
        tabPreset.setOnClickListener(tabOnClickListener(presetFragment));
        tabBoost.setOnClickListener(tabOnClickListener(boostFragment));
        tabReverb.setOnClickListener(tabOnClickListener(reverbFragment));
        tabAbout.setOnClickListener(tabOnClickListener(aboutFragment));

        // Init band sliding
        sbBand0 = (CustomSeekBar) findViewById(R.id.seekBar_band0);
        sbBand1 = (CustomSeekBar) findViewById(R.id.seekBar_band1);
        sbBand2 = (CustomSeekBar) findViewById(R.id.seekBar_band2);
        sbBand3 = (CustomSeekBar) findViewById(R.id.seekBar_band3);
        sbBand4 = (CustomSeekBar) findViewById(R.id.seekBar_band4);

        // The index given here is the position in eqValue and in the user arrays that this slider
        // writes.
        sbBand0.setOnSeekBarChangeListener(eqBandOnChangeListener(0));
        sbBand1.setOnSeekBarChangeListener(eqBandOnChangeListener(1));
        sbBand2.setOnSeekBarChangeListener(eqBandOnChangeListener(2));
        sbBand3.setOnSeekBarChangeListener(eqBandOnChangeListener(3));
        sbBand4.setOnSeekBarChangeListener(eqBandOnChangeListener(4));

        // Init power
        ivPower = (ImageView) findViewById(R.id.power);
        ivPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new flag is saved before the service is started or stopped.
                settings.boomStatus = !settings.boomStatus;

                // Save
                saveAndNotifyService();

                // Update
                if (settings.boomStatus) {
                    // Only turning power on counts toward ads. Turning it off does not.
                    validAdsEvent();
                    startService();
                    ivPower.setBackgroundColor(getResources().getColor(R.color.powerOn));
                } else {
                    stopService();
                    ivPower.setBackgroundColor(getResources().getColor(R.color.powerOff));
                }
            }
        });
    }

    private void loadSettingsAndUpdateUI() {
        // From here on, every listener reads and writes this loaded object.
        settings = Settings.load(getApplicationContext());
        // Stored gains are shifted by 1500 into slider progress. onStopTrackingTouch applies the
        // reverse shift.
        sbBand0.setProgress(settings.eqValue[0] + 1500);
        sbBand1.setProgress(settings.eqValue[1] + 1500);
        sbBand2.setProgress(settings.eqValue[2] + 1500);
        sbBand3.setProgress(settings.eqValue[3] + 1500);
        sbBand4.setProgress(settings.eqValue[4] + 1500);

        if (settings.boomStatus) {
            startService();
            ivPower.setBackgroundColor(getResources().getColor(R.color.powerOn));
        } else {
            stopService();
            ivPower.setBackgroundColor(getResources().getColor(R.color.powerOff));
        }

        // AdMob is created only if ads are enabled at startup. If they are off, validAdsEvent does
        // nothing for the life of this activity.
        if (!settings.isAdsDisabled)
            adMob = new AdMob(this);

        // The boost tab is always the first one shown.
        showTab(boostFragment, tabBoost);
    }

    /**
     * Only writes settings to storage. Nothing in this method signals the service directly.
     */
    private void saveAndNotifyService() {
        settings.save(getApplicationContext());
    }

    private void validAdsEvent() {
        // Both checks are needed: adMob is null when ads were off at startup, and the flag covers
        // a purchase made later.
        if (adMob != null && !settings.isAdsDisabled)
            if (++adEvent > AD_FREE_LIMIT) {
                // Reset before requesting, so the next pair of requests needs another 11 events.
                adEvent = 0;
                adMob.requestBannerAd();
                adMob.requestInterstitialAd();
            }
    }

    /**
     * Only touch release is handled, so a drag saves once. Programmatic setProgress calls save
     * nothing.
     */
    private SeekBar.OnSeekBarChangeListener eqBandOnChangeListener(final int band) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, progress 1800 gives a gain of 300, and progress 0 gives -1500.
                int value = seekBar.getProgress() - 1500;

                // Set equalizer
                settings.setEqValue(band, value);

                // Store user preset
                if (settings.eqPreset == EqualizerPresets.USER1.id)
                    settings.user1[band] = value;
                else if (settings.eqPreset == EqualizerPresets.USER2.id)
                    settings.user2[band] = value;
                else if (settings.eqPreset == EqualizerPresets.USER3.id)
                    settings.user3[band] = value;
                else if (settings.eqPreset == EqualizerPresets.USER4.id)
                    settings.user4[band] = value;

                // Save
                saveAndNotifyService();
            }
        };
    }

    /**
     * The clicked view itself is passed to showTab as the tab to highlight, so this listener
     * belongs only on the tab layouts.
     */
    private View.OnClickListener tabOnClickListener(final Fragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validAdsEvent();

                showTab(fragment, (ViewGroup) v);
            }
        };
    }

    /**
     * Each tab layout must have an ImageView at child 0 and a TextView at child 1. Every tab is
     * reset to its plain icon and dark label before the given one is highlighted.
     */
    private void showTab(Fragment fragment, ViewGroup vg) {
        // Show fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in frame_control, so only one control panel shows
        // at a time.
        transaction.replace(R.id.frame_control, fragment);
        // commit schedules the transaction rather than running it at once.
        transaction.commit();

        // Reset tab icon
        ((ImageView) tabPreset.getChildAt(0)).setImageResource(R.drawable.ic_preset);
        ((ImageView) tabBoost.getChildAt(0)).setImageResource(R.drawable.ic_boost);
        ((ImageView) tabReverb.getChildAt(0)).setImageResource(R.drawable.ic_reverb);
        ((ImageView) tabAbout.getChildAt(0)).setImageResource(R.drawable.ic_about);

        // Reset tab label
        ((TextView) tabPreset.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        ((TextView) tabBoost.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        ((TextView) tabReverb.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        ((TextView) tabAbout.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        // Set rolled tab theme
        switch (vg.getId()) {
            // A view id not listed here keeps the plain icon but still gets the accent label color
            // below.
            case R.id.tab_boost:
                ((ImageView) vg.getChildAt(0)).setImageResource(R.drawable.ic_boost_accent);
                break;
            case R.id.tab_preset:
                ((ImageView) vg.getChildAt(0)).setImageResource(R.drawable.ic_preset_accent);
                break;
            case R.id.tab_reverb:
                ((ImageView) vg.getChildAt(0)).setImageResource(R.drawable.ic_reverb_accent);
                break;
            case R.id.tab_about:
                ((ImageView) vg.getChildAt(0)).setImageResource(R.drawable.ic_about_accent);
                break;
        }

        ((TextView) vg.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorAccent2));
    }

    /**
     * Start mixer service
     */
    private void startService() {
        // The running check skips a second start call when the service is already up.
        if (!isServiceRunning(BoomService.class))
            startService(new Intent(this, BoomService.class));
    }

    /**
     * Stop mixer service
     */
    private void stopService() {
        // A service started elsewhere, for example by the receiver, is stopped here too.
        if (isServiceRunning(BoomService.class))
            stopService(new Intent(this, BoomService.class));
    }

    /**
     * Check if service is running
     *
     * @param serviceClass service class
     * @return true for running service
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Matches by fully qualified class name. Integer.MAX_VALUE asks for the list without a
        // size cap.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        // Also reached when the list is empty.
        return false;
    }
}
