/*
 * Shows a row of slots for a numeric code that is entered one digit at a time. The slots are the
 * ImageViews in the container of the inflated pin_code_view layout, and their count sets the code
 * length. Keypad input comes in through addOnePinCodeToTail and deleteOnePinCodeFromTail, which
 * keep mPinCode and the slot images in step and notify listeners when the code fills up or a key
 * is pressed on a full code. enterErrorMode and enterNormalMode swap the container border, and
 * subclasses can change the border, dot and placeholder drawables by overriding the protected
 * getters.
 */
package com.alritro.apppassword;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Arrays;

/*数字密码输入框视图*/
public class PinCodeView extends FrameLayout {

    /**
     * Fires each time the last slot is filled, passing the full code.
     */
    interface OnPinCodeCompleteListener {
        void onPinCodeComplete(String pinCode);
    }

    /**
     * Receives a key pressed while the code is already full; the code itself is left unchanged.
     */
    interface OnPinCodeOverflowCallback {
        void onPinCodeOverflow(char extraChar);
    }

    private static final int CIRCLE_SIZE_DP = 15;

    private int mPinCodeMaxCount = 0;
    /**
     * The entered digits; its length is also the index of the next empty slot.
     */
    private String mPinCode = "";

    private ViewGroup mContainerView;
    private ImageView[] mImageViewList;

    private OnPinCodeCompleteListener mOnPinCodeCompleteListener;
    private OnPinCodeOverflowCallback mOnPinCodeOverflowCallback;

    //数字密码框及数字点的Drawable对象
    @DrawableRes
    private int mNormalBorderResource = 0;

    /**
     * Border getters may return this value to leave the container background as it is.
     */
    @DrawableRes
    protected static final int INVALID_DRAWABLE_RES = 0;

    @DrawableRes
    private int mErrorBorderResource = 0;

    private Drawable mNormalDotDrawable = null;
    private Drawable mErrorDotDrawable = null;
    private Drawable mPlaceholderDrawable = null;

