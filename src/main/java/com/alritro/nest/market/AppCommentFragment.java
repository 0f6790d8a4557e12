/*
 * Shows the comments and rating summary for one app, reading the app from the fragment arguments.
 * Each load builds a comments request for either the current version or all versions and runs it
 * on a NetRequestAsyncTask. The response goes to handleCommentsResult, which refills the shared
 * comment list and draws the star breakdown, the average and the count. The two score tabs switch
 * mode and reload, and an OK result from the new-comment screen reloads the current-version list.
 * Only one request task is kept: starting another, or destroying the view, asks the previous one
 * to cancel.
 */
package com.alritro.nest.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.market.activity.NewCommentActivity;
import com.alritro.nest.market.adapter.AppCommentsAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.bean.AppCommentLevel;
import com.alritro.nest.market.net.AppCommentsRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;
import com.alritro.nest.market.net.json.AppCommentListJson;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.view.AppCommentsListView;
import com.alritro.nest.view.AppGradeView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class AppCommentFragment extends BaseFragment {

    private final static String TAG = AppCommentFragment.class.getSimpleName();

    private AppCommentsAdapter mCommentsAdapter;

    /**
     * Backing list given to the adapter. Results are copied into it in place (clear, then addAll)
     * and the adapter is notified, rather than the field being reassigned.
     */
    private List<AppComment> mComments = new ArrayList<>();

    private AppBean mAppBean;

    /**
     * Request modes for requestAppComments: 1 sends the app's current version id, 2 sends an empty
     * version string.
     */
    private final static int REQUEST_CURRENT_VERSION_COMMENTS = 1;
    private final static int REQUEST_ALL_VERSION_COMMENTS = 2;

    /**
     * Tracks the selected tab so that a repeated click on it does nothing; it starts in
     * current-version mode to match the first load in onViewCreated.
     */
    private int mSelectedType = REQUEST_CURRENT_VERSION_COMMENTS;

    /**
     * Latest comments request, kept so it can be cancelled when a new one starts or when the view
     * is destroyed.
     */
    private NetRequestAsyncTask requestAsyncTask;

    @BindView(R.id.current_version_score)
    CheckedTextView mCurrentVersionScore;
    @BindView(R.id.all_version_score)
    CheckedTextView mAllVersionScore;
    @BindView(R.id.detail_comment_rating)
    RatingBar mRatingBar;
    @BindView(R.id.detail_comments_num)
    TextView mCommentsNum;
    @BindView(R.id.comment_grade)
    AppGradeView mGrade;
    @BindView(R.id.btn_write_comment)
    TextView mWriteComment;
    @BindView(R.id.app_comments_list)
    AppCommentsListView mCommentsList;
    @BindView(R.id.app_comments_view)
    LinearLayout mCommentsView;

    /**
     * The bean is stored under the "AppInfo" key that onCreate reads back, so the app is available
     * again whenever the fragment is recreated from its arguments.
     */
    public static AppCommentFragment newInstance(AppBean bean) {
        AppCommentFragment fragment = new AppCommentFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("AppInfo", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppBean = (AppBean) getArguments().getSerializable("AppInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_comment_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestAppComments(REQUEST_CURRENT_VERSION_COMMENTS);
        // The write-comment button is enabled only when AppInstalledUtil reports the app as
        // installed, checked by app key and technology type.
        setCommentBtnState(AppInstalledUtil.checkAppInstalled(getContext(), mAppBean.getAppKey(), mAppBean.getTechnologyType()));
        mCommentsAdapter = new AppCommentsAdapter(getContext(), mComments);
        mCommentsList.setAdapter(mCommentsAdapter);
    }

    public void setCommentBtnState(boolean state) {
        if (null != mWriteComment) {
            mWriteComment.setEnabled(state);
        }
    }

    private void requestAppComments(int type) {
        // An empty version asks for comments across all versions; only current-version mode fills
        // in the version id.
        String version = "";
        if (type == REQUEST_CURRENT_VERSION_COMMENTS) {
            version = mAppBean.getAppVersionId();
        }

        NSMeapHttpRequest request = new AppCommentsRequest(getContext(), mAppBean.getAppKey(), version);
        request.setForce(true);
        // cancel(false) does not interrupt a running task. It only marks the earlier request as
        // cancelled before the new one replaces it in the field.
        if (requestAsyncTask != null && !requestAsyncTask.isCancelled())
            requestAsyncTask.cancel(false);

        requestAsyncTask = new NetRequestAsyncTask(getContext(), request,
                new NetRequestAsyncTask.AfterCallOperation() {
                    @Override
                    public void success(Object result) {
                        handleCommentsResult(result);
                    }

                    @Override
                    public void failed(Exception e, String str) {
                        // Failures are only logged, so the views keep whatever the last successful
                        // load showed.
                        NSMeapLogger.e(TAG, "requestAppComments failed, result= " + str + ", e= " + e);
                    }
                });

        requestAsyncTask.execute();
    }

    private void handleCommentsResult(Object result) {
        try {
            // A response without a body bean is treated as a server error and its error bean is
            // logged; any other result type is logged as well.
            if (null != result && result instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) result;
                DataBean cont = httpResponse.getBody().getResponseBean();
                if (null != cont) {
                    AppCommentListJson commentListJson = new AppCommentListJson();

                    List<AppComment> comments = commentListJson.appListJson(cont);
                    // With no comments the list area is hidden, but the old entries in mComments
                    // are left in place.
                    if (comments.size() > 0) {
                        mCommentsView.setVisibility(View.VISIBLE);
                        mComments.clear();
                        mComments.addAll(comments);
                        mCommentsAdapter.notifyDataSetChanged();
                    } else {
                        mCommentsView.setVisibility(View.GONE);
                    }
                    // 评论等级的处理
                    List<AppCommentLevel> levels = commentListJson.appCommentLevelJson(cont);
                    // Counts per star level, with index 0 for five stars down to index 4 for one
                    // star. Levels other than "1" to "5" are ignored, and a repeated level
                    // overwrites its slot while still adding to the totals.
                    int[] levelNum = {0, 0, 0, 0, 0};
                    int totalComments = 0;
                    int totalScore = 0;
                    if (levels != null && levels.size() > 0) {
                        NSMeapLogger.i(TAG, "handleCommentsScoreResult, levels.size= " + levels.size());
                        for (AppCommentLevel level : levels) {
                            if ("5".equals(level.getLevel())) {
                                levelNum[0] = level.getCount();
                                totalComments += level.getCount();
                                totalScore += (level.getCount() * 5);
                            }
                            if ("4".equals(level.getLevel())) {
                                levelNum[1] = level.getCount();
                                totalComments += level.getCount();
                                totalScore += (level.getCount() * 4);
                            }
                            if ("3".equals(level.getLevel())) {
                                levelNum[2] = level.getCount();
                                totalComments += level.getCount();
                                totalScore += (level.getCount() * 3);
                            }
                            if ("2".equals(level.getLevel())) {
                                levelNum[3] = level.getCount();
                                totalComments += level.getCount();
                                totalScore += (level.getCount() * 2);
                            }
                            if ("1".equals(level.getLevel())) {
                                levelNum[4] = level.getCount();
                                totalComments += level.getCount();
                                totalScore += (level.getCount() * 1);
                            }
                        }
                    }
                    mGrade.drawScore(levelNum);
                    // Integer average, guarded so that zero comments gives 0 instead of dividing
                    // by zero. Example: three 5-star comments and one 4-star comment give
                    // totalScore 19 and totalComments 4, so score = 19 / 4 = 4.
                    int score = totalComments == 0 ? totalComments : (totalScore / totalComments);
                    // The truncated average goes straight into the rating bar's progress.
                    mRatingBar.setProgress(score);
                    mCommentsNum.setText(getString(R.string.app_comment_count, totalComments));
                } else {
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.e(TAG, "handleCommentsScoreResult, errorBean= " + errorBean);
                }
            } else {
                NSMeapLogger.e(TAG, "result 不是NSMeapHttpResponse实例, result= " + result);
            }
        } catch (Exception e) {
            // Any exception while parsing or updating the views is logged instead of propagating.
            NSMeapLogger.e(TAG, "Error occur while handleCommentsScoreResult, e= " + e);
        }
    }

    @OnClick(R.id.current_version_score)
    public void handleCurrentVersionClick() {
        // Re-selecting the active tab does nothing, so no duplicate request is sent.
        if (mSelectedType != REQUEST_CURRENT_VERSION_COMMENTS) {
            mSelectedType = REQUEST_CURRENT_VERSION_COMMENTS;
            mCurrentVersionScore.setChecked(true);
            mAllVersionScore.setChecked(false);
            // Writing a comment is offered only in current-version mode; all-version mode hides
            // the button.
            mWriteComment.setVisibility(View.VISIBLE);
            requestAppComments(REQUEST_CURRENT_VERSION_COMMENTS);
        }
    }

    @OnClick(R.id.all_version_score)
    public void handleAllVersionClick() {
        if (mSelectedType != REQUEST_ALL_VERSION_COMMENTS) {
            mSelectedType = REQUEST_ALL_VERSION_COMMENTS;
            mCurrentVersionScore.setChecked(false);
            mAllVersionScore.setChecked(true);
            mWriteComment.setVisibility(View.GONE);
            requestAppComments(REQUEST_ALL_VERSION_COMMENTS);
        }
    }

    @OnClick(R.id.btn_write_comment)
    public void handleWriteComment() {
        Intent intent = new Intent(getContext(), NewCommentActivity.class);
        intent.putExtra("appkey", mAppBean.getAppKey());
        intent.putExtra("appVersionId", mAppBean.getAppVersionId());
        // Started with COMMENT_REQUEST_CODE, which onActivityResult checks before reloading the
        // list.
        AppManager.getAppManager().startActivityForResult(this, intent, COMMENT_REQUEST_CODE, "");
    }

    private final static int COMMENT_REQUEST_CODE = 300;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The write button is visible only in current-version mode, so a posted comment reloads
        // that mode's list.
        if (requestCode == COMMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            requestAppComments(REQUEST_CURRENT_VERSION_COMMENTS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks any pending request to cancel once the views it would update are gone.
        if (requestAsyncTask != null && !requestAsyncTask.isCancelled())
            requestAsyncTask.cancel(false);
    }
}
