/*
 * Binds the store's in-app billing service, reads the owned purchases and runs the buy flow, and
 * accepts a purchase only when its RSA signature verifies against the Base64 public key passed to
 * the constructor. startSetup stores the bound service that queryPurchases and launchPurchaseFlow
 * call, so it has to connect first; dispose clears that service. A purchase spans two calls:
 * launchPurchaseFlow stores a request code and a listener, and handleActivityResult consumes them
 * when the activity result with that code arrives. Outcomes reach the listeners as IabResult
 * values that carry either the store's response code or one of the negative codes below.
 */
package com.jaltenor.mx_audio_enhancer.billing.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the store's in-app billing service, version 3. A purchase counts only when its
 * signature verifies against the public key given to the constructor.
 */
public class IabHelper {

    /**
     * Called synchronously with code 3 when no billing service resolves; otherwise called from
     * onServiceConnected after binding.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Runs on the main thread; the inventory holds only purchases whose signatures verified.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The purchase argument is null whenever the result is a failure.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    // The store's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also used when launchPurchaseFlow finds no connected service.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    /**
     * Passed as the API version on every call to the service.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The same key is read from the store's bundles and from the purchase result intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * The application context is taken once, so bindService and unbindService always run on the
     * same context whatever the caller passed.
     */
    private final Context context;
    private final String signatureBase64;
    private boolean debugLog = false;

    /**
     * Null until onServiceConnected runs, and again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    /**
     * Null when startSetup found no service, so dispose skips unbinding in that case.
     */
    private ServiceConnection serviceConnection;

    // The purchase flow waiting for its activity result
    private int requestCode;
    /**
     * Non-null only while a started purchase flow waits for its activity result.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the store's billing service and reports whether it supports in-app purchases, or a
     * failure when no billing service is installed.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the store's package limits the bind to that package's service.
        intent.setPackage("com.android.vending");
        // With nothing to bind, the listener runs before startSetup returns.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // A code of 0 means in-app items are supported; any exception from the call
                    // becomes -1001.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // The listener is called even when the code is not OK, and the service stays set.
                listener.onIabSetupFinished(new IabResult(response, "Checked in-app billing support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // Binding is asynchronous, so the setup listener only runs later from onServiceConnected.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        // The connection is unbound only if startSetup registered one.
        if (serviceConnection != null) context.unbindService(serviceConnection);
        serviceConnection = null;
        service = null;
        // Clearing the listener makes a later handleActivityResult return false.
        purchaseListener = null;
    }

    /**
     * Reads the owned purchases off the main thread and reports them on it. Only purchases are
     * read: no SKU details are asked for, whatever querySkuDetails says.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        // The handler is tied to the main looper, so the listener runs on the main thread
        // whichever thread made the call.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread and nothing cancels it, so the listener can still run
        // after dispose.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(inventory);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        // A null token asks for the first page.
        String continuationToken = null;
        do {
            Bundle owned;
            try {
                // If setup never connected, the service is null, and the resulting
                // NullPointerException is caught here as -1001.
                owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            } catch (Exception e) {
                return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Could not query owned items.");
            }
            // A bundle without this key reads as 0, which counts as OK.
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error querying owned items.");

            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel: entry i of one belongs with entry i of
            // the other.
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = verify(data.get(i), signatures.get(i));
                // Purchases that fail verification are dropped without notice, and a second
                // purchase with the same SKU replaces the first.
                if (purchase != null) inventory.addPurchase(purchase);
            }
            // A null token ends the loop; if a later page fails, purchases from the earlier pages
            // stay in the inventory.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
    }

    /**
     * Asks the store for the buy intent of the SKU and starts it for a result with the given
     * request code; handleActivityResult takes that result. A failure is reported at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult failure;
        if (service == null) {
            failure = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        } else {
            try {
                Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = buyIntentBundle.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    // The request code and listener are stored only once the store has returned a
                    // buy intent, and a second flow overwrites them.
                    this.requestCode = requestCode;
                    purchaseListener = listener;
                    PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                failure = new IabResult(response, "Unable to buy item.");
            } catch (Exception e) {
                // Clears the listener in case the failure came after it was stored, such as a null
                // BUY_INTENT or a failed send, so that no stale result gets handled.
                purchaseListener = null;
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase.");
            }
        }
        log(failure);
        // Failures are reported synchronously, before the method returns.
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the result of the purchase flow started with this request code and reports the
     * purchase. Returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with the stored request code is consumed, and only once.
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so a repeated delivery returns false.
        purchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra reads as 0 (OK); any other failure, including a store
        // error, is reported as -1005.
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled or failed.");
        } else {
            purchase = verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.")
                    : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        }
        log(result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Returns the purchase when its signature verifies against the public key, else null.
     */
    private Purchase verify(String purchaseData, String signature) {
        try {
            // The key is decoded again on each call; a bad key, null data or a malformed signature
            // throws and ends up as null.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
            sig.update(purchaseData.getBytes());
            // Purchase parses the JSON, so data without productId throws here and is refused too.
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(purchaseData);
        } catch (Exception e) {
            log(e);
        }
        return null;
    }

    private void log(Object message) {
        // String.valueOf also accepts a null message or an exception.
        if (debugLog) Log.d(TAG, String.valueOf(message));
    }
}