    public PinCodeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PinCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinCodeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public PinCodeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the completion listener and the slot references when the view is detached.
        mOnPinCodeCompleteListener = null;
        if(mImageViewList != null) {
            Arrays.fill(mImageViewList, null);
            mImageViewList = null;
        }
    }

    @DrawableRes
    protected int getNormalBorderResource() {
        return R.drawable.password_pincode_border;
    }

    @DrawableRes
    protected int getErrorBorderResource() { return R.drawable.password_pincode_border_error; }

    private Drawable getNormalDotResource() {
        return drawCircle(PasswordManager.getColorPrimary());
    }

    private Drawable getErrorDotResource() {
        // The error dot takes its colour from a colour resource through drawCircle.
        return drawCircle(R.color.password_error_color);
    }

    /**
     * By default there is no placeholder, so empty slots show no image; a subclass that returns a
     * drawable gets it in every empty slot.
     */
    protected Drawable getPlaceholderResource() {
        return null;
    }

    private void init(Context context) {

        // Drawables are resolved before inflating, so the placeholder is ready when the slots are
        // first filled below.
        mNormalBorderResource = getNormalBorderResource();
        mErrorBorderResource = getErrorBorderResource();

        mNormalDotDrawable = getNormalDotResource();
        mErrorDotDrawable = getErrorDotResource();

        mPlaceholderDrawable = getPlaceholderResource();

        View.inflate(context, R.layout.pin_code_view, this);

        mContainerView = (ViewGroup) findViewById(R.id.pincode_container);
        // The code length comes from the layout: four children in the container mean a four-digit
        // code.
        mPinCodeMaxCount = mContainerView.getChildCount();

        //将容器中的每个子View使用一个ImageView来索引
        mImageViewList = new ImageView[mPinCodeMaxCount];
        for(int i = 0; i < mPinCodeMaxCount; i++) {
            // Every child must be an ImageView, or this cast throws.
            mImageViewList[i] = (ImageView) mContainerView.getChildAt(i);
        }

        drawPlaceholderIfPossible();
        enterNormalMode();
    }

    private void drawPlaceholderIfPossible() {//将每个ImageView对象设置成最初的形式
        if(mPlaceholderDrawable != null) {
            for(int i = 0; i < mPinCodeMaxCount; i++) {
                mImageViewList[i].setImageDrawable(mPlaceholderDrawable);
            }
        }
    }

    //当用户点击了一次数字键盘时，添加一位数字密码，如果密码已满，
    // 则回调OnPinCodeOverflowCallback
    void addOnePinCodeToTail(char pincodeChar) {
        // On a full code the key goes to the overflow callback, if one is set, and the code is
        // kept. With a length of 4 and "1234" entered, pressing 5 reaches onPinCodeOverflow('5').
        if(mPinCode.length() == mPinCodeMaxCount) {
            if(mOnPinCodeOverflowCallback != null) {
                mOnPinCodeOverflowCallback.onPinCodeOverflow(pincodeChar);
            }
            return;
        }

        // Fills the slot at the current length before appending; for example, "123" plus 4 fills
        // slot 3, and the code then completes as "1234".
        mImageViewList[mPinCode.length()].setImageDrawable(mNormalDotDrawable);
        mPinCode += pincodeChar;
        if(mPinCode.length() == mPinCodeMaxCount && mOnPinCodeCompleteListener != null) {
            mOnPinCodeCompleteListener.onPinCodeComplete(mPinCode);
        }
    }

    //当用户点击了一次删除键时，删除一位数字密码
    void deleteOnePinCodeFromTail() {
        // Nothing is deleted from an empty code.
        if(mPinCode.length() == 0) {
            return;
        }

        if(mPlaceholderDrawable != null) {
            // The last filled slot goes back to the placeholder or to blank.
            mImageViewList[mPinCode.length() - 1].setImageDrawable(mPlaceholderDrawable);
        } else {
            mImageViewList[mPinCode.length() - 1].setImageDrawable(null);
        }

        mPinCode = mPinCode.substring(0, mPinCode.length() - 1);
    }

    //清除数字密码重置当前对象
    void clearPinCode() {
        for(int i = 0; i < mPinCodeMaxCount; i++) {
            if(mPlaceholderDrawable != null) {
                mImageViewList[i].setImageDrawable(mPlaceholderDrawable);
            } else {
                mImageViewList[i].setImageDrawable(null);
            }
        }
        mPinCode = "";
    }

    void enterNormalMode() {//切换为正常的边框
        if(mNormalBorderResource != INVALID_DRAWABLE_RES) {
            mContainerView.setBackgroundResource(mNormalBorderResource);
        }
    }

    void enterErrorMode() {//切换为错误的点和边框
        if (mErrorBorderResource != INVALID_DRAWABLE_RES) {
            mContainerView.setBackgroundResource(mErrorBorderResource);
        }
        // Every slot gets the error dot, including slots not yet filled. mPinCode is not changed
        // here; clearPinCode resets both the slots and the code.
        for (int i = 0; i < mPinCodeMaxCount; i++) {
            mImageViewList[i].setImageDrawable(mErrorDotDrawable);
        }
    }

    void setOnPinCodeCompleteListener(OnPinCodeCompleteListener listener) {
        mOnPinCodeCompleteListener = listener;
    }

    void setOnPinOverflowCallback(OnPinCodeOverflowCallback callback) {
        mOnPinCodeOverflowCallback = callback;
    }

    protected Drawable drawCircle(@ColorRes int color) {
        ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
        // Draws an oval 15 dp on each side; the colour argument is a colour resource id resolved
        // against the view's context.
        circleDrawable.setIntrinsicWidth(dp2px(CIRCLE_SIZE_DP));
        circleDrawable.setIntrinsicHeight(dp2px(CIRCLE_SIZE_DP));
        circleDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), color));
        return circleDrawable;
    }

    private int dp2px(int dp) {
        Resources r = getResources();
        // Converts dp to pixels and truncates, so 15 dp at density 1.5 gives 22 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

}
