package com.velletix.facecheck.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velletix.facecheck.lib.bean.XYFaceCheckStep;
import com.velletix.facecheck.lib.bean.XYFaceCheckType;
import com.velletix.facecheck.lib.interfaces.OnXYCheckListener;
import com.velletix.facecheck.lib.interfaces.OnXYPreviewListener;
import com.velletix.facecheck.lib.util.ErrorCode;

import java.util.Locale;

/**
 * 人脸识别页面：opened by XYFaceCheckSDK.start. With showInputView it first asks for the real name
 * and ID number; then it runs checkSDK and, on "00000", the face check in its preview. Failures go
 * to the OnXYFaceCheckListener and close the screen; leaving before a result reports C2002.
 */
public class XYFaceCheckActivity extends Activity implements OnXYPreviewListener {
    public static final String EXTRA_TRANS_ID = "transId";
    public static final String EXTRA_SHOW_INPUT_VIEW = "showInputView";
    public static final String EXTRA_INPUT_EDITING = "inputEditing";
    public static final String EXTRA_ID_NAME = "idName";
    public static final String EXTRA_ID_NO = "idNo";

    private FrameLayout previewLayout;
    private TextView tipView;
    private TextToSpeech textToSpeech;
    private String transId;
    /**
     * True once a result is reported (or the SDK goes on to it), so leaving reports nothing more.
     */
    private boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        transId = intent.getStringExtra(EXTRA_TRANS_ID);
        String idName = intent.getStringExtra(EXTRA_ID_NAME);
        String idNo = intent.getStringExtra(EXTRA_ID_NO);

        //预览区域和提示文字
        FrameLayout rootLayout = new FrameLayout(this);
        previewLayout = new FrameLayout(this);
        rootLayout.addView(previewLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipView = new TextView(this);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        rootLayout.addView(tipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(rootLayout);

        //语音播报
        if (XYFaceCheckSDK.getInstance().isPlaySound()) {
            textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech.setLanguage(Locale.CHINA);
                    }
                }
            });
        }

        if (intent.getBooleanExtra(EXTRA_SHOW_INPUT_VIEW, true)) {
            showInputView(rootLayout, idName, idNo, intent.getBooleanExtra(EXTRA_INPUT_EDITING, true));
        } else {
            goOn(idName, idNo);
        }
    }

    /**
     * 输入真实姓名和身份证号的页面，按钮用输入框中的内容继续
     */
    private void showInputView(FrameLayout rootLayout, String idName, String idNo, boolean inputEditing) {
        final LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setBackgroundColor(Color.WHITE);
        final EditText nameEdit = createEditText("请输入真实姓名", idName, inputEditing);
        final EditText idNoEdit = createEditText("请输入身份证号", idNo, inputEditing);
        Button button = new Button(this);
        button.setText("开始人脸识别");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLayout.setVisibility(View.GONE);
                goOn(nameEdit.getText().toString(), idNoEdit.getText().toString());
            }
        });
        inputLayout.addView(nameEdit);
        inputLayout.addView(idNoEdit);
        inputLayout.addView(button);
        rootLayout.addView(inputLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private EditText createEditText(String hint, String text, boolean editable) {
        EditText editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setHint(hint);
        editText.setText(text);
        editText.setEnabled(editable);
        return editText;
    }

    /**
     * 校验参数和授权，通过后开始人脸采集
     */
    private void goOn(String idName, String idNo) {
        XYFaceCheckSDK.getInstance().checkSDK(this, transId, idName, idNo, new OnXYCheckListener() {
            @Override
            public void onChecked(String code, String msg) {
                // The screen was left while the check ran: C2002 is already reported.
                if (reported) {
                    return;
                }
                if (ErrorCode.CODE_00000.getErrorCode().equals(code)) {
                    XYFaceCheckSDK.getInstance().startXYFaceCheck(previewLayout, XYFaceCheckActivity.this);
                } else {
                    reportFailure(code, msg);
                }
            }
        });
    }

    /**
     * Reports a failed result to the OnXYFaceCheckListener and closes the screen.
     */
    private void reportFailure(String code, String msg) {
        reported = true;
        XYFaceCheckSDK.getInstance().errorMessage(code, msg, XYFaceCheckStep.STEP_LIVEPIC_CHECK);
        finish();
    }

    @Override
    public void onTypeChanged(XYFaceCheckType type) {
        tipView.setText(type.getDesc());
        if (textToSpeech != null) {
            textToSpeech.speak(type.getDesc(), TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    @Override
    public void onSuccess() {
        //采集完成，SDK继续比对并返回结果
        reported = true;
        finish();
    }

    /**
     * May be called off the main thread (the preview's prepare step runs on its own thread).
     */
    @Override
    public void onFailure(final String code, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportFailure(code, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        //释放相机；未出结果就离开页面时上报用户取消
        XYFaceCheckSDK.getInstance().cancelFaceCheck();
        if (!reported) {
            reported = true;
            XYFaceCheckSDK.getInstance().errorMessage(ErrorCode.CODE_C2002.getErrorCode(),
                    ErrorCode.CODE_C2002.getErrorMsg(), XYFaceCheckStep.STEP_LIVEPIC_CHECK);
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
