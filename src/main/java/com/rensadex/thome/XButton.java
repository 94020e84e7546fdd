/*
 * Implements a touch button whose behaviour on release depends on xButtonType. Depending on the
 * type, it cycles through background images, sends a message, opens a popover, selects one small
 * button in a parent's group, or calls a click listener. All instances share one static delegate:
 * sendMessage and popOverClick hand the delegate this button, which it can read for messageId and
 * value. The value field indexes imageGroup, and dispView turns it into the background. Small
 * buttons point back through parentButton, so selecting one resets its siblings and closes the
 * parent's popover.
 */
package com.rensadex.thome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensadex.thome.beans.Const;

import java.util.ArrayList;

public class XButton extends RelativeLayout {
    Context context;
    PopOverController popOverController;
    int firstMessageId;
    int secondMessageId;
    /**
     * The id the delegate reads on sendMessage. Only the Adjust type switches it, setting
     * firstMessageId on press and secondMessageId on release; every other type sends whatever it
     * already holds.
     */
    int messageId;
    /**
     * Held only between the XML constructor and init. init applies it as the background and then
     * drops the reference.
     */
    Drawable drawable;

    /**
     * 按钮状态
     */
    int value = 0;

    /**
     * 按钮编号
     */
    int buttonIndex = 0;

    /**
     * 按钮类型
     */
    int xButtonType = 0;

    /**
     * 是否在按钮上按住的标志
     */
    boolean isDown = false;

    Rect rectInScreenView;

    /**
     * menu资源id
     */
    ArrayList<Integer> buttonGroupImages;

    /**
     * 子菜单按钮组(仅仅是其中的小按钮)
     */
    ArrayList<XButton> buttonGroup;

    /**
     * Must be set for the Small, AirPartSmall and ManualAirPartSmall types, which dereference it
     * on release without a check.
     */
    XButton parentButton;

    /**
     * 按钮样式
     */
    ArrayList<Integer> imageGroup;

    ArrayList<Integer> messageGroup;

    /**
     * Must be set for the Clickable, SubMenuSlideOut and ClickableCommand types, which call it
     * without a null check.
     */
    XButtonOnClickListener xButtonOnClickListener;

    public void setXButtonOnClickListener(XButtonOnClickListener listener){
        xButtonOnClickListener=listener;
    }

    /**
     * 代理方法
     */
    static XButtonDelegate delegate;

    public XButton(Context context) {
        super(context);
        init(context);
    }

