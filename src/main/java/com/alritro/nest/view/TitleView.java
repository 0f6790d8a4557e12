/*
 * Inflates a fixed title bar layout into itself and offers setters for each slot: a left icon and
 * text, a close text, the centred title, and several right-side icons, texts and a checkbox. Each
 * optional slot starts hidden and shows only when a setter gives it content, and the icon setters
 * hide their slot again for ids of zero or less. The background comes from an image address stored
 * in shared preferences and loads asynchronously, so the bar first shows the background from its
 * layout.
 */
package com.alritro.nest.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alritro.nest.AppManager;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;

/**
 * 标题栏: 左侧返回(图标+文字, 另有关闭文字), 居中标题, 右侧图标/文字/菜单图标/复选框/第二文字
 */
public class TitleView extends RelativeLayout {

	/**
	 * Kept to read strings and preferences, and, when it is an Activity, to read its intent and
	 * close it.
	 */
	private Context mContext;

	private LinearLayout mLeftLayout;
	private ImageView mLeftIcon;
	private TextView mLeftText;
	private TextView mSeLeftText;

	private TextView mTitleText;

	private LinearLayout mRightLayout;
	private ImageView mRightIcon;
	private TextView mRightText;
	private ImageView mRightMenuIcon;
	private CheckBox mRightCheckBox;
	private TextView mSeRightText;
	private ImageView mRightIcon2;

