// Stand-in for the ad SDK's banner view: once loaded it shows a plain placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {

    public AdView(Context context, String placementId) {
        super(context);
    }

    /**
     * No ad is requested; a fixed placeholder is added at once, unlike the SDK, which fetches a
     * banner over the network.
     */
    public void loadAd() {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
