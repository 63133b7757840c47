/*
 * Checks the order in which XYFaceCheckSDK.checkSDK validates its input. Each call re-inits the
 * singleton and reports exactly one code to the listener, and the first bad input wins: the init
 * context, then the member, terminal and licence values, the trans id, the name, the id number and
 * the model assets. Input that passes every check reaches the licence step, which reports C1015
 * here. After that, startXYFaceCheck refuses to start, adds no view and tells the preview listener
 * nothing.
 */
package com.velletix.facecheck.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.velletix.facecheck.lib.handler.LivePreviewHandlerTest;
import com.velletix.facecheck.lib.interfaces.OnXYCheckListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * checkSDK: the parameter checks in their order, then the licence, which is refused here.
 */
@RunWith(RobolectricTestRunner.class)
public class XYFaceCheckSDKTest {
    /**
     * An id number that passes every parameter check.
     */
    private static final String ID_NO = "11010519491231002X";
    /**
     * The model file names the capture looks for in the assets; withAssets(MODELS) packs all of
     * them, empty, so the model check passes.
     */
    private static final String[] MODELS = {"ncnn_blink_model.bin", "ncnn_havEve_model.bin",
            "ncnn_tracking_weights.bin", "velletix_facedet_v1.bin", "velletix_facedet_v1.param.bin"};
    private final List<String> codes = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs init and checkSDK and gives the one code reported to the listener. */
    private String check(Context initContext, String memberId, String terminalId, String license,
                         Context context, String transId, String idName, String idNo) throws InterruptedException {
        // init runs on every call, so values from an earlier case never carry over to the next.
        XYFaceCheckSDK sdk = XYFaceCheckSDK.getInstance();
        sdk.init(initContext, memberId, terminalId, license);
        // The list is shared across calls; clearing it keeps one case's code from counting for the
        // next.
        codes.clear();
        sdk.checkSDK(context, transId, idName, idNo, new OnXYCheckListener() {
            @Override
            public void onChecked(String code, String msg) {
                codes.add(code);
            }
        });
        // Up to 200 rounds of 50 ms, about 10 s, idling the main looper so a report posted there
        // is delivered; the sleep is skipped once a code has come in.
        for (int i = 0; i < 200 && codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (codes.isEmpty()) {
                Thread.sleep(50);
            }
        }
        // Exactly one code is expected from each checkSDK call.
        assertEquals(1, codes.size());
        return codes.get(0);
    }

    /** A context whose assets hold only the framework's, plus the given (empty) model files. */
    @SuppressWarnings("deprecation")
    private Context withAssets(String... emptyModels) throws Exception {
        // A bare AssetManager holds only the framework assets, so with no names given no model is
        // found.
        final AssetManager assets = new AssetManager();
        if (emptyModels.length > 0) {
            File apk = File.createTempFile("models", ".apk");
            apk.deleteOnExit();
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
            for (String name : emptyModels) {
                // Entries go under "assets/" so the AssetManager lists them at the asset root once
                // the zip is added as an asset path.
                zip.putNextEntry(new ZipEntry("assets/" + name));
                zip.closeEntry();
            }
            zip.close();
            assets.addAssetPath(apk.getPath());
        }
        // Only getAssets is overridden; everything else goes to the application context.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void checkSdkReportsTheFirstWrongInputInOrder() throws Exception {
        // A null init context gives C0002 even though every other value is valid.
        assertEquals("C0002", check(null, "M01", "T01", "LIC", app, "TR1", "张三", ID_NO));
        assertEquals("C0006", check(app, "", "T01", "LIC", app, "TR1", "张三", ID_NO));
        assertEquals("C0007", check(app, "M01", null, "LIC", app, "TR1", "张三", ID_NO));
        assertEquals("C0008", check(app, "M01", "T01", null, app, "TR1", "张三", ID_NO));
        assertEquals("C0009", check(app, "M01", "T01", "LIC", app, "", "张三", ID_NO));
        // The name is checked before the id number.
        assertEquals("C0011", check(app, "M01", "T01", "LIC", app, "TR1", "Zhang", "123"));
        assertEquals("C0011", check(app, "M01", "T01", "LIC", app, "TR1", null, ID_NO));
        // A name with a middle dot passes the name check, so the C0010 here comes from this id
        // number.
        assertEquals("C0010", check(app, "M01", "T01", "LIC", app, "TR1", "买买提·艾力", "110105194912310021"));
        // A ten-digit id number is refused as well.
        assertEquals("C0010", check(app, "M01", "T01", "LIC", app, "TR1", "张三", "1101051949"));
        // With all parameters valid, assets without the model files stop at C1001, so the model
        // check follows every parameter check.
        assertEquals("C1001", check(app, "M01", "T01", "LIC", withAssets(), "TR1", "张三", ID_NO));
        // With all models present, this 15-digit id number passes the parameter check yet ends in
        // C1002 at a later step.
        assertEquals("C1002", check(app, "M01", "T01", "LIC", withAssets(MODELS), "TR1", "张三", "110105491231002"));
    }

    @Test
    public void goodInputEndsInTheLicenceRefusalAndNothingStarts() throws Exception {
        // The licence service can't be reached from the test, so valid input ends at C1015.
        assertEquals("C1015", check(app, "M01", "T01", "LIC", app, "TR1", "张三", ID_NO));

        FrameLayout frame = new FrameLayout(app);
        LivePreviewHandlerTest.Calls calls = new LivePreviewHandlerTest.Calls();
        // After the refused licence startXYFaceCheck answers false and adds nothing to the frame.
        assertFalse(XYFaceCheckSDK.getInstance().startXYFaceCheck(frame, calls));
        XYFaceCheckSDK.getInstance().cancelFaceCheck();
        // Idling the main looper delivers anything cancelFaceCheck posted there before the frame
        // and listener are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, frame.getChildCount());
        assertTrue(calls.isEmpty());
    }
}
