/*
 * Shows an About screen with three tappable rows (buy, share and rate) that change colour while
 * pressed and start a purchase, a share chooser or the store listing. The purchase helper is built
 * in onCreateView only if a listener was passed to setInAppListener before that point. Without
 * one, buying does nothing and every activity result goes straight to the superclass. When
 * Settings already records ads as disabled, the buy row is disabled, recoloured and relabelled as
 * a thank-you.
 */
package com.jaltenor.mx_audio_enhancer.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.mx_audio_enhancer.R;
import com.jaltenor.mx_audio_enhancer.billing.InAppPurchase;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.ui.util.FontUtil;

public class AboutFragment extends Fragment {

    private LinearLayout buyNow;
    private LinearLayout shareApp;
    private LinearLayout rateUS;

    /**
     * Null until onCreateView runs with a listener already set, and every use checks for null
     * first.
     */
    private InAppPurchase inAppPurchase;
    private InAppPurchase.InAppListener inAppListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.control_about, container, false);
        FontUtil.setTypeface(getContext(), v);

        buyNow = (LinearLayout) v.findViewById(R.id.ll_buy_now);
        shareApp = (LinearLayout) v.findViewById(R.id.ll_share_app);
        rateUS = (LinearLayout) v.findViewById(R.id.ll_rate_us);

        buyNow.setOnClickListener(onBuy());
        shareApp.setOnClickListener(onShare());
        rateUS.setOnClickListener(onRate());

        buyNow.setOnTouchListener(onTouch());
        shareApp.setOnTouchListener(onTouch());
        rateUS.setOnTouchListener(onTouch());

        if (inAppListener != null) {
            inAppPurchase = new InAppPurchase(getActivity())
                    .setInAppListener(inAppListener);
        }

        // Read only when the view is built, so a purchase recorded while this view is showing does
        // not restyle the row. The buy tap re-reads it instead.
        boolean adsDisabled = Settings.load(getContext()).isAdsDisabled;
        if (adsDisabled) {
            buyNow.setEnabled(false);
            buyNow.setBackgroundColor(getResources().getColor(R.color.cellOutlineAccent));
            ((TextView) buyNow.getChildAt(0)).setText("THANK YOU FOR PURCHASE!");
            ((TextView) buyNow.getChildAt(0)).setTextColor(getResources().getColor(R.color.cellTextAccent));
        }

        return v;
    }

    /**
     * Public so the host activity can forward billing results. Returns true only when a helper
     * exists and reports that it consumed the result.
     */
    public boolean checkIabHelperHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return inAppPurchase != null && inAppPurchase.checkIabHelperHandleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing helper does not claim fall through to the default fragment handling.
        if (!checkIabHelperHandleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper's onDestroy is also called from onDetach, so it can run twice for one
        // fragment.
        if (inAppPurchase != null) {
            inAppPurchase.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (inAppPurchase != null) {
            inAppPurchase.onDestroy();
        }
    }

    /**
     * Accent colours mark a pressed row and plain colours a released one. The cast assumes each
     * row's first child is a TextView.
     */
    private void style(LinearLayout ll, boolean isAccent) {
        if (isAccent) {
            ll.setBackgroundColor(getResources().getColor(R.color.cellOutlineAccent));
            ((TextView) ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.cellTextAccent));
        } else {
            ll.setBackgroundColor(getResources().getColor(R.color.cellOutline));
            ((TextView) ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.cellText));
        }
    }

    //Listeners
    private View.OnTouchListener onTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_DOWN accents the row and ACTION_UP restores it; any other action leaves
                // the colour as it is.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        style((LinearLayout) v, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        style((LinearLayout) v, false);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view still handles it and
                // fires the row's click listener.
                return false;
            }
        };
    }

    private View.OnClickListener onShare() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or launching the share is caught and ignored, so a
                // failed share leaves the screen unchanged.
                try {
                    // A plain-text ACTION_SEND wrapped in a chooser lets the user pick which app
                    // shares the message.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "MX Audio Enhancer - Equalizer, Bass Booster");
                    i.putExtra(Intent.EXTRA_TEXT, "Hey, I use MX Audio Enhancer to enhance my mobile audio. It has features like equalizer, bass booster & more.\nTry Now !\n\nhttps://play.google.com/store/apps/details?id=" + getContext().getPackageName());
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        };
    }

    private View.OnClickListener onRate() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme is tried first. If no activity can handle it, the catch opens
                // the same listing through an http address instead.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // and NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
            }
        };
    }

    private View.OnClickListener onBuy() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no helper the tap is ignored. With one, Settings is checked again so a
                // purchase already recorded is not started a second time.
                if (inAppPurchase != null) {
                    boolean adsDisabled = Settings.load(getContext()).isAdsDisabled;
                    if (!adsDisabled) {
                        inAppPurchase.buyNow();
                    }
                }
            }
        };
    }

    /**
     * Returns this for chaining. It only takes effect if called before onCreateView builds the
     * helper.
     */
    public AboutFragment setInAppListener(InAppPurchase.InAppListener listener) {
        this.inAppListener = listener;
        return this;
    }
}
