// Stand-in for the hybrid-app host's UZModuleContext (com.uzmap.pkg.uzcore.uzmodule): one script
// call to a module, over a JSON object of the script's arguments. Only the members XYFacecheckModule
// uses; what success receives is kept in order (getResults) instead of going back to a script.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UZModuleContext {
    private final Context context;
    private final JSONObject arguments;
    private final List<JSONObject> results = new ArrayList<>();

    public UZModuleContext(Context context, JSONObject arguments) {
        this.context = context;
        this.arguments = arguments;
    }

    public Context getContext() {
        return context;
    }

    public int optInt(String name) {
        return arguments.optInt(name);
    }

    public String optString(String name) {
        return arguments.optString(name);
    }

    public String optString(String name, String defaultValue) {
        return arguments.optString(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return arguments.optBoolean(name, defaultValue);
    }

    /**
     * Hands a result to the script; deleteCallback says whether the call is finished.
     */
    public void success(JSONObject json, boolean deleteCallback) {
        results.add(json);
    }

    /**
     * Every JSON handed to success, in order.
     */
    public List<JSONObject> getResults() {
        return results;
    }
}
