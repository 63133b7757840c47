package com.velletix.facecheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.velletix.facecheck.lib.XYFaceCheckActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The start example: does the hybrid-app host's part for XYFacecheckModule and prints each JSON the
 * module hands to the script. Options are system properties (mvn -q test -Dtest=FaceCheckExample
 * -DidName=... -DidNo=...): memberId, terminalId, license, actionType, backUrl, debug, playSound,
 * showInputView, inputEditing, transId, idName, idNo.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckExample {

    @Test
    public void run() throws Exception {
        // 1. the host: an Activity and its web view with the module's feature values
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> values = new HashMap<>();
        values.put("memberId", option("memberId", "M0001"));
        values.put("terminalId", option("terminalId", "T0001"));
        values.put("license", option("license", "LICENSE0001"));
        Map<String, Map<String, String>> features = new HashMap<>();
        features.put("velletixFaceCheck", values);
        XYFacecheckModule module = new XYFacecheckModule(new UZWebView(host, features));

        // 2. the script's calls
        JSONObject arguments = new JSONObject();
        arguments.put("actionType", Integer.parseInt(option("actionType", "2")));
        arguments.put("backUrl", option("backUrl", ""));
        arguments.put("debug", Boolean.parseBoolean(option("debug", "false")));
        arguments.put("playSound", Boolean.parseBoolean(option("playSound", "true")));
        arguments.put("showInputView", Boolean.parseBoolean(option("showInputView", "true")));
        arguments.put("inputEditing", Boolean.parseBoolean(option("inputEditing", "true")));
        arguments.put("transId", option("transId", "TRANS0001"));
        arguments.put("idName", option("idName", "张三"));
        arguments.put("idNo", option("idNo", "11010519491231002X"));
        UZModuleContext moduleContext = new UZModuleContext(host, arguments);
        module.jsmethod_configuration(moduleContext);
        module.jsmethod_startFaceCheck(moduleContext);

        // 3. open the screen startFaceCheck asked for; on the input page press its button
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(XYFaceCheckActivity.class, intent).setup().get();
        Button button = findButton(screen.findViewById(android.R.id.content));
        if (button != null) {
            button.performClick();
        }
        for (int i = 0; i < 600 && moduleContext.getResults().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // 4. what the script receives
        for (JSONObject json : moduleContext.getResults()) {
            System.out.println(json == null ? "null" : json.toString(2));
        }
    }

    private static String option(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button button = findButton(group.getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
