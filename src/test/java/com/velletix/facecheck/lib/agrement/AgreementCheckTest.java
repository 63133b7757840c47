/*
 * Covers the consent dialog that AgreementCheckHandler shows and the two custom views inside it.
 * Each check() runs a fresh handler on the same Activity, idles the main looper and takes the
 * latest dialog. Agreeing reports "ok" and is remembered: later checks report "ok" at once without
 * a new dialog, until the SDK is re-inited with another member id. Declining reports C9999 and is
 * not remembered. The drawing and measuring tests pin the back arrow's chevron and the scroll
 * view's size rules.
 */
package com.velletix.facecheck.lib.agrement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.agrement.view.BackArrowView;
import com.velletix.facecheck.lib.agrement.view.FixedHeightScrooView;
import com.velletix.facecheck.lib.handler.AgreementCheckHandler;
import com.velletix.facecheck.lib.handler.BaseHandler;
import com.velletix.facecheck.lib.util.UUIDS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgreementCheckTest {
    private Activity activity;
    /**
     * Each callback outcome in order: "ok" for success, "code:message" for an error.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The member id set here is what the remembered consent is tied to; see the re-init under
        // M2 below.
        XYFaceCheckSDK.getInstance().init(activity, "M1", "T1", "L1");
    }

    @Test
    public void agreeingPassesAndIsKeptForTheMerchant() {
        AlertDialog dialog = check();
        assertTrue(dialog.isShowing());
        // The dialog waits for an answer; nothing is reported while it shows.
        assertTrue(results.isEmpty());
        // The row holding the arrow opens the agreement's text.
        View row = (View) find(dialog.getWindow().getDecorView(), BackArrowView.class).getParent();
        row.performClick();
        idle();
        // The agreement text opens as a dialog of its own, now the latest one.
        Dialog text = ShadowDialog.getLatestDialog();
        FixedHeightScrooView scroll = find(text.getWindow().getDecorView(), FixedHeightScrooView.class);
        // The text lives in the scroll view's first child.
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("人脸"));
        text.dismiss();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("ok"), results);
        // Counting shown dialogs tells whether the next check opened a new one, since check()
        // returns the latest dialog even when none was shown.
        int shown = ShadowDialog.getShownDialogs().size();
        check();
        assertEquals(Arrays.asList("ok", "ok"), results);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Re-init under member M2 asks again: the dialog shows and no result is added until it is
        // answered.
        XYFaceCheckSDK.getInstance().init(activity, "M2", "T1", "L1");
        assertTrue(check().isShowing());
        assertEquals(2, results.size());
    }

    @Test
    public void consentOutlastsTheDeviceIdMadeAfterIt() {
        check().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The device id is made after the capture, in a process that had none.
        ReflectionHelpers.setStaticField(UUIDS.class, "device", null);
        UUIDS.buidleID(activity).getUuid();
        assertFalse(UUIDS.getUUID(activity).isEmpty());

        // An unchanged count and an immediate "ok" show that the consent still holds under the new
        // id.
        int shown = ShadowDialog.getShownDialogs().size();
        check();
        assertEquals(Arrays.asList("ok", "ok"), results);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void decliningGivesC9999AndIsNotKept() {
        check().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining reaches onError and is not stored, so the next check shows the dialog again
        // and adds no result yet.
        assertEquals(Arrays.asList("C9999:用户未授权协议"), results);
        assertTrue(check().isShowing());
        assertEquals(1, results.size());
    }

    @Test
    public void backArrowDrawsLeftChevron() {
        BackArrowView view = new BackArrowView(activity);
        // An exact 40 by 40 px size, so the path points below come out in whole pixels.
        view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy canvas shadow records each drawn path together with its paint.
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(Paint.Style.STROKE, drawn.getDrawnPathPaint(0).getStyle());
        ShadowLegacyPath path = (ShadowLegacyPath) Shadow.extract(drawn.getDrawnPath(0));
        // In a 40 px box the chevron runs from (20,12) to its tip at (10,20) and back to (20,28):
        // a left-pointing arrow, stroked not filled.
        assertEquals(Arrays.asList(new ShadowPath.Point(20, 12, ShadowPath.Point.Type.MOVE_TO),
                new ShadowPath.Point(10, 20, ShadowPath.Point.Type.LINE_TO),
                new ShadowPath.Point(20, 28, ShadowPath.Point.Type.LINE_TO)), path.getPoints());
    }

    @Test
    public void scrollViewTakes80PercentWidthAndAtMost500dp() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        FixedHeightScrooView scroll = new FixedHeightScrooView(activity);
        View content = new View(activity);
        // 2000 dp of content, far above the cap; density is cast to int first, so at density 1.5
        // this is 2000 px, still over the cap.
        content.setMinimumHeight(2000 * (int) metrics.density);
        scroll.addView(content);
        // AT_MOST 5000 leaves room in both directions, so the sizes below come from the view's own
        // rules.
        int atMost = MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST);
        scroll.measure(atMost, atMost);
        // Width is 80% of the screen width, cut to an int: a 320 px wide screen gives 256.
        assertEquals((int) (metrics.widthPixels * 0.8), scroll.getMeasuredWidth());
        // Height is capped at 500 dp, rounded to the nearest pixel: 500 at density 1, 750 at
        // density 1.5.
        assertEquals((int) (500 * metrics.density + 0.5f), scroll.getMeasuredHeight());
        // Shorter content still wraps under the cap.
        content.setMinimumHeight(100);
        scroll.measure(atMost, atMost);
        // Content of 100 px stays 100 px tall.
        assertEquals(100, scroll.getMeasuredHeight());
    }

    /**
     * Each call builds a new handler with an empty parameter map and records its outcome into
     * results.
     */
    private AlertDialog check() {
        new AgreementCheckHandler(activity).handle(new HashMap<String, String>(), new BaseHandler.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                results.add("ok");
            }

            @Override
            public void onError(String code, String message) {
                results.add(code + ":" + message);
            }
        });
        idle();
        // The latest dialog, which is an older one when this check showed none.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order; returns the root itself if it matches, and null when no
     * view of the type is found.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
