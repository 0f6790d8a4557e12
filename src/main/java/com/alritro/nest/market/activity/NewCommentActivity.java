/*
 * Lets the user rate an app version and write a short comment, then submits it over the network
 * and reports the outcome with a toast. onCreate reads the app key and version id from the
 * launching intent and wires the title bar so its right-hand text starts a submission.
 * handleAddComment builds an AppComment from the rating, the trimmed text and the stored user name
 * and id, and addComment runs it through a NetRequestAsyncTask. The task's callbacks clear the
 * in-progress flag, and a response whose value is "true" sets RESULT_OK and closes the screen. A
 * text watcher keeps the comment within a weighted length limit and updates the counter.
 */
package com.alritro.nest.market.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.net.AddAppCommentsRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.Date;

public class NewCommentActivity extends BasicActivity {
    private static final String TAG = NewCommentActivity.class.getSimpleName();
    /**
     * Limit on the weighted length from calculateLength, where ASCII characters count as half, so
     * it allows 240 ASCII characters or 120 others.
     */
    private static final int MAX_COUNT = 120;

    @BindView(R.id.new_comment_rating)
    RatingBar mRatingBar;
    @BindView(R.id.new_comment_content)
    EditText mContent;
    @BindView(R.id.new_comment_text_count)
    TextView mCount;
    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitleView;

