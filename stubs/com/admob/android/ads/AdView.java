// Stand-in for the ad SDK's banner: no ad service runs here, so every request answers that no ad
// came. An empty RelativeLayout wraps to nothing, leaving the rest of the screen to the counter.
package com.admob.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout
{
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void requestFreshAd()
	{
		if(adListener != null)
			adListener.onFailedToReceiveAd(this);
	}
}