    public XButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XButtonStyle);
        // Reads the first attribute of XButtonStyle. It is null if the XML omits it; the
        // one-argument constructor leaves it null as well.
        drawable = ta.getDrawable(0);
        ta.recycle();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.xbutton_layout, this, true);
        // A null drawable here clears the background.
        this.setBackgroundDrawable(drawable);
        drawable = null;
        this.context = context;
        findViewById(R.id.back_layout).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Checks the event's coordinates against the view's left, right, top and bottom.
                // An event outside them ends the press.
                if (event.getX() < view.getLeft() || event.getX() > view.getRight() || event.getY() < view.getTop() ||
                        event.getY() > view.getBottom()) {
                    findViewById(R.id.back_layout).setBackgroundResource(R.drawable.transparent_background);
                    // 类型5：按下后移出按钮时也发送松开消息
                    if (isDown) {
                        if (xButtonType == Const.XButtonTypeAdjust) {
                            messageId = secondMessageId;
                            if (delegate != null)
                                delegate.sendMessage(XButton.this);
                        }
                    }
                    // Cleared so that a later UP sees wasDown false and an Adjust release is not
                    // sent twice.
                    isDown = false;

                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isDown = true;
                        findViewById(R.id.back_layout).setBackgroundResource(R.drawable.button_click_color);
                        if (delegate != null && xButtonType == Const.XButtonTypeAdjust) {
                            messageId = firstMessageId;
                            if (delegate != null) {
                                delegate.sendMessage(XButton.this);
                            }
                        }

                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Captured before clearing, because Adjust needs to know whether this
                        // press already sent its release.
                        boolean wasDown = isDown;
                        isDown = false;
                        findViewById(R.id.back_layout).setBackgroundResource(R.drawable.transparent_background);
                        switch (xButtonType) {
                            // Only cycles the image; no message is sent.
                            case Const.XButtonTypeNormal:
                                changeValue();
                                dispView();
                                break;
                            // Sends first, then resets every child of the parent, this one
                            // included, and selects this one. Exactly one child ends with value 1.
                            case Const.XButtonTypeSmall:
                                if (delegate != null) {
                                    delegate.sendMessage(XButton.this);
                                }
                                for (int i = 0; i < parentButton.buttonGroup.size(); i++) {
                                    parentButton.buttonGroup.get(i).setValueForState(0);
                                }
                                setValueForState(1);
                                dispView();
                                parentButton.popOverController.dismissPopOverView(true);
                                break;
                            case Const.XButtonTypeSlideOut:
                            case Const.XButtonTypeAirPart:
                            case Const.XButtonTypeManualSlideOut:
                                // ret stays 0 when there is no delegate. A delegate that returns
                                // nonzero stops the popover from opening.
                                int ret = 0;
                                if (delegate != null) {
                                    ret = delegate.popOverClick(XButton.this);
                                }
                                if (popOverController != null && ret == 0)
                                    popOverController.popOut(true);
                                break;
                            // Cycles this child. The parent then shows state 1 if any child has
                            // value 1; for example, children 0,1,0 give the parent 1, and 0,0,0
                            // give it 0.
                            case Const.XButtonTypeAirPartSmall:
                                if (delegate != null) {
                                    delegate.sendMessage(XButton.this);
                                }
                                changeValue();
                                dispView();
                                parentButton.setValueForState(0);
                                for (int i = 0; i < parentButton.buttonGroup.size(); i++) {
                                    XButton childButton = parentButton.buttonGroup.get(i);
                                    if (childButton.value == 1) {
                                        parentButton.setValueForState(1);
                                        break;
                                    }
                                }
                                break;
                            case Const.XButtonTypeAdjust:
                                // A press that left the button has sent its release already.
                                if (wasDown) {
                                    messageId = secondMessageId;
                                    if (delegate != null)
                                        delegate.sendMessage(XButton.this);
                                }
                                break;
                            // The message goes out before changeValue, so the delegate sees the
                            // value from before the cycle.
                            case Const.XButtonTypeCommand:
                                if (delegate != null) {
                                    delegate.sendMessage(XButton.this);
                                }
                                changeValue();
                                dispView();
                                break;
                            case Const.XButtonTypeClickable:
                                xButtonOnClickListener.onClick(XButton.this);
                                break;
                            case Const.XButtonTypeManualAirPartSmall:
                                if (delegate != null) {
                                    delegate.sendMessage(XButton.this);
                                }
                                for (int i = 0; i < parentButton.buttonGroup.size(); i++) {
                                    parentButton.buttonGroup.get(i).setValueForState(0);
                                }

                                setValueForState(1);
                                dispView();
                                parentButton.popOverController.dismissPopOverView(true);
                                break;
                            case Const.XButtonTypeSubMenuSlideOut:
                                if (delegate != null) {
                                    delegate.sendMessage(XButton.this);
                                }
                                xButtonOnClickListener.onClick(XButton.this);
                                break;
                            case Const.XButtonTypeSubMenuCommend:
                                if (delegate != null) {
                                    delegate.sendMessage(XButton.this);
                                }
                                break;
                            // The value only cycles when a delegate exists, but the listener is
                            // called either way.
                            case Const.XButtonTypeClickableCommand:
                                if (delegate != null) {
                                    delegate.sendMessage(XButton.this);
                                    changeValue();
                                    dispView();
                                }
                                xButtonOnClickListener.onClick(XButton.this);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Consuming every event keeps MOVE and UP coming to this listener after DOWN.
                return true;
            }
        });

        // Created after the listener is attached. The listener reads them only on later touch
        // events.
        imageGroup = new ArrayList<Integer>();
        buttonGroupImages = new ArrayList<Integer>();
        buttonGroup = new ArrayList<XButton>();
        messageGroup = new ArrayList<Integer>();
    }


    /**
     * Appends rather than replaces, so calling it twice repeats images; removeImageGroup empties
     * the list. Images should be set before setValueForState, whose clamp uses the list size.
     */
    public void setImageGroup(int... array) {
        for (int i : array) {
            imageGroup.add(i);
        }
    }

    public void removeImageGroup() {
        imageGroup.clear();
    }

    public void setButtonGroupImages(int... array) {
        for (int i : array) {
            buttonGroupImages.add(i);
        }
    }

    public void setMessageGroup(int... array) {
        for (int i : array) {
            messageGroup.add(i);
        }

    }

    /**
     * Wraps around the image count; with 3 images, value goes 0, 1, 2, 0. An empty list leaves
     * value unchanged.
     */
    private void changeValue() {

        if (imageGroup.size() > 0) {
            value = (value + 1) % imageGroup.size();
        }
    }

    /**
     * 改变按钮状态
     *
     * @param value
     */
    public void setValueForState(int value) {
        // Clamps only from above, and to the size rather than size-1. With 2 images,
        // setValueForState(5) stores 2, which dispView draws as image 0, as it does for negative
        // values.
        this.value = (value > (imageGroup.size()) ? imageGroup.size() : value);
        dispView();

    }

    /**
     * 按状态更新按钮背景
     */
    private void dispView() {
        // An empty group leaves the background untouched. Any value that is not a valid index
        // above 0 falls back to image 0.
        if (imageGroup.size() >= 1) {
            if (value > 0 && value < imageGroup.size()) {
                this.setBackgroundDrawable(context.getResources().getDrawable(imageGroup.get(value)));
            } else {
                this.setBackgroundDrawable(context.getResources().getDrawable(imageGroup.get(0)));
            }
        }
    }

    /**
     * Selects the child whose index equals this button's value and resets the rest.
     */
    public void updateSmallButton() {
        for (int i = 0; i < buttonGroup.size(); i++) {
            XButton buttonItem = buttonGroup.get(i);
            if (i == value)
                buttonItem.setValueForState(1);
            else
                buttonItem.setValueForState(0);

        }
    }

    /**
     * Selects the child at state. A state outside the group's range resets every child to 0.
     */
    public void update3DSmallButton(int state) {
        for (int i = 0; i < buttonGroup.size(); i++) {
            XButton buttonItem = buttonGroup.get(i);
            if (i == state)
                buttonItem.setValueForState(1);
            else
                buttonItem.setValueForState(0);

        }
    }

    /**
     * Same selection as update3DSmallButton, driven by an explicit index.
     */
    public void updateSmallButton(int index) {
        for (int i = 0; i < buttonGroup.size(); i++) {
            XButton buttonItem = buttonGroup.get(i);
            if (i == index)
                buttonItem.setValueForState(1);
            else
                buttonItem.setValueForState(0);

        }
    }


}
