// Stand-in for the GDT ad SDK (com.qq.e): only the members this app calls; no network, no ad content.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

/** A plain solid block in place of a native ad; never a video. */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    private final AdData boundData = new AdData() {
        @Override
        public int getAdPatternType() {
            return 0;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public <T> T getProperty(Class<T> type) {
            return null;
        }
    };

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) (120 * getResources().getDisplayMetrics().density));
    }

    public AdData getBoundData() {
        return boundData;
    }

    /** The placeholder has no video, so the media listener is never called. */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void render() {
        listener.onRenderSuccess(this);
    }

    /** The placeholder holds nothing to free. */
    public void destroy() {
    }
}
