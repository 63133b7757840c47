// Stand-in for the hybrid-app host's UZModule (com.uzmap.pkg.uzcore.uzmodule), the base class of
// the modules it loads (XYFacecheckModule): only the members the module uses.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    /**
     * Called by the host before it lets the module go.
     */
    protected void onClean() {
    }

    /**
     * The value of key under feature in the app's configuration, as the web view holds it.
     */
    public String getFeatureValue(String feature, String key) {
        return webView.getFeatureValue(feature, key);
    }
}
