/*
 * Shows the payment confirmation prompt as a full-screen bitmap in a normal, non-VR window and
 * takes the choice from touch or a Bluetooth controller. onCreate reads the intent into message
 * and fromSdk and records the display size. It then draws the dialog with
 * ZenraliaPaySdkCanvas.drawValidation into an ImageView and registers the Bluetooth protocol, and
 * onResume and onPause connect and disconnect the controller. selection holds the highlighted
 * button (0 none, 1 cancel, 2 confirm), and each change redraws the whole bitmap. confirmSelection
 * ends the dialog: a sum prompt reports the result to the active host callback, and a message-key
 * prompt may open the app download.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;

/**
 * Handles activity lifecycle, input handling, and touch interaction for the
 * non-VR payment validation dialog.
 */
public class ZenraliaPayValidationSingleActivity extends Activity implements ZenraliaInputCallback {

    private int screenWidth;
    private int screenHeight;

    private String message = "";
    /**
     * 0 means nothing is highlighted, 1 cancel and 2 confirm, as the touch handling assigns them.
     */
    private int selection = 0;

    private ImageView imageView;
    private boolean fromSdk;

    private ZenraliaInputManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no usable extra exists, parseMessage has already finished the activity, so no
        // window, view or input manager is set up.
        if (!checkIntent()) {
            return;
        }

        this.setTheme(android.R.style.Theme_Dialog);

        // Window features must be requested before setContentView, which setupImageView calls
        // next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupImageView();

        // Clears the decor view's background drawable so only the dialog bitmap is painted.
        getWindow().getDecorView().setBackground(null);

