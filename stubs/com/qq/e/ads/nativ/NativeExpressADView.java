// Stand-in for the Tencent GDT ad SDK: an express ad's view, a plain green box with the word "AD".
// render() reports render success and then the exposure; a click reports onADClicked.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    /** Height in dp when the ad is asked for with ADSize.AUTO_HEIGHT. */
    private static final int AUTO_HEIGHT_DP = 120;

    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int width = adSize.width > 0 ? Math.round(adSize.width * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = Math.round((adSize.height > 0 ? adSize.height : AUTO_HEIGHT_DP) * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        TextView text = new TextView(context);
        text.setText("AD");
        text.setTextSize(24);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(0xFF43A047);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NativeExpressADView.this.listener != null) {
                    NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
    }

    public void render() {
        NativeExpressAD.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(NativeExpressADView.this);
                }
                if (listener != null) {
                    listener.onADExposure(NativeExpressADView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
