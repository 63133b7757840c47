/*
 * Drives the module the way the host app would. A host Activity and its web view carry the member,
 * terminal and licence values under the module's feature key. configuration and then
 * startFaceCheck run with one shared module context, and the face-check screen is built from the
 * Intent that startFaceCheck fires. With no licence service reachable, the script gets exactly one
 * JSON result, the C1015 refusal, and the screen finishes itself.
 */
package com.velletix.facecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.velletix.facecheck.lib.XYFaceCheckActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The module's start job, as the host runs it: configuration, startFaceCheck, the screen it opens,
 * and the JSON the script gets (the licence refusal, since the licence service is not reachable).
 */
@RunWith(RobolectricTestRunner.class)
public class XYFacecheckModuleTest {

    @Test
    public void startFaceCheckOpensTheScreenAndHandsTheScriptTheLicenceRefusal() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> values = new HashMap<>();
        values.put("memberId", "M01");
        values.put("terminalId", "T01");
        values.put("license", "LIC");
        Map<String, Map<String, String>> features = new HashMap<>();
        features.put("velletixFaceCheck", values);
        // The module reads its merchant values from the web view's feature map, keyed by the
        // feature name, not from the call arguments.
        XYFacecheckModule module = new XYFacecheckModule(new UZWebView(host, features));

        JSONObject arguments = new JSONObject().put("actionType", 2).put("showInputView", false)
                .put("transId", "TR7").put("idName", "张三").put("idNo", "11010519491231002X");
        // The same context, and so the same argument object, serves both calls, and configuration
        // runs first; every result the script would get collects in getResults().
        UZModuleContext moduleContext = new UZModuleContext(host, arguments);
        module.jsmethod_configuration(moduleContext);
        module.jsmethod_startFaceCheck(moduleContext);

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(XYFaceCheckActivity.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the recorded Intent runs it through its lifecycle with the
        // extras startFaceCheck put there.
        XYFaceCheckActivity screen = Robolectric.buildActivity(XYFaceCheckActivity.class, intent).setup().get();
        List<JSONObject> results = moduleContext.getResults();
        // Waits up to 300 rounds of 50 ms, about 15 s, idling the main looper so results posted
        // there are delivered, and stops as soon as one is in.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(1, results.size());
        JSONObject json = results.get(0);
        assertFalse(json.getBoolean("success"));
        assertEquals("C1015", json.getString("code"));
        // The refusal still echoes the trans id, name and id number from the arguments, so the
        // script can match it to its request.
        assertEquals("TR7", json.getString("trans_id"));
        assertEquals("张三", json.getString("idName"));
        assertEquals("11010519491231002X", json.getString("idNo"));
        // After reporting the refusal the screen is already finishing; it does not wait for the
        // user.
        assertTrue(screen.isFinishing());
    }
}