        inputManager = ZenraliaInputManager.getZenraliaInputManager();
        inputManager.AddProtocal("Protocol_Bluetooth");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the message and redraws with the current highlight, reusing the screen size
        // read at creation.
        parseMessage(intent);
        if (imageView != null) {
            imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, selection, isLandscape()));
        }
        super.onNewIntent(intent);
    }

    private void setupImageView() {
        imageView = new ImageView(this);
        // Drawn at the display size read in checkIntent, which runs before this, and starts with
        // no button highlighted.
        imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, 0, isLandscape()));

        setContentView(imageView);
    }

    private boolean isLandscape() {
        switch (this.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;

            default:
                return false;
        }
    }

    private boolean checkIntent() {
        if (!parseMessage(getIntent())) {
            return false;
        }

        // Metrics are read only after a valid intent, so the bitmap is never drawn for an activity
        // that is already finishing.
        readScreenMetrics();
        return true;
    }

    private boolean parseMessage(Intent intent) {
        String sum = intent.getStringExtra("sum");
        String msgKey = intent.getStringExtra("msgKey");

        // msgKey wins when both extras are present, giving a localized notice with fromSdk false;
        // only a non-empty sum with no msgKey marks an SDK payment prompt.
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

    @SuppressWarnings("deprecation")
    private void readScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    protected void onPause() {
        // Controller events stop while paused; onResume reconnects with this activity as the
        // callback.
        inputManager.Disconnect();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputManager.Connect(this, null);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (inputManager.dispatchGenericMotionEvent(event)) {
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (inputManager.dispatchKeyEvent(event)) {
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
        // Starts as consumed for the D-pad moves; confirm, back and any other key set it to false
        // after acting.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Both D-pad directions step the same way: 0 goes to 1, 1 to 2, and 2 back to 1.
                // So a first press highlights cancel and later presses toggle between the two
                // buttons.
                if (selection == 0) {
                    selection = 1;
                } else if (selection == 1) {
                    selection = 2;
                } else if (selection == 2) {
                    selection = 1;
                }
                imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, selection, isLandscape()));
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selection == 0) {
                    selection = 1;
                } else if (selection == 1) {
                    selection = 2;
                } else if (selection == 2) {
                    selection = 1;
                }
                imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, selection, isLandscape()));
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_L2:
                confirmSelection();
                consumed = false;
                break;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_L1:
                notifyValidation(false);
                this.finish();
                consumed = false;
                break;

            default:
                consumed = false;
                break;
        }

        return consumed;
    }

    private void confirmSelection() {
        // With nothing highlighted, a confirm key does nothing; otherwise 2 means accepted and 1
        // means refused.
        if (selection != 0) {
            boolean res = selection == 2;
            if (!fromSdk) {
                if (res) {
                    MjPaySdkUtil.downloadMjApp(this);
                }
                this.finish();
            } else {
                notifyValidation(res);
                this.finish();
            }
        }
    }

    @Override
    public boolean onZenraliaMove(String device, int axis, float value) {
        return false;
    }

    @Override
    public boolean onZenraliaMove(String device, int axis, float x, float y, float z) {
        return false;
    }

    float touchX = 0;
    float touchY = 0;
    int touchState = 0; // 0: up 1:cancel 2:confirm
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Button bounds come from static fields of ZenraliaPaySdkCanvas, and every test uses
        // strict comparisons, so a touch exactly on an edge counts as outside.
        touchX = event.getX();
        touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // While dragging, the highlight stays only if the finger is still inside the
                // button the press started on. Leaving it draws with no highlight but keeps
                // selection unchanged.
                if (touchX > ZenraliaPaySdkCanvas.btnCancelLeft && touchX < ZenraliaPaySdkCanvas.btnCancelRight &&
                        touchY > ZenraliaPaySdkCanvas.btnCancelTop && touchY < ZenraliaPaySdkCanvas.btnCancelBottom && touchState == 1) {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, selection, isLandscape()));
                } else if (touchX > ZenraliaPaySdkCanvas.btnConfirmLeft && touchX < ZenraliaPaySdkCanvas.btnConfirmRight &&
                        touchY > ZenraliaPaySdkCanvas.btnConfirmTop && touchY < ZenraliaPaySdkCanvas.btnConfirmBottom && touchState == 2) {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, selection, isLandscape()));
                } else {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, 0, isLandscape()));
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // A press inside a button highlights it, while a press elsewhere leaves selection
                // as it was; touchState then records selection either way.
                if (touchX > ZenraliaPaySdkCanvas.btnCancelLeft && touchX < ZenraliaPaySdkCanvas.btnCancelRight &&
                        touchY > ZenraliaPaySdkCanvas.btnCancelTop && touchY < ZenraliaPaySdkCanvas.btnCancelBottom) {
                    selection = 1;
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, selection, isLandscape()));
                } else if (touchX > ZenraliaPaySdkCanvas.btnConfirmLeft && touchX < ZenraliaPaySdkCanvas.btnConfirmRight &&
                        touchY > ZenraliaPaySdkCanvas.btnConfirmTop && touchY < ZenraliaPaySdkCanvas.btnConfirmBottom) {
                    selection = 2;                    
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, selection, isLandscape()));
                }
                touchState = selection;
                break;

            case MotionEvent.ACTION_UP:
                boolean isIn = false;
                // Lifting inside either button confirms that button, even if the press started
                // elsewhere. Lifting outside redraws with no highlight and nothing is chosen.
                if (touchX > ZenraliaPaySdkCanvas.btnCancelLeft && touchX < ZenraliaPaySdkCanvas.btnCancelRight &&
                        touchY > ZenraliaPaySdkCanvas.btnCancelTop && touchY < ZenraliaPaySdkCanvas.btnCancelBottom) {
                    selection = 1;
                    isIn = true;
                } else if (touchX > ZenraliaPaySdkCanvas.btnConfirmLeft && touchX < ZenraliaPaySdkCanvas.btnConfirmRight &&
                        touchY > ZenraliaPaySdkCanvas.btnConfirmTop && touchY < ZenraliaPaySdkCanvas.btnConfirmBottom) {
                    selection = 2;
                    isIn = true;
                }

                if (isIn) {
                    confirmSelection();
                } else {
                    imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, message, 0, isLandscape()));
                }
                touchState = 0;
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Only SDK prompts report a cancel; super.onBackPressed then finishes the activity.
        if (fromSdk) {
            notifyValidation(false);
        }
        super.onBackPressed();
    }

    private void notifyValidation(boolean isValidSuccess) {
        if (fromSdk) {
            // Hosts are tried in a fixed order, and only the first one that is started and has a
            // callback is told; if none matches, no result is reported.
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
