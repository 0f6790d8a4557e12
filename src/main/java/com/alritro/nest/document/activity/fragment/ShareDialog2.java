/*
 * A smaller share dialog with contact, more and cancel options; each calls its MulClick method and
 * then cancels the dialog, so setMulClick must be called before any tap.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alritro.rmad.R;

/***
 * 自定义dialog
 * 
 * 
 */
public class ShareDialog2 extends Dialog implements View.OnClickListener {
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
	 * 取消
	 */
	void cancel();
    }

    private TextView contact, more, cancel;

    public ShareDialog2(Context context, int theme) {
	super(context, theme);
	// Being cancelable lets the back key close it without calling any MulClick method.
	this.setCancelable(true);
	this.setContentView(R.layout.dialog_document_share2);

	contact = (TextView) findViewById(R.id.dialog_document_share_contact);
	more = (TextView) findViewById(R.id.dialog_document_share_more);
	cancel = (TextView) findViewById(R.id.dialog_document_share_cancel);

	contact.setOnClickListener(this);
	more.setOnClickListener(this);
	cancel.setOnClickListener(this);

	// Both -1 values are MATCH_PARENT, so the dialog fills the window; no gravity is set here and
	// no outside-area tap listener is added.
	getWindow().setLayout(-1, -1);
	getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
    }

    public ShareDialog2(Context context) {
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
	    this.cancel();
	    break;
	case R.id.dialog_document_share_more:
	    mMulClick.more();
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