	public TitleView(Context context) {
		super(context);
		init(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// The layout is attached to this view, so its views become children here and the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
		mLeftLayout = (LinearLayout) findViewById(R.id.title_left_layout);
		mLeftIcon = (ImageView) findViewById(R.id.title_left_icon);
		mLeftText = (TextView) findViewById(R.id.title_left_text);
		mSeLeftText = (TextView) findViewById(R.id.title_se_left_text);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mRightLayout = (LinearLayout) findViewById(R.id.title_right_layout);
		mRightIcon = (ImageView) findViewById(R.id.title_right_icon);
		mRightText = (TextView) findViewById(R.id.title_right_text);
		mRightMenuIcon = (ImageView) findViewById(R.id.title_right_menu_icon);
		mRightCheckBox = (CheckBox) findViewById(R.id.title_right_checkbox);
		mSeRightText = (TextView) findViewById(R.id.title_se_right_text);
		mRightIcon2 = (ImageView) findViewById(R.id.title_right_icon2);

		// Hidden at the start so that only the slots a caller fills take up space; the title and
		// the left and right layouts keep the visibility set in the layout.
		mLeftIcon.setVisibility(View.GONE);
		mLeftText.setVisibility(View.GONE);
		mRightIcon.setVisibility(View.GONE);
		mRightText.setVisibility(View.GONE);
		mRightMenuIcon.setVisibility(View.GONE);
		mRightCheckBox.setVisibility(View.GONE);
		mSeRightText.setVisibility(View.GONE);
		mRightIcon2.setVisibility(View.GONE);
		// 关闭文字默认隐藏, 点击关闭当前页
		mSeLeftText.setVisibility(View.GONE);
		mSeLeftText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the view was built with a context that is not an Activity.
				if (mContext instanceof Activity) {
					AppManager.getAppManager().finishActivity((Activity) mContext);
				}
			}
		});
		// Skipped while isInEditMode() is true, so the layout preview does not read preferences or
		// start an image load.
		if (!isInEditMode()) {
			refreshView();
		}
	}

	/**
	 * 按门户配置(MainAppActivity.TITLE_BG)重新加载标题栏背景
	 */
	public void refreshView() {
		// Reads the address from the private preference file named imusername; an empty or missing
		// value leaves the current background as it is.
		SharedPreferences sp = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
		String titleBg = sp.getString(MainAppActivity.TITLE_BG, "");
		if (TextUtils.isEmpty(titleBg)) {
			return;
		}
		// Goes through the shared ImageLoader instance, so the background changes some time after
		// this call returns; a failed load keeps the old background.
		ImageLoader.getInstance().loadImage(titleBg, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					// The bitmap is wrapped with this view's resources so it is scaled for the
					// screen density.
					setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
		});
	}

	// ---------------- 标题 ----------------

	public void setTitle(String title) {
		mTitleText.setText(title);
	}

	public void setTitle(int resId) {
		mTitleText.setText(resId);
	}

	public String getTitle() {
		return mTitleText.getText().toString();
	}

	// ---------------- 左侧 ----------------

	/** resId <= 0 时隐藏图标 */
	public void setLeftIcon(int resId) {
		if (resId > 0) {
			mLeftIcon.setImageResource(resId);
			mLeftIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftIcon.setVisibility(View.GONE);
		}
	}

	public void setLeftText(String text) {
		mLeftText.setText(text);
		// The text is set even when empty, so an empty value clears the earlier text as well as
		// hiding the view.
		mLeftText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setLeftText(int resId) {
		setLeftText(mContext.getString(resId));
	}

	/**
	 * 以上一页标题(AppManager 跳转时携带)作为返回文字, 没有时显示"返回"
	 */
	public void setLeftText() {
		String backTitle = null;
		// Falls back to the button_back string when the context is not an Activity, has no intent,
		// or its intent lacks the extra.
		if (mContext instanceof Activity && ((Activity) mContext).getIntent() != null) {
			backTitle = ((Activity) mContext).getIntent().getStringExtra(AppManager.EXTRA_BACK_TITLE);
		}
		if (TextUtils.isEmpty(backTitle)) {
			backTitle = mContext.getString(R.string.button_back);
		}
		setLeftText(backTitle);
	}

	/** 左侧为返回图标, 点击交给 listener */
	public void setLeftIconAsBack(OnClickListener listener) {
		// The listener goes on the whole left layout, so a tap on the text beside the icon
		// triggers it too.
		setLeftIcon(R.drawable.back);
		setLeftClickListener(listener);
	}

	public void setLeftClickListener(OnClickListener listener) {
		mLeftLayout.setOnClickListener(listener);
	}

	public void setmSeLeftText(String text) {
		mSeLeftText.setText(text);
		// Shows the close text even for an empty string, unlike the other text setters.
		mSeLeftText.setVisibility(View.VISIBLE);
	}

	public void setmSeLeftTextVisisbility(int visibility) {
		mSeLeftText.setVisibility(visibility);
	}

	public void setSeLeftClickListener(OnClickListener listener) {
		// Replaces the default action set in init, which finishes the Activity.
		mSeLeftText.setOnClickListener(listener);
	}

	// ---------------- 右侧 ----------------

	/** resId <= 0 时隐藏图标 */
	public void setRightIcon(int resId) {
		if (resId > 0) {
			mRightIcon.setImageResource(resId);
			mRightIcon.setVisibility(View.VISIBLE);
		} else {
			mRightIcon.setVisibility(View.GONE);
		}
	}

	public void setRightText(String text) {
		mRightText.setText(text);
		mRightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** resId <= 0 (如 -1) 时隐藏文字 */
	public void setRightText(int resId) {
		// Passing null makes setRightText hide the view.
		setRightText(resId > 0 ? mContext.getString(resId) : null);
	}

	public void setRightClickListener(OnClickListener listener) {
		mRightLayout.setOnClickListener(listener);
	}

	/** 右侧图标与文字是否可点击 */
	public void setRightEnable(boolean enable) {
		// Disables the layout and both children, so each of them reports itself disabled.
		mRightLayout.setEnabled(enable);
		mRightIcon.setEnabled(enable);
		mRightText.setEnabled(enable);
	}

	/** resId <= 0 (如 -1) 时隐藏菜单图标 */
	public void setRightMenuIcon(int resId) {
		if (resId > 0) {
			mRightMenuIcon.setImageResource(resId);
			mRightMenuIcon.setVisibility(View.VISIBLE);
		} else {
			mRightMenuIcon.setVisibility(View.GONE);
		}
	}

	public void setRightMenuClickListener(OnClickListener listener) {
		mRightMenuIcon.setOnClickListener(listener);
	}

	public void setRightIconCheckBoxText(int resId) {
		mRightCheckBox.setText(resId);
		mRightCheckBox.setVisibility(View.VISIBLE);
	}

	public void setRightIconCheckBoxIcon(int resId) {
		// Clears the label so that only the drawable shows in the checkbox.
		mRightCheckBox.setText("");
		mRightCheckBox.setButtonDrawable(resId);
		mRightCheckBox.setVisibility(View.VISIBLE);
	}

	public void setRightCheckBoxListener(OnClickListener listener) {
		mRightCheckBox.setOnClickListener(listener);
	}

	public void setRightCheckBoxCheck(boolean checked) {
		mRightCheckBox.setChecked(checked);
	}

	public void setmSeRightText(String text) {
		mSeRightText.setText(text);
		// An empty text hides the second right text again.
		mSeRightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setSeRightClickListener(OnClickListener listener) {
		mSeRightText.setOnClickListener(listener);
	}

	/** 右侧第二个文字(setmSeRightText) */
	public void setRightText2(int resId) {
		// No id check is made here, unlike setRightText(int), so resId must name an existing
		// string.
		setmSeRightText(mContext.getString(resId));
	}

	public void setRightText2ClickListener(OnClickListener listener) {
		// Same as setSeRightClickListener: both put the listener on the second right text.
		setSeRightClickListener(listener);
	}

	/** 标题过长时省略的位置 */
	public void setTitleTextEllipse(TextUtils.TruncateAt where) {
		// Single-line mode is turned on first because the ellipsis is applied to single-line text.
		mTitleText.setSingleLine(true);
		mTitleText.setEllipsize(where);
	}

	public void setTitleText(int resId) {
		// Another name for setTitle(int).
		setTitle(resId);
	}

	public void setBackViewVisible(boolean visible) {
		// Hides or shows the left layout as a whole, with its icon and text together.
		mLeftLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightIconClickListener(OnClickListener listener) {
		// The listener goes on the icon itself, not on the right layout as with
		// setRightClickListener.
		mRightIcon.setOnClickListener(listener);
	}

	/** 右侧第二个图标, resId <= 0 时隐藏 */
	public void setRightIcon2(int resId) {
		if (resId > 0) {
			mRightIcon2.setImageResource(resId);
			mRightIcon2.setVisibility(View.VISIBLE);
		} else {
			mRightIcon2.setVisibility(View.GONE);
		}
	}

	public void setRightIcon2ClickListener(OnClickListener listener) {
		mRightIcon2.setOnClickListener(listener);
	}

	public void setRightTextClickListener(OnClickListener listener) {
		mRightText.setOnClickListener(listener);
	}

	public void setRightTextEnable(boolean enable) {
		// Changes only the right text, leaving the right layout and icon as they were.
		mRightText.setEnabled(enable);
	}
}
