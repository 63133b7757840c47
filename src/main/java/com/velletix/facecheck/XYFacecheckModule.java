/*
 * Lets script callers choose face-check settings and start a check, handing the work to the
 * XYFaceCheckSDK singleton. The constructor seeds a map with switch defaults. configuration writes
 * the action type, callback URL and debug flag straight to the SDK, and stores playSound,
 * showInputView and inputEditing in the map. startFaceCheck reads those map values, initialises
 * the SDK with credentials from the module's feature settings, registers a result listener and
 * starts the check. The listener returns each result to the caller as JSON, with the image added
 * as Base64.
 */
package com.velletix.facecheck;

import android.content.Context;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.google.gson.Gson;
import com.velletix.facecheck.config.KV;
import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.XYFaceCheckAction;
import com.velletix.facecheck.lib.bean.XYResultInfo;
import com.velletix.facecheck.lib.interfaces.OnXYFaceCheckListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Exposes configuration and startFaceCheck to script callers and forwards them to XYFaceCheckSDK.
 * Switch values live in map between the two calls.
 */
public class XYFacecheckModule extends UZModule {

    private UZModuleContext mJsCallback;

    public XYFacecheckModule(UZWebView webView) {
        super(webView);
        Context context = webView.getContext();
        init(context);
    }
 JSONObject jsonObject;
    /**
     * Holds the switch values between configuration and startFaceCheck; if configuration is never
     * called, the defaults from init are used.
     */
    Map<String, Boolean> map;

    Gson gson;
    //接口释放前的处理
    @Override
    protected void onClean() {
        if (mJsCallback != null) {
            mJsCallback = null;
        }
    }

    /**
     * Puts every key that startFaceCheck reads, so its map.get calls find a value to unbox rather
     * than null.
     */
    public void init(Context context) {

        try {
            //初始化开关
            map = new HashMap<>();
            map.put("collectDeviceInfo", true);
            map.put("playSound", true);
            map.put("debug", false);

            map.put("inputEditing", true);
            map.put("showInputView", true);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Description:配置相关信息
     */
    public void jsmethod_configuration(final UZModuleContext moduleContext) {

        //设置动作类型
        switch (moduleContext.optInt("actionType")) {
            // Any actionType other than 1 or 2 gets the same action as 0; for example, 5 falls to
            // default and selects ACTION_BLINK_OTHERONE.
            case 0:
                XYFaceCheckSDK.getInstance().setXYFaceCheckAction(XYFaceCheckAction.ACTION_BLINK_OTHERONE);
                break;
            case 1:
                XYFaceCheckSDK.getInstance().setXYFaceCheckAction(XYFaceCheckAction.ACTION_BLINK_OTHERTWO);
                break;
            case 2:
                XYFaceCheckSDK.getInstance().setXYFaceCheckAction(XYFaceCheckAction.ACTION_BLINK_NOD_OTHERTWO);
                break;
            default:
                XYFaceCheckSDK.getInstance().setXYFaceCheckAction(XYFaceCheckAction.ACTION_BLINK_OTHERONE);
                break;
        }

        //是否采集设备信息，true采、false不采
        XYFaceCheckSDK.getInstance().setCollectDeviceInfo(false);

        //设置回调Url
        XYFaceCheckSDK.getInstance().setBackUrl(moduleContext.optString("backUrl", ""));

        //测试地址，标准地址，
        XYFaceCheckSDK.getInstance().setDebug(moduleContext.optBoolean("debug", false));

        //是否允许输入框编辑
        map.put("inputEditing", moduleContext.optBoolean("inputEditing", true));
        //是否显示请输入真实姓名页面
        map.put("showInputView", moduleContext.optBoolean("showInputView", true));

        //是否播放语音
        map.put("playSound", moduleContext.optBoolean("playSound", true));


    }

    /**
     * Description:开始人脸识别
     */
    public void jsmethod_startFaceCheck(final UZModuleContext moduleContext) {

        //初始化sdk
        XYFaceCheckSDK.getInstance().init(moduleContext.getContext(),
                getFeatureValue("velletixFaceCheck", "memberId"),
                getFeatureValue("velletixFaceCheck", "terminalId"),
                getFeatureValue("velletixFaceCheck", "license"),
                map.get("playSound"));

        // 结果回调
        XYFaceCheckSDK.getInstance().setOnXYFaceCheckListener(new OnXYFaceCheckListener() {
            // The listener is registered before start is called, so the result of this check is
            // delivered to it.
            @Override
            public void onCallBack(XYResultInfo xyResultInfo) {
                gson=new Gson();
                // Kept in a field across checks: cleared first, so no earlier result is handed on.
                jsonObject = null;

                // The finally block always replies to the caller, passing null when xyResultInfo
                // is null or the Gson conversion fails.
                try {


                    if (xyResultInfo != null) {
                        // Gson serialises the result and the string is parsed back into a
                        // JSONObject so the extra "img" field can be added; if the Base64 step
                        // throws, jsonObject keeps these fields without "img".
                        jsonObject = new JSONObject(gson.toJson(xyResultInfo));
                        //增加图片字段
                        jsonObject.put("img", Base64.encodeToString(xyResultInfo.getImg(), Base64.DEFAULT));
                    }

                }catch (Exception e){

                    e.printStackTrace();

                }finally {
                    //返回结果
                    moduleContext.success(jsonObject,true);
                }

            }
        });
        //启动人脸识别
        XYFaceCheckSDK.getInstance().start(moduleContext.getContext(),
                moduleContext.optString(KV.KEY_TRANSID),
                map.get("showInputView"),
                map.get("inputEditing"),
                moduleContext.optString(KV.KEY_NAME),
                moduleContext.optString(KV.KEY_ID));

    }

}
