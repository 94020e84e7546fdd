/*
 * Builds a dialog from one layout, and the code field picks the variant. 101 shows two buttons,
 * 102 shows one button, 103 shows a spinner with wait text, and 104 shows the wait text alone.
 * Constructors and the chained setters only store fields. initView, run from onCreate, applies
 * them, so values must be set before the dialog is first created. Button clicks reach
 * OnCloseListener with a confirm flag.
 */
package com.rensadex.thome.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensadex.thome.R;

public class NewDialog extends Dialog implements View.OnClickListener {

    private TextView contentTxt;

    private TextView titleTxt;

    private TextView submitTxt;

    private TextView cancelTxt;

    private String content;// 消息内容

    private String title;// 标题
    private String right;// 右侧按钮文字

    private String left;
    private String positiveName;
    private String negativeName;

    private View view;

    private int code;

    private OnCloseListener listener;

    private TextView onlyTxt;

    private String waitString;
    private TextView waitTxt;
    private LinearLayout linearLayout;
    private RelativeLayout percentRelativeLayout;
    private ProgressBar progressBar;

    /**
     * code stays 0 here, so initView sets no text.
     */
    public NewDialog(Context context, int theme, String content) {
        super(context, theme);
        this.content = content;
    }

    /**
     * Takes title before content, the reverse of the next constructor.
     */
    public NewDialog(Context context, int theme, int code, String title, String content, String left, OnCloseListener listener) {
        super(context, theme);
        this.title = title;
        this.content = content;
        this.listener = listener;
        this.left = left;
        this.code = code;
    }

    /**
     * Order is content, then title, then the left (cancel) and right (submit) button texts.
     */
    public NewDialog(Context context, int theme, int code, String content, String title, String left, String right, OnCloseListener listener) {
        super(context, theme);
        this.content = content;
        this.listener = listener;
        this.title = title;
        this.left = left;
        this.right = right;
        this.code = code;
    }
    public NewDialog(Context context, int theme, int code, String waitString) {
        super(context, theme);

        this.code = code;
        this.waitString = waitString;
    }

    protected NewDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 设置标题
     */
    public NewDialog setTitle(String title){
        this.title=title;
        return this;
    }

    /**
     * 设置确定按钮文字
     */
    public NewDialog setPositiveButton( String name){
        this.positiveName=name;
        return this;
    }

    /**
     * 设置取消按钮文字
     */
    public NewDialog setNegativeButton(String name){

        this.negativeName = name;
        return this;
    }

    /**
     * 设置视图
     */
    public NewDialog setview(View view) {

        this.view = view;

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photo_dialog);
        // Outside taps no longer close the dialog.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentTxt = (TextView) findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        submitTxt = (TextView) findViewById(R.id.submit);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        linearLayout = (LinearLayout) findViewById(R.id.layout_photo_dialog);
        percentRelativeLayout = (RelativeLayout) findViewById(R.id.loading);


        onlyTxt = (TextView) findViewById(R.id.button_only_choose);

        waitTxt = (TextView) findViewById(R.id.loading_text);
        progressBar = (ProgressBar) findViewById(R.id.loading_gif);


        switch (code) {
            case 101:
                submitTxt.setOnClickListener(this);
                cancelTxt.setOnClickListener(this);
                // For codes 101 and 102 this replaces any view stored through setview.
                view = findViewById(R.id.dialog_view);
                contentTxt.setText(content);
                cancelTxt.setText(left);
                submitTxt.setText(right);
                titleTxt.setText(title);
                break;
            case 102:
                submitTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                onlyTxt.setVisibility(View.VISIBLE);
                onlyTxt.setOnClickListener(this);
                view = findViewById(R.id.dialog_view);
                onlyTxt.setText(left);
                contentTxt.setText(content);
                titleTxt.setText(title);
                break;
            case 103:
                linearLayout.setVisibility(View.GONE);
                percentRelativeLayout.setVisibility(View.VISIBLE);
                waitTxt.setText(waitString);
                break;
            case 104:
                linearLayout.setVisibility(View.GONE);
                percentRelativeLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = percentRelativeLayout.getLayoutParams();
                // The cast requires the loading area's parent to be a LinearLayout. The text is
                // then sized to that area's declared width and height.
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutParams;
                waitTxt.setHeight(layoutParams1.height);
                waitTxt.setWidth(layoutParams1.width);
                waitTxt.setText(waitString);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (listener != null )
                    listener.onClick(this, false);
                this.dismiss();
                break;
            // Submit does not dismiss, so the listener must close the dialog itself.
            case R.id.submit:

                if (listener != null )
                    listener.onClick(this, true);
                break;
            case R.id.button_only_choose:

                if (listener != null)
                    listener.onClick(this, false);
                this.dismiss();
                break;
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
