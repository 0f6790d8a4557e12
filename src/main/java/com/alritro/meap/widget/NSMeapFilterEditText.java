/*
 * An EditText that checks its text against a list of regular expressions on every change and draws
 * a right or error icon at its right edge. chooseFilterType installs a built-in pattern and input
 * type, and setPatterns installs custom ones. Both call initView, which clears the text and resets
 * the icon to error. onTextChanged requires every pattern to match, and for ID cards
 * NSMeapIDCardUtil must also accept the input. Until some patterns are set, typing shows a toast
 * instead of validating.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alritro.meap.core.common.utils.ValidateUtil;
import com.alritro.meap.core.util.NSMeapIDCardUtil;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.device.DensityUtil;

/***
 * 可过滤输入的EditText，类型分为
 * <p>
 * 1.邮箱 NSMeapFilterEditText.TYPE_EMAIL<br>
 * 2.手机 NSMeapFilterEditText.TYPE_CELLPHONE_NUMBER<br>
 * 3.身份证验证 NSMeapFilterEditText.TYPE_IDCARD<br>
 * 4.邮编 NSMeapFilterEditText.TYPE_POSTCODE<br>
 * 5.汉字 NSMeapFilterEditText.TYPE_CHINESE<br>
 * 也可设置正则表达式，采用自定义的方式，<br>
 * 本类不接受正则表达式格式的自动检查<br>
 * <p>
 * 输入框右端显示校验结果图片
 */
public class NSMeapFilterEditText extends EditText {

  /***
   * EditText类型,不可更改
   */
  public static final int TYPE_EMAIL = 1;
  public static final int TYPE_CELLPHONE_NUMBER = 2;
  public static final int TYPE_IDCARD = 3;
  public static final int TYPE_POSTCODE = 4;
  public static final int TYPE_CHINESE = 5;

  /**
   * This holds the chosen built-in type, or 0 after an unknown type; only the ID-card case changes
   * how validation starts.
   */
  private int type;

  /** 右端显示的校验结果图片 */
  private Bitmap bitmap;

  /** 是否是 正确输入 */
  private boolean isRight;

  /** 自定义扩展的正则表达式参数，默认为null,不限制 */
  private String[] patterns;

  /**
   * 选择输入框内置的检查参数，会替换当前的正则表达式并设置对应的输入类型，
   * 如果想自定义检查表达式，可调用setPatterns方法<br>
   * <p>
   * 可加入的参数为 1 2 3 4 5
   * 具体数字参照上面TYPE_*一组static final 常量
   * 
   * @param type
   *          int
   */
  public void chooseFilterType(int type) {
    // Each case sets patterns before initView, because the setText("") there fires onTextChanged,
    // which validates the empty text against the new pattern and shows the error icon.
    switch (type) {
      case TYPE_EMAIL:
        patterns = new String[] { "^\\w+((-\\w+)|(\\.\\w+))*\\@"
            + "[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$" };
        initView(getContext());
        this.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.type = TYPE_EMAIL;
        break;
      case TYPE_CELLPHONE_NUMBER:
        // Each alternative is an eleven-digit number picked by prefix; for example, 13 followed by
        // nine digits.
        patterns = new String[] { "^13[0-9]{9}|15[012356789][0-9]{8}"
            + "|17[07][0-9]{8}|18[023456789][0-9]{8}|147[0-9]{8}$" };
        initView(getContext());
        this.setInputType(InputType.TYPE_CLASS_PHONE);
        this.type = TYPE_CELLPHONE_NUMBER;
        break;
      // The 15-digit form is 8 digits, month, day and 3 digits. The 18-digit form is 6 digits, a
      // four-digit year not starting with 0, month, day, 3 digits and a check character of a
      // digit, x or X.
      case TYPE_IDCARD:
        // 正则表达式包括15、18位身份证
        patterns = new String[] {
            "(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|"
                + "(^[1-9]\\d{5}[1-9]\\d{3}" + "((0\\d)|(1[0-2]))(([0|1|2]\\d)"
                + "|3[0-1])\\d{3}[0-9xX]$)" };
        initView(getContext());
        this.setInputType(InputType.TYPE_CLASS_TEXT);
        this.type = TYPE_IDCARD;
        break;
      case TYPE_POSTCODE:
        // A postcode is exactly six digits.
        patterns = new String[] { "^\\d{6}$" };
        initView(getContext());
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.type = TYPE_POSTCODE;
        break;
      case TYPE_CHINESE:
        // One or more characters, all from the two CJK ideograph ranges given.
        patterns = new String[] { "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$" };
        initView(getContext());
        this.setInputType(InputType.TYPE_CLASS_TEXT);
        this.type = TYPE_CHINESE;
        break;
      // An unknown type leaves patterns as they were, so earlier patterns keep being applied.
      default:
        NSMeapToast.showToast(getContext(), "没有该内置验证类型，请重新设置");
        this.type = 0;
        break;
    }
  }

