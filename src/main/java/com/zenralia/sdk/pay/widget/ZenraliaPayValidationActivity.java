/*
 * Shows the payment confirmation prompt in the VR view and turns controller input into a choice.
 * onCreate reads the launch intent into message, fromSdk, isUnity, glassesKey and screenType,
 * hands these to ZenraliaPayValidationRender and installs it on the SDK surface view. In
 * single-screen mode (screenType 1) a Bluetooth input manager feeds key and joystick events back
 * here. Stick or D-pad moves flip the selection held by the ValidationTexture singleton and ask
 * for a redraw, and a confirm or cancel key ends the dialog. A prompt built from a sum reports its
 * result through notifyValidation to the active host callback; a message-key prompt may instead
 * open the app download.
 */
package com.zenralia.sdk.pay.widget;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.cyveto.zenralia.ZenraliaVrActivity;
import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.mudoles.ManufacturerList;

import org.json.JSONObject;

/**
 * Handles activity lifecycle and input events for the VR payment validation
 * screen. The dialog is drawn by ZenraliaPayValidationRender.
 */
public class ZenraliaPayValidationActivity extends ZenraliaVrActivity implements ZenraliaInputCallback {

    private ZenraliaSurfaceView surfaceView;
    private ZenraliaPayValidationRender renderer;
    private ZenraliaInputManager inputManager;

    private String message = "";
    /**
     * True when the prompt was built from a "sum" extra, so the outcome goes to a host callback;
     * false for a "msgKey" prompt, whose confirm only opens the app download.
     */
    private boolean fromSdk;
    private boolean isUnity = false;
    private String glassesKey;
    private boolean joystickCentered = true; // used for joystick centering judgement
    private int screenType = 1; // 1:singlescreen, 2:multiscreen, default:1

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // parseMessage has already called finish() when neither extra is usable, so setup stops
        // here and no renderer or view is built.
        if (!parseLaunchIntent()) {
            return;
        }

        renderer = new ZenraliaPayValidationRender(this);
        renderer.setIsUnity(isUnity);
        renderer.setMsg(message);
        renderer.setScreenType(screenType);

        surfaceView = super.getSurfaceView();
        surfaceView.setTimeWarp(true);
        surfaceView.setMultiThread(false);
        // 8-bit RGBA channels, 16-bit depth and no stencil; with the TRANSLUCENT holder format and
        // the renderer's zero-alpha clear, everything outside the dialog stays see-through.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.setRenderer(renderer);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Multiscreen moves the tracker point and the sweep every frame, so it draws continuously;
        // single screen redraws only when input calls requestRender.
        surfaceView.setRenderMode(screenType == 2 ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        surfaceView.requestFocus();
        surfaceView.setFocusableInTouchMode(true);

        setContentView(surfaceView);

        // A key the caller supplies wins; without one, the last world's or the default glass.
        if ("".equals(glassesKey)) {
            glassesKey = loadGlassesKey();
        }
        surfaceView.setGlassesKey(glassesKey);
    }

