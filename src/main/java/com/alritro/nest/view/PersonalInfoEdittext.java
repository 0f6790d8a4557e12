/*
 * Wraps R.layout.item_edittext, an EditText with a minus icon and a plus icon, into this
 * LinearLayout. Callers can reach the field's text, focus and enabled state and attach click
 * listeners to the two icons. Every constructor ends in init; only the (Context, String)
 * constructor supplies starting text, so the others leave mText null. setContentError switches the
 * text colour between an error colour and grey.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alritro.rmad.R;

/**
 * @ClassName: PersonalInfoEdittext
 * @Description: 装配个人信息的edittext
 */
public class PersonalInfoEdittext extends LinearLayout {
	private Context mContext;

	private View mView;

	private EditText mEdittext;

	private ImageView mMinus, mPlus;

	private String mText;
    private boolean tag;
	public PersonalInfoEdittext(Context context, String text) {
		super(context);
		this.mContext = context;
		this.mText = text;
		init();
	}

	public PersonalInfoEdittext(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PersonalInfoEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.item_edittext, null);
		mMinus = (ImageView) mView
				.findViewById(R.id.item_edittext_minus);
		mPlus = (ImageView) mView.findViewById(R.id.item_edittext_plus);
        mEdittext = (EditText) mView.findViewById(R.id.item_edittext_edittext);
        // mText is null unless the String constructor ran, and setText(null) leaves the field
        // empty.
        mEdittext.setText(mText);
        mEdittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Full width, with height wrapped to the inflated row.
		this.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text){
		this.mEdittext.setText(text);
	}
	/**
	 * 设置焦点获取
	 */

    public void setFouce(){
    	this.mEdittext.requestFocus();
    }
    
    /**
     * 获取焦点所属
     */
    public boolean getFocus(){
    	return this.mEdittext.hasFocus();
    }

	/**
	 * 设置删除键隐藏标记
	 * 
	 * @param tag
	 *            true or false
	 */
    public void setmMinusHidden(boolean tag){
    	this.tag = tag;
    }

	/**
	 * 设置是否可写
	 * 
	 * @param has
	 *            true or false
	 */
	public void setEditable(boolean has) {
		// Enables or disables the EditText only; the two icons are not affected.
		this.mEdittext.setEnabled(has);
	}

	/**
	 * 设置删除响应
	 * 
	 * @param listener
	 *            View.OnClickListener 点击响应方法
	 */
	public void setOnMinusListener(OnClickListener listener) {
		mMinus.setOnClickListener(listener);
	}

	/**
	 * 设置添加响应
	 * 
	 * @param listener
	 *            View.OnClickListener 点击响应方法
	 */
	public void setOnPlusListener(OnClickListener listener) {
		mPlus.setOnClickListener(listener);
	}

	/**
	 * 获取edittext的文字内容
	 * 
	 * @return 文字内容
	 */
	public String getText() {
		// Reads the field's live content, so edits made by the user are included; this is an empty
		// string when nothing has been typed.
		return this.mEdittext.getText().toString();
	}
	
	/**
	 * 设置内容是否以错误颜色显示
	 * 
	 * @param tag
	 *            true显示红色，false显示灰色
	 */
	public void setContentError(boolean tag) {
	    // A ColorStateList built from one colour applies it in every state; false gives grey
	    // #999999.
	    if (tag) {
            mEdittext.setTextColor(ColorStateList.valueOf(0xFFFF0000));
        } else {
            mEdittext.setTextColor(ColorStateList.valueOf(Color.rgb(0x99, 0x99, 0x99)));
        }
	}

	
	
}
