/*
 * Builds a popup window from a layout resource chosen by the caller, showing a title and three
 * buttons that all report to one click listener. The constructor stores its arguments and then
 * calls Init. Init inflates the layout, fills in the texts, attaches the listener and sets the
 * popup's width, fade animation, focus and outside touch. The layout must contain views with the
 * ids popup_title, popup_first_btn, popup_second_btn and upload_cancel; otherwise findViewById
 * returns null and the next setText call throws.
 */
package com.rensadex.thome.beans;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensadex.thome.R;

public class DropPopupWindows extends PopupWindow{

		private View mMenuView;
		private Context context;
		private View.OnClickListener myOnClick;
		private String title,first_btn_text,second_btn_text,cancel_btn_text;
		private int resource;
		public DropPopupWindows(Context context, int resource, String title , String first_btn_text, String second_btn_text,  String cancel_btn_text, View.OnClickListener myOnClick) {
			 
			super(context);
			// 此步的获得必须在父类的构造函数后面，否侧得不到context实例
			this.context=context;
			// 给监听器赋值
			this.myOnClick = myOnClick;
			this.resource = resource;
			this.title = title;
			this.first_btn_text = first_btn_text;
			this.second_btn_text = second_btn_text;
			this.cancel_btn_text = cancel_btn_text;
			// 初始化窗口
			Init(resource, title, first_btn_text ,second_btn_text,cancel_btn_text );
		}
		
		private void Init(int resource, String title , String first_btn_text, String second_btn_text,String cancel_btn_text) {
			
			// 加载弹出窗口的布局
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated with no parent and without attaching, and the popup then
			// takes it as its own view through setContentView.
			mMenuView = inflater.inflate(resource, null, false);
			
			TextView tv=(TextView)mMenuView.findViewById(R.id.popup_title);
			tv.setText(title);
			
			// 初始化各按钮并设置文字
			Button btn_takePhoto = (Button) mMenuView
					.findViewById(R.id.popup_first_btn);
			btn_takePhoto.setText(first_btn_text);
			Button btn_selectFromFile = (Button) mMenuView
					.findViewById(R.id.popup_second_btn);
			btn_selectFromFile.setText(second_btn_text);
			Button btn_cancel = (Button) mMenuView.findViewById(R.id.upload_cancel);
			btn_cancel.setText(cancel_btn_text);
			
			// 各按钮的监听器
			btn_selectFromFile.setOnClickListener(this.myOnClick);
			btn_takePhoto.setOnClickListener(this.myOnClick);
			btn_cancel.setOnClickListener(this.myOnClick);
			setContentView(mMenuView);
			// 设置弹出窗口出现的动画（渐显）
			this.setAnimationStyle(R.style.AnimationFade);
			// 设置宽和高
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 可获取焦点，点击外部可关闭
			this.setFocusable(true);
			// Focus plus outside touch lets a tap beyond the popup close it, which works only
			// together with the background set below.
			this.setOutsideTouchable(true);
			// 背景
			ColorDrawable dw = new ColorDrawable(0000000000);
			// 设置弹出窗口的背景（不设置不能点击关闭窗口）
			this.setBackgroundDrawable(dw);
		}
	}
