// Stand-in for the ad SDK's listener: no ad service runs here. Only what MainActivity implements.
package com.admob.android.ads;

public interface AdListener
{
	void onFailedToReceiveAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);

	void onReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);
}
