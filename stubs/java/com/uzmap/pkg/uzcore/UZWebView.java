// Stand-in for the hybrid-app host's UZWebView (com.uzmap.pkg.uzcore), which loads XYFacecheckModule:
// only what the module and the UZModule stand-in use. The feature values are those the app's
// configuration would give (feature name, then key, then value).
package com.uzmap.pkg.uzcore;

import android.content.Context;

import java.util.Map;

public class UZWebView {
    private final Context context;
    private final Map<String, Map<String, String>> features;

    public UZWebView(Context context, Map<String, Map<String, String>> features) {
        this.context = context;
        this.features = features;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The configured value, or null when the feature or key is not configured.
     */
    public String getFeatureValue(String feature, String key) {
        Map<String, String> values = features.get(feature);
        return values == null ? null : values.get(key);
    }
}
