/*
 * Builds and shows a popover of small child buttons next to a sender XButton, dimming the rest of
 * the screen. popOut measures the visible display frame and decides whether the panel sits below
 * the button (arrow up) or above it. It then places a PopOverView for the background and a
 * horizontal LinearLayout holding the children inside one RelativeLayout, which is cached and
 * reused on later calls. Child buttons are stored on the sender's buttonGroup, so they are made
 * once per sender and re-added afterwards. A touch on the popover dismisses it, and
 * dismissPopOverView detaches the group and hides popWindow.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensadex.thome.beans.Const;

import java.util.ArrayList;

public class PopOverController {
    Context context;
    ViewGroup backView;
    XButton senderButton;
    PopOverView popOverView;
    /**
     * Set by popOut and cleared on dismissal; while true, further popOut calls return at once.
     */
    boolean isShowing = false;
    /**
     * Set when a touch starts dismissal; the dismiss animation's end handler clears it.
     */
    boolean isShowingOff = false;
    /**
     * Supplies the panel's height and right edge; popOut replaces it with the panel's on-screen
     * bounds the first time it builds the view.
     */
    Rect contentRect;
    ArrayList<XButton> buttonGroup;
    LinearLayout innerView;
    /**
     * True when the panel is laid out below the sender button, so its arrow points up at it.
     */
    boolean isArrowUp;

    RelativeLayout popWindow;
    ViewGroup popLayout;
    ViewGroup mainView;
    //===============animation==================
    private RelativeLayout popOverViewGroup;
    private final boolean bSupportAnimated = false;
    AlphaAnimation popOutAnimation;
    AlphaAnimation dismissPopAnimation;
    public static final double DMETRICS_VALUE = 0.00204;

    /**
     * The controller whose popOut ran most recently, shared across all instances.
     */
    static PopOverController currentPop;

    public PopOverController(Context context, ViewGroup backView, XButton senderButton, Rect contentRect, RelativeLayout popWindow, ViewGroup popLayout, ViewGroup mainView) {
        this.context = context;
        this.backView = backView;
        this.senderButton = senderButton;
        this.contentRect = contentRect;
        this.popWindow = popWindow;
        this.popLayout = popLayout;
        this.mainView = mainView;

        //===============animation==================
        popOutAnimation = new AlphaAnimation(0.0f, 1f);
        popOutAnimation.setDuration(300);
        popOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps the group visible once the fade-in finishes.
                popOverViewGroup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Fade-out whose end handler does the full teardown: flags reset, group hidden and
        // detached, popWindow hidden.
        dismissPopAnimation = new AlphaAnimation(1f, 0.0f);
        dismissPopAnimation.setDuration(300);
        dismissPopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both flags are reset before detaching, so a following popOut is not blocked by
                // isShowing.
                isShowing = false;
                isShowingOff = false;
                popOverViewGroup.setVisibility(View.INVISIBLE);
                popLayout.removeView(popOverViewGroup);
                popWindow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });



    }


    public void popOut(boolean animated){
        if (isShowing){
            return;
        }
        isShowing = true;
        currentPop = this;
        popWindow.setVisibility(View.VISIBLE);

        // Layout runs only on the first call; later calls reuse the cached group and the
        // contentRect computed here, even if the sender has moved since.
        if (popOverViewGroup == null) {
            final Resources resources = this.context.getResources();
            DisplayMetrics dMetrics = resources.getDisplayMetrics();
            // Assigns the display density from the screen height before the dimensions below are
            // read, e.g. 1920 px tall gives 1920 × 0.00204 = 3.9168.
            dMetrics.density = (float) (dMetrics.heightPixels * DMETRICS_VALUE);

            final int smallButtonWidth = (int) this.context.getResources().getDimension(R.dimen.smallButtonWidth);
            final int smallButtonHeight = (int) this.context.getResources().getDimension(R.dimen.smallButtonHeight);
            final int smallButtonMargin = (int) this.context.getResources().getDimension(R.dimen.smallButtonMargin);

            int arrowLength = (int) this.context.getResources().getDimension(R.dimen.arrowLength);
            int boundSize = (int) this.context.getResources().getDimension(R.dimen.boundSize);
            int innerViewBoundSize = (int) this.context.getResources().getDimension(R.dimen.innerViewBoundSize);

            //context must be an Activity
            Window window = ((Activity)this.context).getWindow();
            Rect rect = new Rect();
            // The visible frame's height decides the arrow direction, and its size becomes the
            // group's size.
            window.getDecorView().getWindowVisibleDisplayFrame(rect);


            this.popOverViewGroup = new RelativeLayout(this.context);

            //check if content height is over screen height
            if (this.mainView.getTop() + this.senderButton.getBottom() + arrowLength + this.contentRect.height() + boundSize*2 > rect.height()) {
                // Example: main top 0, button bottom 900, arrow 20, content 300, bound 10 gives
                // 900 + 20 + 300 + 20 = 1240, so a 1200 px frame puts the panel above the button.
                this.isArrowUp = false;
            } else {
                this.isArrowUp = true;
            }

            if (this.isArrowUp) {
                // Below the button: the top starts arrowLength under the button's bottom, the
                // height is unchanged, and boundSize is inset on the left and right.
                this.contentRect = new Rect(boundSize,
                        this.mainView.getTop() + this.senderButton.getBottom() + arrowLength, this.contentRect.right - boundSize, this.contentRect.height() + this.mainView.getTop() + this.senderButton.getBottom() + arrowLength);
            } else {
                // Above the button: the bottom ends arrowLength over the button's top, with the
                // same height and side insets.
                this.contentRect = new Rect(boundSize,
                        this.mainView.getTop() + this.senderButton.getTop() - arrowLength - this.contentRect.height(), this.contentRect.right - boundSize, this.mainView.getTop() + this.senderButton.getTop() - arrowLength);
            }
            // The background gets the final contentRect and arrow direction, and is added before
            // innerView so it draws beneath the buttons.
            PopOverView popOverView = new PopOverView(this.context, this.popOverViewGroup, this.senderButton, this.contentRect, arrowLength, this.mainView, this.isArrowUp);
            this.popOverViewGroup.addView(popOverView);

            // The inner row is inset by innerViewBoundSize on every side of the panel, with its
            // margins given in the group's coordinates.
            RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(this.contentRect.width() - innerViewBoundSize*2, this.contentRect.height() - innerViewBoundSize*2);
            this.innerView = new LinearLayout(this.context);
            innerView.setGravity(Gravity.CENTER_VERTICAL);
            innerLayoutParams.leftMargin = this.contentRect.left + innerViewBoundSize;
            innerLayoutParams.topMargin = this.contentRect.top + innerViewBoundSize;
            this.innerView.setLayoutParams(innerLayoutParams);
            this.innerView.setBackgroundColor(Color.BLACK);
            this.innerView.setOrientation(LinearLayout.HORIZONTAL);

            //caculate button group center
            int buttonGroupCenterX = this.mainView.getLeft() + (this.senderButton.getLeft() + this.senderButton.getRight())/2;
            // Two images belong to each child button, so the count is size/2; e.g. 6 images, width
            // 40, margin 10 gives 3 × 50 − 10 = 140 px.
            int buttonGroupLength = (this.senderButton.buttonGroupImages.size()/2)*(smallButtonWidth+smallButtonMargin) - smallButtonMargin;
            //pop is out of the screen right
            int buttonGroupStartX = buttonGroupCenterX - buttonGroupLength/2;
            // Shifts the row left by however far it passes the panel's right edge.
            if (buttonGroupStartX + smallButtonMargin + buttonGroupLength > this.contentRect.width() + boundSize) {
                int offset = buttonGroupStartX + smallButtonMargin + buttonGroupLength - this.contentRect.width() - boundSize;
                buttonGroupStartX -= offset;
            }
            //pop is out of the screen left
            if (buttonGroupStartX < this.contentRect.left + smallButtonMargin + innerViewBoundSize) {
                // Applied after the right shift, so when the row is wider than the panel, the left
                // edge wins.
                int offset = this.contentRect.left + smallButtonMargin + innerViewBoundSize - buttonGroupStartX;
                buttonGroupStartX += offset;
            }

            // Children are created only when the sender has none yet.
            if (this.senderButton.buttonGroup == null || this.senderButton.buttonGroup.size() <= 0){
                //create buttons
                for (int i = 0; i < this.senderButton.buttonGroupImages.size(); i+=2) {
                    XButton button = new XButton(this.context);
                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(smallButtonWidth, smallButtonHeight);
                    //set first button start x
                    if (i == 0) {
                        // The first margin converts the screen-x start into the row's own x, since
                        // the row begins at contentRect.left + innerViewBoundSize.
                        buttonLayoutParams.setMargins(buttonGroupStartX - (this.contentRect.left + innerViewBoundSize), 0, 0, 0);
                    } else {
                        buttonLayoutParams.setMargins(smallButtonMargin, 0, 0, 0);
                    }
                    button.setLayoutParams(buttonLayoutParams);
                    //配置button交互类型
                    if (this.senderButton.xButtonType == Const.XButtonTypeAirPart) {
                        button.xButtonType = Const.XButtonTypeAirPartSmall;
                    } else if (this.senderButton.xButtonType == Const.XButtonTypeSlideOut) {
                        button.xButtonType = Const.XButtonTypeSmall;
                    } else {
                        button.xButtonType = Const.XButtonTypeManualAirPartSmall;
                    }

                    button.setBackgroundDrawable(this.context.getResources().getDrawable(this.senderButton.buttonGroupImages.get(i)));
                    // Each child keeps its own pair at indices i and i + 1, so the image list must
                    // hold an even number of entries.
                    button.imageGroup.add(this.senderButton.buttonGroupImages.get(i));
                    button.imageGroup.add(this.senderButton.buttonGroupImages.get(i + 1));
                    // The sender's value picks the selected child; its images must be set first.
                    if (this.senderButton.xButtonType == Const.XButtonTypeAirPart && this.senderButton.value == i/2) {
                        button.setValueForState(1);
                    }
                    //store parentXButton and messageId and buttonIndex
                    button.parentButton = this.senderButton;
                    // messageGroup needs at least one entry per child, indexed by the child index
                    // i/2.
                    button.messageId = this.senderButton.messageGroup.get(i/2);
                    button.buttonIndex = i/2;
                    // Appended to the sender, so the same children are reused by the next popover
                    // on it.
                    this.senderButton.buttonGroup.add(button);
                }
            }
            // Re-adds the children on every build, whether they were created above or kept from an
            // earlier popover on the same sender.
            for (XButton button : this.senderButton.buttonGroup) {
                this.innerView.addView(button);
            }
            this.popOverViewGroup.addView(this.innerView);

            this.popOverViewGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A touch reaching the group dismisses the popover; returning false leaves the
                    // event unconsumed.
                    isShowingOff = true;
                    dismissPopOverView(true);
                    return false;
                }
            });

            //fill the visible display frame
            RelativeLayout.LayoutParams mainViewLayoutParams = new RelativeLayout.LayoutParams(
                    rect.width(), rect.height());

            this.popOverViewGroup.setLayoutParams(mainViewLayoutParams);






        }
        // Clears popLayout first, so only this popover is shown in it.
        this.popLayout.removeAllViews();
        this.popLayout.addView(this.popOverViewGroup);
        this.popOverViewGroup.setVisibility(View.VISIBLE);
        if (animated) {
            // Fades in from alpha 0 to 1 over 300 ms.
            this.popOverViewGroup.startAnimation(popOutAnimation);
        }
    }

    /**
     * Detaches the group and hides popWindow immediately; the group stays cached, so the next
     * popOut re-adds it without rebuilding.
     */
    public void dismissPopOverView(boolean animated) {
        // Does nothing if popOut never built the group.
        if (this.popOverViewGroup != null) {
            this.isShowing = false;
            this.popLayout.removeView(this.popOverViewGroup);
            this.popWindow.setVisibility(View.INVISIBLE);
        }
    }

}
