/*
 * Shows a full-width dialog pinned to the bottom of the window, built from R.layout.alert_dialog,
 * with seven tappable item views and a section (pop_layout plus the pop_line divider) that stays
 * hidden until setShare(true). The constructor binds every view and makes this dialog the click
 * listener of all seven items. onClick picks the MulClick method by view id and then cancels the
 * dialog, so a MulClick must be set through setMulClick before any item is tapped.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.rmad.R;

/** 
 * 定义底部对话框 
 */
public class LightAppDialog extends Dialog implements View.OnClickListener {
    private Button mCancleBT, mToastBT;
    private View mMenuView;
	private TextView cacel, copy, resu, other, wechat, friend, webo,titeView;
	private LinearLayout naLinearLayout;
	/**
	 * Starts false, so the constructor hides pop_layout and pop_line; only setShare changes it
	 * afterwards.
	 */
	private boolean isVisib = false;
	private View line;
    public LightAppDialog(Context context) {
        // Uses R.style.dialog_style as the theme.
        this(context, R.style.dialog_style);
    }

    private MulClick mMulClick;

    public void setMulClick(MulClick mulClick) {
        this.mMulClick = mulClick;
    }

    /**
     * Shows or hides pop_layout and its divider together; safe to call any time after
     * construction, because the constructor binds both views.
     */
    public void setShare(boolean isShow) {

        isVisib = isShow;
        if (!isVisib) {
        	naLinearLayout.setVisibility(View.GONE);
        	 line.setVisibility(View.GONE);
        }else {
        	naLinearLayout.setVisibility(View.VISIBLE);
        	 line.setVisibility(View.VISIBLE);
		}
			
	}

    public LightAppDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(true); // 点击背景能否取消弹窗
        // The content view must be set first, because the findViewById calls below search this
        // layout.
        this.setContentView(R.layout.alert_dialog);
        this.line = findViewById(R.id.pop_line);
        (findViewById(R.id.mp_zh)).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Tapping mp_zh only dismisses the dialog and never reaches MulClick, unlike the
        		// cancel item.
        		dismiss();
        	}
        });
        this.titeView = (TextView)findViewById(R.id.pop_text_tishi);
        this.cacel = (TextView) findViewById(R.id.pop_text_cancel);
        this.copy = (TextView) findViewById(R.id.pop_text_copy);
        this.resu = (TextView) findViewById(R.id.pop_text_resu);
        this.other = (TextView) findViewById(R.id.pop_text_other);
        this.wechat = (TextView) findViewById(R.id.pop_text_wechat);
        this.friend = (TextView) findViewById(R.id.pop_text_friend);
        this.webo = (TextView) findViewById(R.id.pop_text_webo);
        this.naLinearLayout = (LinearLayout) findViewById(R.id.pop_layout);
        // Field initialisers run before this body, so isVisib is still false and the section
        // always starts hidden.
        if (!isVisib) {
        	naLinearLayout.setVisibility(View.GONE);
        	 line.setVisibility(View.GONE);
        }
        
        // All seven items share one listener, and onClick tells them apart by view id.
        cacel.setOnClickListener(this);
        copy.setOnClickListener(this);
        resu.setOnClickListener(this);
        other.setOnClickListener(this);
        wechat.setOnClickListener(this);
        friend.setOnClickListener(this);
        webo.setOnClickListener(this);
        // Full width with content height, so the window spans the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM); // 设置显示在底部
        getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);// 在styles.xml中设置
    }

    /**
     * One callback per item; the clicked item's method runs before the dialog is cancelled.
     */
    public interface MulClick {
        void cancle();
        void copy();
        void resu();
        void other();
        void wechat();
        void friend();
        void webo();
    }

    @Override
    public void onClick(View view) {
        // Each case calls back first and then cancel(), which closes the dialog and also fires any
        // cancel listener.
        switch (view.getId()) {
	        case R.id.pop_text_wechat:
	            mMulClick.wechat();
	            cancel();
	            break;
	        case R.id.pop_text_friend:
	           mMulClick.friend();
	           cancel();
	            break;
	        case R.id.pop_text_webo:
	           mMulClick.webo();
	           cancel();
	            break;
	        case R.id.pop_text_resu:
	            mMulClick.resu();
	            cancel();
	            break;
	        case R.id.pop_text_copy:
	            mMulClick.copy();
	            cancel();
	            break;
	        case R.id.pop_text_other:
	             mMulClick.other();
	             cancel();
	            break;
	        case R.id.pop_text_cancel:
	            mMulClick.cancle();
	            cancel();
	            break;

        }

    }

}
