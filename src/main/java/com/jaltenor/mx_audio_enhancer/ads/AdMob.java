/*
 * Loads interstitial and banner ads for one activity and keeps each from being requested again.
 * The interstitial is shown as soon as it loads. The hasOldRequest flag blocks new interstitial
 * loads while one is pending, and either listener callback clears it. The banner flag is never
 * cleared, so a banner loads at most once per instance.
 */
package com.jaltenor.mx_audio_enhancer.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltenor.mx_audio_enhancer.R;

public class AdMob {

	private Activity activity;
	private InterstitialAd interstitialAd;
	private AdView bannerAdView;
	private boolean hasOldRequest = false;
	private boolean bannerAdsLoaded = false;

	public AdMob(Activity activity) {
		this.activity = activity;
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_adunit));
		// findViewById returns null if the layout has no adView or has not been set yet, so
		// construct this after setContentView or requestBannerAd will fail.
		bannerAdView = (AdView) activity.findViewById(R.id.adView);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitialAd.isLoaded())
					interstitialAd.show();

				hasOldRequest = false;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				hasOldRequest = false;
			}
		});
	}

	public void requestInterstitialAd() {
		if (!this.hasOldRequest) {
			AdRequest request = new AdRequest.Builder().build();
			interstitialAd.loadAd(request);
			this.hasOldRequest = true;
		}
	}

	public void requestBannerAd() {
		if (!bannerAdsLoaded) {
			AdRequest request = new AdRequest.Builder().build();
			bannerAdView.loadAd(request);
			bannerAdsLoaded = true;
		}
	}
}
