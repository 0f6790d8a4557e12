/*
 * Lets the user review one app version with a star rating and a text capped at 120 weighted
 * characters, where an ASCII character counts as half. The app key and version id come in as
 * intent extras and are read only when the comment is sent. The in-page button and the title bar's
 * right text both call commitComments. commitComments validates the input, builds an AppComment
 * with the user stored in shared preferences, and sends it through NetRequestAsyncTask. On
 * success, handleAddComments clears the form, sets result code 100 and closes the screen, but only
 * when the response's "value" endpoint is the string "true".
 */
package com.alritro.nest.market.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.net.AddAppCommentsRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 添加评论(输入评分和评论内容)
 */
public class AddCommentActivity extends BasicActivity implements View.OnClickListener {
    private Button                  mAddCommentBT;                             // 发表评价按钮
    private EditText                mContentET;                                // 内容编辑框
    private RatingBar               mStarRB;                                   // 星级进度条
    private TitleView               mTitleView;                               // 标题栏
    private String                  appkey;
    private String                  appVersionId;
    /**
     * The limit is in the weighted units from calculateLength, not in chars, so 240 ASCII
     * characters or 120 other characters fill it.
     */
    private static final int        MAX_COUNT = 120;

    /**
     * Holds this activity so the anonymous failure callback in addComments can show toasts.
     */
    private Context context = null;
    
    // 评论字数的提示
    private TextView textCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        context = this;
        initView();
        initTitle();

