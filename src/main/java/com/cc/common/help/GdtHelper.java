/*
 * Wraps the com.qq.e SDK's unified interstitial and banner ads behind AdHelper. One interstitial
 * is kept for the current activity and rebuilt, with the current listener and video options,
 * whenever the activity changes or setIntersitialAd clears it. preloadIntersitialAd loads it and
 * showInterstitialAd shows it. Each showBanner call builds a new banner view, adds it to the given
 * container and loads it.
 */
package com.cc.common.help;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtHelper extends AdHelper {

	// 投放广告时的Activity 指针
	private Activity mActivity;

	private UnifiedInterstitialAD mInterstitialAD;

	// 广点通配置的监听器
	private UnifiedInterstitialADListener mInterstitialListener;

	// 广点通配置的appId
	private String mAppId;
	// 广点通插屏广告位id
	private String mKeyCp;
	// 广点通横幅广告位id
	private String mKeyBanner;

	/**
	 * The GDTListener is kept as the listener for interstitials built later.
	 */
	public GdtHelper(Activity activity, GDTListener interstitialListener, String appId, String cpId,
					 String bannerId) {
		mActivity = activity;
		mInterstitialListener = interstitialListener;
		mAppId = appId;
		mKeyCp = cpId;
		mKeyBanner = bannerId;
	}

	/**
	 * Needs an interstitial built by preloadIntersitialAd or setIntersitialAd first; the activity
	 * argument is not used.
	 */
	public void showInterstitialAd(Activity activity) {
		mInterstitialAD.show();
	}

	/**
	 * Rebuilds when the activity differs; the null check covers the first call and a reset by
	 * setIntersitialAd. Example: setIntersitialAd with the same activity skips the first branch,
	 * then the second branch builds a new ad with the new listener.
	 */
	private void checkIntersitialAd(Activity activity) {
		if(activity != mActivity) {
			mActivity = activity;
			mInterstitialAD = initInterstitial(mActivity);
		}
		if(mInterstitialAD == null) {
			mInterstitialAD = initInterstitial(mActivity);
		}
	}

	public void setIntersitialAd(Activity activity,
			UnifiedInterstitialADListener listener) {
		// The caller's listener gets the callbacks of the interstitial made here and of later ones.
		mInterstitialListener = listener;
		// Clearing forces checkIntersitialAd to rebuild even for the same activity, so the new
		// listener takes effect.
		mInterstitialAD = null;
		checkIntersitialAd(activity);
	}

	@Override
	public void preloadIntersitialAd(Activity activity) {
		Log.d("111", " preloadIntersitialAd>>>>2");

		checkIntersitialAd(activity);
		mInterstitialAD.loadAD();
	}

	@Override
	public void showBanner(ViewGroup viewGroup) {
		// Uses the stored activity from the constructor or the last interstitial call, not one
		// passed in.
		initBanner(mActivity,viewGroup);
	}

	private UnifiedInterstitialAD initInterstitial(Activity activity) {
		UnifiedInterstitialAD iad = new UnifiedInterstitialAD(activity, mKeyCp, mInterstitialListener);
		setVideoOption(iad);
		return iad;
	}

	private void setVideoOption(UnifiedInterstitialAD iad) {
		VideoOption.Builder builder = new VideoOption.Builder();
		iad.setVideoOption(builder.build());
		iad.setMaxVideoDuration(getMaxVideoDuration());
	}
	
	private UnifiedBannerView bv;
	private void initBanner(Activity activity,ViewGroup viewGroup) {
		UnifiedBannerADListener bannerListener=new UnifiedBannerADListener() {
			
			@Override
			public void onNoAD(AdError error) {
		         Log.d(">>>>", "onNoAD: "+error.getErrorMsg());
			}
			
			@Override
			public void onADReceive() {
				// bv is the most recently built banner, so the view made visible is the latest
				// one.
				bv.setVisibility(View.VISIBLE);
				viewGroup.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onADLeftApplication() {
				
			}
			
			@Override
			public void onADExposure() {
				
			}
			
			@Override
			public void onADClosed() {
				
			}
			
			@Override
			public void onADClicked() {
				
			}
		};
		bv=new UnifiedBannerView(activity, mKeyBanner, bannerListener);
		bv.setLayoutParams(getUnifiedBannerLayoutParams(activity));
		viewGroup.addView(bv, getUnifiedBannerLayoutParams(activity));
		bv.loadAD();
	}

	
	/**
	 * Example: a screen 1080 pixels wide gives 1080 by 169, since 1080 / 6.4 is 168.75, which
	 * rounds to 169.
	 */
	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
		  Point screenSize = new Point();
		  activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		  // full screen width, 6.4:1 aspect ratio, anchored at the bottom centre
		  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize.x*1, Math
		      .round(screenSize.x * 1 / 6.4f));
		  params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		  return params;
	}
	
	
	
	/**
	 * 返回视频将播放的最大时长，单位：秒。
	 */
	private int getMaxVideoDuration() {
		return 0;
	}
}