    /**
     * Tries the "Glass"."Key" of the last Zenralia world first. If that is missing, uses the first
     * glass of the first product of the first manufacturer. Every exception is caught, so this
     * returns "" when both lookups fail.
     */
    private String loadGlassesKey() {
        String result = "";
        try {
            String lastWorldString = ZenraliaSDK.GetLastZenraliaWorld("zh");
            JSONObject lastWorldJson = new JSONObject(lastWorldString);
            JSONObject mjGlass = lastWorldJson.getJSONObject("Glass");
            result = mjGlass.getString("Key");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (result == null || "".equals(result)) {
                result = ManufacturerList.getInstance("zh").mManufaturerList.get(0).mProductList.get(0).mGlassList.get(0).mKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces only the message; the screen type, the glasses key and the
        // existing renderer stay as they are.
        parseMessage(intent);
        if (renderer != null && surfaceView != null) {
            renderer.setMsg(message);
        }
        super.onNewIntent(intent);
    }

    private boolean parseLaunchIntent() {
        isUnity = false;
        screenType = 1;
        Intent intent = this.getIntent();

        if (!parseMessage(intent)) {
            return false;
        }

        glassesKey = intent.getStringExtra("mjSdkGlassesKey");
        if(glassesKey == null) {
            glassesKey = "";
        }

        isUnity = intent.getBooleanExtra("isUnity", false);
        String screenTypeString = intent.getStringExtra("screenType");
        // When the extra is missing, parseInt(null) throws NumberFormatException, which is caught
        // here, so screenType keeps the 1 set above; "2" selects multiscreen.
        try {
            screenType = Integer.parseInt(screenTypeString);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean parseMessage(Intent intent) {
        String sum = intent.getStringExtra("sum");
        String msgKey = intent.getStringExtra("msgKey");

        // msgKey wins when both extras are present, giving a localized notice with fromSdk false;
        // only a non-empty sum with no msgKey makes this an SDK payment prompt.
        if (msgKey != null && !"".equals(msgKey)) {
            message = MjI18N.getInstance().getI18NString(msgKey);
            fromSdk = false;
        } else if (sum != null && !"".equals(sum)) {
            fromSdk = true;
            message = MjPaySdkUtil.buildPayMsg(sum);
        } else {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // The input manager is created in onResume only in single-screen mode, so only then is it
        // disconnected.
        if (screenType == 1) {
            inputManager.Disconnect();
        }
        super.onPause();
        surfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
        if (screenType == 1) {
            // Connected after the surface resumes. In multiscreen inputManager stays null, which
            // is why the dispatch methods check it.
            inputManager = ZenraliaInputManager.getZenraliaInputManager();
            inputManager.AddProtocal("Protocol_Bluetooth");
            inputManager.Connect(this, null);
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Events the controller manager consumes stop here; anything else goes to the normal
        // Activity dispatch.
        if (inputManager != null && inputManager.dispatchGenericMotionEvent(event)) {
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (inputManager != null && inputManager.dispatchKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBluetoothAdapterStateChanged(int state) {
    }

    @Override
    public void onZenraliaDeviceAttached(String device) {
    }

    @Override
    public void onZenraliaDeviceDetached(String device) {
    }

    @Override
    public void onTouchPadStatusChange(String device, boolean press) {
    }

    @Override
    public void onTouchPadPos(String device, float x, float y) {
    }

    @Override
    public boolean onZenraliaKeyDown(String device, int keyCode) {
        return false;
    }

    @Override
    public boolean onZenraliaKeyLongPress(String device, int keyCode) {
        return false;
    }

    @Override
    public boolean onZenraliaKeyUp(String device, int keyCode) {
        // Only the D-pad moves report the key as consumed; confirm and back act on the dialog but
        // still return false.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                ValidationTexture.getInstance().btnSelectionChange();
                surfaceView.requestRender();
                consumed = true;
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_L2:
                btnSelected();
                break;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_L1:
                notifyValidation(false);
                this.finish();
                break;

            default:
                break;
        }

        return consumed;
    }

    public void btnSelected() {
        // Index 2 is the confirm button, so any other selection counts as a refusal. The
        // renderer's sweep handler also calls this when a gaze sweep completes.
        boolean res = ValidationTexture.getInstance().getSelectedBtn() == 2;
        if (!fromSdk) {
            if (res) {
                MjPaySdkUtil.downloadMjApp(this);
            }
            finish();
        } else {
            notifyValidation(res);
            finish();
        }
    }

    @Override
    public boolean onZenraliaMove(String device, int axis, float value) {
        // Axis 0 is the horizontal stick, and joystickCentered latches so one push flips the
        // selection once. For example, 0.8 flips, 0.9 does nothing, 0.3 re-arms, and -0.7 flips
        // again. A value of exactly 0.5 neither flips nor re-arms.
        if (axis == 0) {
            if (Math.abs(value) > 0.5) { //left-right
                if (joystickCentered) {
                    joystickCentered = false;
                    ValidationTexture.getInstance().btnSelectionChange();
                    surfaceView.requestRender();
                }
            } else if (Math.abs(value) < 0.5) {
                joystickCentered = true;
            }
        }
        return false;
    }

    @Override
    public boolean onZenraliaMove(String device, int axis, float x, float y, float z) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only SDK prompts report a cancel before the default back handling finishes the activity.
        if (fromSdk) {
            notifyValidation(false);
        }
        super.onBackPressed();
    }

    private void notifyValidation(boolean isValidSuccess) {
        // Hosts are tried in a fixed order, and only the first one that is started and has a
        // callback gets the result; if none matches, nothing is reported.
        if (fromSdk) {
            if (MjPaySdk.mIsStart && MjPaySdk.getInstance().getInnerCallBack() != null) {
                MjPaySdk.getInstance().getInnerCallBack().mjGetPayTokenValidationCallback(isValidSuccess);
            } else if (UnityPlayerActivity.isStart() && UnityPlayerActivity.getInnerCallBack() != null) {
                UnityPlayerActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isValidSuccess);
            } else if (ZenraliaActivity.isStart() && ZenraliaActivity.getInnerCallBack() != null) {
                ZenraliaActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isValidSuccess);
            } else if (ZenraliaDaydreamActivity.isStart() && ZenraliaDaydreamActivity.getInnerCallBack() != null) {
                ZenraliaDaydreamActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isValidSuccess);
            }
        }
    }

}
