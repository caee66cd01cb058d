package com.jaltenor.mx_audio_enhancer.billing;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.mx_audio_enhancer.billing.utils.IabHelper;
import com.jaltenor.mx_audio_enhancer.billing.utils.IabResult;
import com.jaltenor.mx_audio_enhancer.billing.utils.Inventory;
import com.jaltenor.mx_audio_enhancer.billing.utils.Purchase;

/**
 * Calls onPaid in two cases: the inventory shows remove-ads is already owned, or a purchase of it
 * completes.
 */
public class InAppPurchase {

    public interface InAppListener {
        void onPaid();
    }

    private InAppListener listener;
    public InAppPurchase setInAppListener(InAppListener listener) {
        this.listener = listener;
        return this;
    }

    // The helper object
    private IabHelper mHelper;

    private static final String TAG = "com.jaltenor.mx_audio_enhancer";

    // SKU for the remove-ads upgrade
    private static final String SKU_REMOVE_ADS = "com.jaltenor.mx_audio_enhancer.remove.ads";
    private static final int RC_REQUEST = 10111;

    private Activity activity;

    private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public InAppPurchase(Activity activity) {
        this.activity = activity;

        // Create the helper, passing it our context and the public key
        // to verify signatures with
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // debug logging stays off
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup stops silently. No inventory query runs, so setup alone never
                // leads to onPaid.
                if (!result.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Setup done, query the items we own.
                mHelper.queryInventoryAsync(true, mGotInventoryListener);
            }
        });
    }

    /**
     * Passes the activity result to the helper.
     * Returns true when the helper exists and did not handle the result.
     */
    public boolean checkIabHelperHandleActivityResult(int requestCode, int resultCode, Intent data) {

        // A null helper returns false, the same as a result the helper handled.
        if (mHelper == null) return false;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disposes the IabHelper object and releases the resources taken by mHelper.
     */
    public void onDestroy() {
        if (mHelper != null) mHelper.dispose();
        // Setting this to null is what the async listeners check so they stop after dispose.
        mHelper = null;
    }


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // Already owning the remove-ads item counts as paid
            Purchase removeAd = inventory.getPurchase(SKU_REMOVE_ADS);
            if (removeAd != null ) {
                if (listener!=null) listener.onPaid();
                return;
            }
        }
    };

    /**
     * Fixed developer payload sent with every purchase. No callback here reads it back.
     */
    private static final String payload = "ADFREE";

    public void buyNow() {
        // Uses request code 10001 rather than RC_REQUEST. Does nothing once disposed.
        if (mHelper != null) mHelper.launchPurchaseFlow(activity, SKU_REMOVE_ADS, 10001,
                mGotPurchaseFinishedListener, payload);
    }

    // Listener that's called when a purchase finishes
    IabHelper.OnIabPurchaseFinishedListener mGotPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            // Any other SKU is ignored, and the payload is not checked.
            if (!purchase.getSku().equals(SKU_REMOVE_ADS)) {
                return;
            }

            if (listener !=null) listener.onPaid();
        }
    };

}
