// Stand-in for the ads SDK's banner view, which no registry here serves: it loads no ad, shows
// a plain "Ad" placeholder and keeps the request it was given as its tag.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView here; the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setTag(request);
        setText("Ad");
    }
}