        // Read after the views are set up; a missing extra leaves the field null, and that null is
        // passed into the AppComment at submit time.
        appkey = getIntent().getStringExtra("appkey");
        appVersionId = getIntent().getStringExtra("appVersionId");
    }

    /**
     * 初始化View的引用
     */
    private void initView() {
        mAddCommentBT = (Button) findViewById(R.id.add_comment);
        mContentET = (EditText) findViewById(R.id.et_comment_content);
        mContentET.addTextChangedListener(watcher);
        // Puts the cursor after any text the layout already placed in the box.
        mContentET.setSelection(mContentET.length());

        mStarRB = (RatingBar) findViewById(R.id.app_rate);
        mAddCommentBT.setOnClickListener(this);
        textCount = (TextView) findViewById(R.id.textCount);
        // The counter starts at 0 out of MAX_COUNT, before any text change fires the watcher.
        textCount.setText(getString(R.string.text_count, 0, MAX_COUNT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_comment:
                commitComments();
                break;
            default:
                break;
        }
    }

    /**
     * 显示已输入的字数
     */
    private void setLeftCount() {
        textCount.setText(getString(R.string.text_count, getInputCount(), MAX_COUNT));
    }

    /**
     * Returns the weighted length from calculateLength, not the raw number of chars.
     */
    private long getInputCount() {
        return calculateLength(mContentET.getText().toString());
    }

    /**
     * ASCII字符按半个字计算，其余字符按一个字计算
     */
    private long calculateLength(CharSequence c) {
        // For example, "ab中" counts 0.5 + 0.5 + 1 = 2, and a single ASCII letter gives 0.5, which
        // Math.round turns into 1. Char code 0 and codes from 127 up count as a full unit.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    private TextWatcher watcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Selection is read before trimming because characters are removed just before the
            // cursor.
            editStart = mContentET.getSelectionStart();
            editEnd = mContentET.getSelectionEnd();
            // The listener is detached so that each s.delete below does not re-enter
            // afterTextChanged.
            mContentET.removeTextChangedListener(watcher);

            // Each pass removes one character before the cursor until the total fits. For example,
            // at 119.5 units with the cursor at the end, typing "中" gives round(120.5) = 121, so
            // that character is removed and the count returns to 120.
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // The cursor is left where trimming stopped, and the listener is reattached so later
            // edits are counted again.
            mContentET.setSelection(editStart);
            mContentET.addTextChangedListener(watcher);
            setLeftCount();
        }
    };

    /**
     * 非空的格式检查,评分以及评论内容都不能为空
     * 
     * @return true经过检查
     */
    private boolean check() {
        boolean isValid = false;
        // Text made only of whitespace counts as empty. Content is checked before the rating, so
        // at most one toast appears per submit.
        if (StringUtil.isEmpty(mContentET.getText().toString().trim())) {
            ToastUtils.shortShowStr(this, "请输入评论内容");
        } else if (mStarRB.getProgress() <= 0) {
            ToastUtils.shortShowStr(this, "请选择评分");
        } else {
            isValid = true;
        }
        return isValid;
    }

    // 添加评论
    private void addComments(AppComment app) {
        NSMeapHttpRequest request = new AddAppCommentsRequest(this, app);
        // The task runs the request and reports to one of two callbacks: success with the result
        // object, or failed with an exception and a string.
        new NetRequestAsyncTask(this, request, new NetRequestAsyncTask.AfterCallOperation() {
            @Override
            public void success(Object result) {
                handleAddComments(result);
            }

            @Override
            public void failed(Exception e, String result) {
                // Each listed server or connection exception ends with the same failure toast. Any
                // other exception is only logged, and a null exception is logged as an error with
                // no toast.
                if (e != null) {
                    if (e instanceof NSMeapHttpServerErrorException) {
                        NSMeapLogger.i("NSMeapHttpServerErrorException");
                        NSMeapToast.showToast(context, "应用评论失败");
                    } else if (e instanceof ConnectTimeoutException) {
                        NSMeapLogger.i("ConnectTimeoutException");
                        NSMeapToast.showToast(context, "应用评论失败");
                    } else if (e instanceof ConnectException) {
                        NSMeapLogger.i("ConnectException");
                        NSMeapToast.showToast(context, "应用评论失败");
                    } else if (e instanceof SocketTimeoutException) {
                        NSMeapLogger.i("SocketTimeoutException");
                        NSMeapToast.showToast(context, "应用评论失败");
                    } else if (e instanceof HttpHostConnectException) {
                        NSMeapLogger.i("HttpHostConnectException");
                        NSMeapToast.showToast(context, "应用评论失败");
                    } else if (e instanceof UnknownHostException) {
                        NSMeapLogger.i("UnknownHostException");
                        NSMeapToast.showToast(context, "应用评论失败");
                    } else if (e instanceof IllegalStateException) {
                        NSMeapLogger.i("IllegalStateException");
                        NSMeapToast.showToast(context, "应用评论失败");
                    } else if (e instanceof Exception) {
                        NSMeapLogger.i("Exception");
                    } else {
                        NSMeapLogger.i("e :: " + e);
                    }
                } else {
                    NSMeapLogger.e("e :: " + e);
                }
            }
        }).execute();
    }

    /**
     * 添加评论请求的回调方法
     */
    private void handleAddComments(Object msg) {
        // Any exception here, including a failed cast of msg or of the "value" endpoint, is caught,
        // printed and reported with a failure toast.
        try {
            // Only an NSMeapHttpResponse is processed; any other result falls to the log branch.
            if (msg != null && msg instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    Object obj = dataBean.getEndpointValue("value");
                    String value = (String) obj;
                    // Any other value, including null, leaves the screen open and shows no toast.
                    if ("true".equals(value)) {
                        NSMeapToast.showToast(AddCommentActivity.this, "评论添加成功");
                        // 清空输入框内容
                        mContentET.setText("");
                        mStarRB.setProgress(0);

                        // The result code is set before finishing so the calling screen receives
                        // 100.
                        setResult(100);
                        AppManager.getAppManager().finishActivity();
                    }
                } else {
                    httpResponse.getBody().getErrorBean();
                    // A response without a data bean is reported to the user as a failure.
                    NSMeapToast.showToast(AddCommentActivity.this, "应用评论失败");
                }
            } else {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + (String) msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NSMeapToast.showToast(AddCommentActivity.this, "应用评论失败");
        }
    }

    /**
     * Sets up the title bar: the left icon closes the screen and the right "发布" text submits, like
     * the in-page button.
     */
    private void initTitle() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setTitle("撰写评论");
        mTitleView.setRightText("发布");

        // 业务处理
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        mTitleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitComments();
            }
        });
    }

    private void commitComments() {
        // Nothing is sent unless check passes.
        if (check()) {
            // 赋值
            AppComment app = new AppComment();
            app.setAppKey(appkey);
            app.setAppVersionId(appVersionId);
            app.setCommentContent(mContentET.getText().toString().trim());
            app.setCommentLevel(mStarRB.getProgress());
            app.setCommentType(1);
            // The user name and id come from the "imusername" preferences, and a missing entry
            // becomes an empty string.
            SharedPreferences mSharePreferences = getSharedPreferences("imusername", MODE_PRIVATE);
            String username = mSharePreferences.getString("username", "");
            String userId = mSharePreferences.getString("nid", "");
            app.setCommentUser(username);
            app.setCommentUserId(userId);
            app.setCommentLevel(mStarRB.getProgress());
            // The creation time is taken on the device when the comment is submitted.
            app.setCreateTime(new Date());
            addComments(app);
        }
    }
}