  /**
   * 用于扩展的自定义正则表达式，会替换当前的正则表达式<br>
   * <p>
   * 输入需匹配所有表达式才视为正确
   * 
   * @param pattern
   *          String
   */
  public void setPatterns(String... pattern) {
    // type and input type are not changed, so after TYPE_IDCARD the ID-card check still applies on
    // top of these patterns. Calling with no arguments gives an empty array, which every input
    // passes for the other types.
    this.patterns = pattern;
    initView(getContext());
  }

  /**
   * initView runs here and again inside chooseFilterType.
   */
  public NSMeapFilterEditText(Context context, AttributeSet attrs, int defStyle,
      int type) {
    super(context, attrs, defStyle);
    initView(context);
    chooseFilterType(type);
  }

  public NSMeapFilterEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public NSMeapFilterEditText(Context context) {
    super(context);
    initView(context);
  }

  /**
   * 初始化
   * 
   * @param context
   */
  private void initView(Context context) {
    // 初始化
    this.setText("");
    this.setHint("请输入内容");
    isRight = false;
    // 默认为error图片
    int bitmapId = context.getResources().getIdentifier("error", "drawable",
        context.getPackageName());
    // Each reset decodes the error icon again, so the icon shown always matches isRight being
    // false.
    bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The icon is drawn after the text. Its x is the width minus the icon width minus 5dp, and it
    // is centered vertically; for example, a 400 px view, a 40 px icon and 5dp of 10 px give x =
    // 350.
    super.onDraw(canvas);
    // 绘制右端图片
    canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth()
        - DensityUtil.dip2px(getContext(), 5.0F), (getHeight() / 2)
        - (bitmap.getHeight() / 2), new Paint());
  }

  /**
   * 改变bitmap 为 对号图片
   * 
   * @param context
   */
  private void changToRight(Context context) {
    // Setting the bitmap alone does not repaint, so invalidate triggers onDraw with the new icon.
    int bitmapId = context.getResources().getIdentifier("right", "drawable",
        context.getPackageName());
    bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
    invalidate();
  }

  /**
   * 改变bitmap 为 error
   * 
   * @param context
   */
  private void changToError(Context context) {
    int bitmapId = context.getResources().getIdentifier("error", "drawable",
        context.getPackageName());
    bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
    invalidate();
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore,
      int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // 已设置检查参数时进行校验
    if (patterns != null) {
      // The current text is trimmed, so leading or trailing spaces do not affect the result.
      String input = this.getText().toString().trim();
      if (type == TYPE_IDCARD) {
        // ID-card input starts from whether the validator returns "YES", and other types start
        // from true. The loop then clears isRight at the first pattern that fails.
        isRight = NSMeapIDCardUtil.IDCardValidate(input).equals("YES");
      } else {
        isRight = true;
      }
      for (int i = 0; i < patterns.length; i++) {
        if (!ValidateUtil.isRegex(input, patterns[i])) {
          isRight = false;
          break;
        }
      }
      if (isRight) {
        changToRight(getContext());
      } else {
        changToError(getContext());
      }
    } else {
      // With no patterns, each non-empty change shows a toast; empty text, such as the setText("")
      // in initView, stays silent.
      if (!TextUtils.isEmpty(text)) {
        NSMeapToast.showToast(getContext(), "请先设置正则表达式参数");
      }
    }
  }
}
