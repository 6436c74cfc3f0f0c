// Stand-in for the Unity Ads SDK's banner: a plain view of one solid colour at the size it is
// given, which loads once the SDK has initialized.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import com.unity3d.ads.UnityAds;

public class BannerView extends View {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);
    }

    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        setBackgroundColor(Color.rgb(0x22, 0x66, 0xCC));
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density));
    }

    public void load() {
        if (listener == null) return;
        if (!UnityAds.isInitialized()) {
            listener.onBannerFailedToLoad(this,
                    new BannerErrorInfo("Unity Ads is not initialized", BannerErrorCode.INITIALIZE_FAILED));
        } else if (placementId == null || placementId.trim().isEmpty()) {
            listener.onBannerFailedToLoad(this, new BannerErrorInfo("Blank ad unit", BannerErrorCode.NO_FILL));
        } else {
            // Load and show are reported together and at once with no ad request, where the real
            // banner loads asynchronously.
            listener.onBannerLoaded(this);
            listener.onBannerShown(this);
        }
    }

    public void destroy() {
        // Only drops the listener, unlike the real banner, which also releases its ad content.
        listener = null;
    }
}
