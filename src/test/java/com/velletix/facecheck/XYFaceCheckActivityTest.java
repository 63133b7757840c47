/*
 * Robolectric tests of XYFaceCheckActivity as started through XYFaceCheckSDK. setUp initialises
 * the SDK with a listener that stores each result. open() turns the intent that start() asks for
 * into a live activity, and result() waits for the single failure reported. Views are found by
 * exact class, in layout order. The cases cover the prefilled input page and its checks, leaving
 * the screen (which reports C2002 for the latest transaction), and the tip text, speech and
 * failure callbacks.
 */
package com.velletix.facecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velletix.facecheck.lib.XYFaceCheckActivity;
import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.XYFaceCheckType;
import com.velletix.facecheck.lib.bean.XYResultInfo;
import com.velletix.facecheck.lib.interfaces.OnXYFaceCheckListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The face-check screen opened by XYFaceCheckSDK.start: its input page, the preview callbacks, and
 * leaving it before a result.
 */
@RunWith(RobolectricTestRunner.class)
public class XYFaceCheckActivityTest {
    /**
     * The first 17 digits have a weighted sum of 167, and 167 % 11 = 2 selects check character X,
     * so this number passes IdCardUtils.
     */
    private static final String ID_NO = "11010519491231002X";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<XYResultInfo> results = new ArrayList<>();

    @Before
    public void setUp() {
        XYFaceCheckSDK sdk = XYFaceCheckSDK.getInstance();
        // The last argument turns spoken tips on; the third test re-inits with false to turn them
        // off.
        sdk.init(app, "M01", "T01", "LIC", true);
        // Device info collection is switched off, so no fingerprint is gathered in these runs.
        sdk.setCollectDeviceInfo(false);
        sdk.setOnXYFaceCheckListener(new OnXYFaceCheckListener() {
            @Override
            public void onCallBack(XYResultInfo resultInfo) {
                results.add(resultInfo);
            }
        });
    }

    /** Opens the screen as XYFaceCheckSDK.start asks Android to. */
    private ActivityController<XYFaceCheckActivity> open(boolean showInputView, boolean inputEditing) {
        // start only asks Android to open the screen; the test takes that intent from the shadow
        // application, and setup runs create, start and resume.
        XYFaceCheckSDK.getInstance().start(app, "TR9", showInputView, inputEditing, "张三", ID_NO);
        return Robolectric.buildActivity(XYFaceCheckActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The one result reported to the OnXYFaceCheckListener. */
    private XYResultInfo result() throws InterruptedException {
        // Polls up to 200 times, about 4 s in all, idling the main looper so that posted results
        // arrive.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Every case here ends in failure; removing the result lets the next call expect exactly
        // one again.
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        return results.remove(0);
    }

    /** The views of exactly this class in the screen's content, in order. */
    private static <T extends View> List<T> views(XYFaceCheckActivity screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(screen.findViewById(android.R.id.content), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Exact class equality keeps EditText and Button, both TextView subclasses, out of a
        // TextView search, so TextView index 0 is the first plain label.
        if (view.getClass() == type) {
            found.add(type.cast(view));
        }
        // Walks depth-first in child order, so the indexes follow layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void inputPageIsFilledEditableOnlyWithInputEditingAndItsValuesAreChecked() throws Exception {
        List<EditText> fixed = views(open(true, false).get(), EditText.class);
        assertEquals("张三", fixed.get(0).getText().toString());
        assertEquals(ID_NO, fixed.get(1).getText().toString());
        // With inputEditing false, both fields show the given values but are disabled.
        assertFalse(fixed.get(0).isEnabled());
        assertFalse(fixed.get(1).isEnabled());

        XYFaceCheckActivity screen = open(true, true).get();
        List<EditText> edits = views(screen, EditText.class);
        assertTrue(edits.get(0).isEnabled());
        edits.get(0).setText("");
        edits.get(1).setText("123");
        shadowOf(Looper.getMainLooper()).idle();
        // Editing alone reports nothing; the checks run only on the button click.
        assertTrue(results.isEmpty());

        views(screen, Button.class).get(0).performClick();
        XYResultInfo info = result();
        // An empty name and a three-digit ID give C0011, and the result carries the transaction
        // and the values as typed, not those passed to start.
        assertEquals("C0011", info.getErrorCode());
        assertEquals("TR9", info.getTransId());
        assertEquals("", info.getIdName());
        assertEquals("123", info.getIdNo());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingBeforeTheCheckReportsC2002ForItsOwnTransaction() throws Exception {
        // An earlier transaction ends on a wrong name.
        XYFaceCheckActivity earlier = open(true, true).get();
        views(earlier, EditText.class).get(0).setText("");
        views(earlier, Button.class).get(0).performClick();
        assertEquals("TR9", result().getTransId());

        // A second start with a new transaction; the screen is then torn down before any check
        // runs.
        XYFaceCheckSDK.getInstance().start(app, "TR-SCREEN-BACK", true, true, "吴十", "320102198807070018");
        Robolectric.buildActivity(XYFaceCheckActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().pause().stop().destroy();
        XYResultInfo info = result();
        // The C2002 result names the latest transaction and its inputs, not the earlier TR9.
        assertEquals("C2002", info.getErrorCode());
        assertEquals("TR-SCREEN-BACK", info.getTransId());
        assertEquals("吴十", info.getIdName());
        assertEquals("320102198807070018", info.getIdNo());
    }

    @Test
    public void previewCallbacksShowAndSpeakTheTipReportFailuresAndLeavingReportsC2002() throws Exception {
        ActivityController<XYFaceCheckActivity> controller = open(true, true);
        XYFaceCheckActivity screen = controller.get();
        screen.onTypeChanged(XYFaceCheckType.TYPE_BLINK);
        // onTypeChanged shows the type's description in the first plain TextView and, with sound
        // on, speaks it.
        assertEquals("眨眨眼", views(screen, TextView.class).get(0).getText().toString());
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("眨眨眼", shadowOf(speech).getLastSpokenText());

        // A preview failure is reported and closes the screen; closing it then reports nothing more.
        screen.onFailure("C2001", "活体检测内部发生错误");
        assertEquals("C2001", result().getErrorCode());
        assertTrue(screen.isFinishing());
        // Destroying a screen that has already reported must not report again.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        // Without playSound the tip is shown only; leaving before a result reports C2002.
        XYFaceCheckSDK.getInstance().init(app, "M01", "T01", "LIC", false);
        controller = open(true, true);
        controller.get().onTypeChanged(XYFaceCheckType.TYPE_NOD);
        assertEquals("点点头", views(controller.get(), TextView.class).get(0).getText().toString());
        // With sound off, no new TextToSpeech is created and the last spoken text is still the
        // blink tip.
        assertSame(speech, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("眨眨眼", shadowOf(speech).getLastSpokenText());
        controller.pause().stop().destroy();
        assertEquals("C2002", result().getErrorCode());
    }
}
