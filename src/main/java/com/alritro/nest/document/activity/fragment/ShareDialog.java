/*
 * Shows a share sheet anchored to the bottom of the screen with seven options, and reports the
 * chosen one through a MulClick callback. Each option calls its callback method and then cancels
 * the dialog. Tapping the surrounding area only dismisses the dialog. setMulClick must be called
 * before any option is tapped, since onClick calls the callback directly.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alritro.rmad.R;

/***
 * 自定义dialog
 * 
 * 
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private MulClick mMulClick;

    /**
     * 回调
     */
    public interface MulClick {
	/**
	 * 联系人
	 */
	void contact();

	/**
	 * 更多
	 */
	void more();

	/**
	 * 邮箱
	 */
	void email();

	/**
	 * 微信
	 */
	void wechat();

	/**
	 * QQ
	 */
	void qq();

	/**
	 * 复制连接
	 */
	void copy();

	/**
	 * 取消
	 */
	void cancel();
    }

    private TextView contact, more, email, wechat, qq, copy, cancel;

    public ShareDialog(Context context, int theme) {
	super(context, theme);
	this.setCancelable(true);
	this.setContentView(R.layout.dialog_document_share);

	// 点击该区域时关闭弹框
	findViewById(R.id.dialog_document_share_view).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			ShareDialog.this.dismiss();
		    }
		});

	contact = (TextView) findViewById(R.id.dialog_document_share_contact);
	more = (TextView) findViewById(R.id.dialog_document_share_more);
	email = (TextView) findViewById(R.id.dialog_document_share_email);
	qq = (TextView) findViewById(R.id.dialog_document_share_qq);
	wechat = (TextView) findViewById(R.id.dialog_document_share_wechat);
	copy = (TextView) findViewById(R.id.dialog_document_share_website);
	cancel = (TextView) findViewById(R.id.dialog_document_share_cancel);

	contact.setOnClickListener(this);
	more.setOnClickListener(this);
	email.setOnClickListener(this);
	qq.setOnClickListener(this);
	wechat.setOnClickListener(this);
	copy.setOnClickListener(this);
	cancel.setOnClickListener(this);

	// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width at the height
	// of its content, pinned to the bottom.
	getWindow().setLayout(-1, -2);
	getWindow().setGravity(Gravity.BOTTOM);
	getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
    }

    public ShareDialog(Context context) {
	// Falls back to the dialog_style theme.
	this(context, R.style.dialog_style);
    }

    public void setMulClick(MulClick m) {
	this.mMulClick = m;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.dialog_document_share_contact:
	    mMulClick.contact();
	    // Calling cancel() after the callback also notifies any Dialog cancel listener, for every
	    // option and not only the Cancel row.
	    this.cancel();
	    break;
	case R.id.dialog_document_share_more:
	    mMulClick.more();
	    this.cancel();
	    break;
	case R.id.dialog_document_share_email:
	    mMulClick.email();
	    this.cancel();
	    break;
	case R.id.dialog_document_share_wechat:
	    mMulClick.wechat();
	    this.cancel();
	    break;
	case R.id.dialog_document_share_qq:
	    mMulClick.qq();
	    this.cancel();
	    break;
	// The website row maps to copy().
	case R.id.dialog_document_share_website:
	    mMulClick.copy();
	    this.cancel();
	    break;
	case R.id.dialog_document_share_cancel:
	    mMulClick.cancel();
	    this.cancel();
	    break;
	default:
	    break;
	}
    }
}