    //应用Key
    private String mAppKey;
    //应用版本
    private String mVersionId;
    //评论内容
    private AppComment mComment;
    //要访问提交评论的AsyncTask
    private NetRequestAsyncTask requestAsyncTask;
    //sharepreference
    SharedPreferences mSharePreferences;
    //提交评论请求是否进行中
    private boolean mSubmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment_layout);
        // If either extra is absent, null is stored and later copied into the comment.
        mAppKey = getIntent().getStringExtra("appkey");
        mVersionId = getIntent().getStringExtra("appVersionId");

        initTitleView();

        // The user name and id used as the comment's author are read from this preferences file at
        // submit time.
        mSharePreferences = getSharedPreferences("imusername", Context.MODE_PRIVATE);
        mContent.addTextChangedListener(mTextWatcher);
        // The counter starts at 0 of MAX_COUNT, and setCountText refreshes it after each edit.
        mCount.setText(getString(R.string.text_count, 0, MAX_COUNT));
    }
    /**
     * @method:initTitleView
     * @description:初始化标题栏
     */
    private void initTitleView() {
        mTitleView.setTitleText(R.string.app_comment_edit);
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        mTitleView.setRightText(R.string.app_add_comment);
        mTitleView.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddComment();
            }
        });
    }
    /**
     * @method:handleAddComment
     * @description:用户添加评论
     */
    private void handleAddComment() {
        // A progress of 0 means no stars were chosen, and nothing is built or sent until a score
        // is picked. Empty comment text is still allowed.
        if (mRatingBar.getProgress() <= 0) {
            NSMeapToast.showToast(this, R.string.select_score_reminder_text);
        } else {
            mComment = new AppComment();
            mComment.setAppKey(mAppKey);
            mComment.setAppVersionId(mVersionId);
            mComment.setCommentContent(mContent.getText().toString().trim());
            // The rating bar's raw progress value is stored as the comment level.
            mComment.setCommentLevel(mRatingBar.getProgress());
            mComment.setCommentType(1);
            // Missing preferences give empty strings, so the comment is still submitted with a
            // blank user name and id.
            String username = mSharePreferences.getString("username", "");
            String userId = mSharePreferences.getString("nid", "");
            mComment.setCommentUser(username);
            mComment.setCommentUserId(userId);
            mComment.setCreateTime(new Date());
            addComment();
        }
    }
    /**
     * @method:addComment
     * @description:添加评论.
     */
    private void addComment() {
        // A submission while an earlier one is still pending is ignored.
        if (mSubmitting) {
            return;
        }
        NSMeapHttpRequest request = new AddAppCommentsRequest(NewCommentActivity.this, mComment);
        // An earlier task that is not yet cancelled is cancelled without interruption before the
        // new task replaces the reference.
        if (requestAsyncTask != null && !requestAsyncTask.isCancelled()) {
            requestAsyncTask.cancel(false);
        }
        requestAsyncTask = new NetRequestAsyncTask(this, request,
                new NetRequestAsyncTask.AfterCallOperation() {
                    @Override
                    public void success(Object result) {
                        mSubmitting = false;
                        handleCommentResult(result);
                    }

                    @Override
                    public void failed(Exception ex, String message) {
                        mSubmitting = false;
                        NSMeapToast.showToast(NewCommentActivity.this, R.string.add_comment_fail);
                    }
                });
        // The flag is set just before execute and cleared in both callbacks, so one outcome must
        // arrive before another submission is accepted.
        mSubmitting = true;
        requestAsyncTask.execute();
    }
    /**
     * @method:handleCommentResult
     * @description:处理提交评论的访问结果
     */
    private void handleCommentResult(Object result) {
        try {
            if (result instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) result;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    // Success is only the string "true" under "value". A non-String value throws,
                    // and the catch below logs it and shows the failure toast.
                    String code = (String) dataBean.getEndpointValue("value");
                    if ("true".equals(code)) {
                        NSMeapToast.showToast(this, R.string.add_comment_success);
                        setResult(RESULT_OK);
                        AppManager.getAppManager().finishActivity();
                    } else {
                        NSMeapToast.showToast(this, R.string.add_comment_fail);
                    }
                } else {
                    // A missing response bean counts as failure, and the error bean, if any, is
                    // only logged.
                    NSMeapToast.showToast(this, R.string.add_comment_fail);
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.i(TAG, "handleCommentResult error, errorBean= " + errorBean);
                }
            } else {
                NSMeapLogger.e(TAG, "result不是NSMeapHttpResponse实例, result= " + result);
                NSMeapToast.showToast(this, R.string.add_comment_fail);
            }
        } catch (Exception e) {
            NSMeapLogger.e(TAG, "Exception occur when handleCommentResult, e= " + e);
            NSMeapToast.showToast(this, R.string.add_comment_fail);
        }
    }
    /**
     * 文本变化监听器
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        // The listener is removed so that the deletions below do not re-enter it. The loop deletes
        // the character before the cursor and moves start and end back one each time, until the
        // weighted length fits. Example: 240 ASCII characters weigh 120; typing a 241st at the end
        // gives 120.5, rounded to 121, so that character is deleted and the text returns to 120.
        public void afterTextChanged(Editable s) {
            editStart = mContent.getSelectionStart();
            editEnd = mContent.getSelectionEnd();
            mContent.removeTextChangedListener(mTextWatcher);

            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // The cursor goes back to where the trimming stopped.
            mContent.setSelection(editStart);

            mContent.addTextChangedListener(mTextWatcher);
            setCountText();
        }
    };
    /***
     * 设置文字计数
     */
    private void setCountText() {
        mCount.setText(getString(R.string.text_count, getInputCount(), MAX_COUNT));
    }
    /**
     * 获取EditText输入字数
     */
    private long getInputCount() {
        return calculateLength(mContent.getText().toString());
    }
    /**
     * 获取EditText输入字数
     */
    private long calculateLength(CharSequence c) {
        // Char values 1 to 126 add 0.5, while anything else, including 127 and non-ASCII text,
        // adds 1, and the sum is rounded half up. Example: "ab中" gives 0.5 + 0.5 + 1 = 2, and
        // "abc" gives 1.5, rounded to 2.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending request is cancelled without interruption when the screen is destroyed.
        if (requestAsyncTask != null && !requestAsyncTask.isCancelled()) {
            requestAsyncTask.cancel(false);
        }
    }
}
