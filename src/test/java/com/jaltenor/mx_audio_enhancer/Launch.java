/*
 * Robolectric test class that starts the real MainActivity from the app's launcher intent and
 * prints what its first screen shows: any open dialog, the highlighted tab, the five band levels
 * and the saved power state. installStore registers a billing service binder for the store's bind
 * intent with the shadow package manager and the shadow application, so that billing setup inside
 * the app resolves and binds it. start builds the activity and drains the main looper. Both
 * helpers are public static for use by other tests, and installStore has to run before start for
 * setup to find the service.
 */
package com.jaltenor.mx_audio_enhancer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Starts the app as its host, Robolectric, would and prints its first screen. Run it with
 * `mvn -q test -Dtest=Launch`; the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * The host's part: the stand-in store service (stubs/) answers as the device's billing service.
     */
    public static void installStore(IBinder store) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        // Without this entry, queryIntentServices finds nothing and IabHelper.startSetup reports
        // billing unavailable without binding.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Maps the same intent to the given binder, so bindService hands it to onServiceConnected.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
    }

    /**
     * Starts MainActivity from the app's launcher intent, as Android does.
     */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Drains work posted during startup, such as service callbacks and dialogs, before the
        // caller inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void run() {
        installStore(new InAppBillingService().onBind(null));
        MainActivity activity = start();

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + dialog.getTitleText() + " - " + dialog.getContentText());
        int accent = activity.getColor(R.color.colorAccent2);
        for (int tab : new int[]{R.id.tab_preset, R.id.tab_boost, R.id.tab_reverb, R.id.tab_about}) {
            // The label is the tab's second child; a tab counts as selected when its text is drawn
            // in the accent color.
            TextView label = (TextView) ((ViewGroup) activity.findViewById(tab)).getChildAt(1);
            if (label.getCurrentTextColor() == accent) System.out.println("Selected tab: " + label.getText());
        }
        StringBuilder levels = new StringBuilder("Band levels:");
        // A slider's progress is its level plus 1500, so a progress of 1800 prints as 300.
        for (int band : new int[]{R.id.seekBar_band0, R.id.seekBar_band1, R.id.seekBar_band2, R.id.seekBar_band3, R.id.seekBar_band4})
            levels.append(' ').append(((SeekBar) activity.findViewById(band)).getProgress() - 1500);
        System.out.println(levels);
        System.out.println("Power: " + (Settings.load(activity).boomStatus ? "on" : "off"));
    }
}
