/*
 * Collects typed feedback, caps its weighted length, and on send first zips and uploads a log
 * directory, then submits the feedback with the token the upload returns. The title bar's send
 * button shows a progress dialog and starts uploadLogs, whose background task zips the directory
 * and hands it to upLoadLogFile. The upload listener posts a success or failure message to
 * mHandler, which dismisses the progress dialog and, on success, calls submitFeedback.
 * submitFeedback passes the same mHandler on, so the commit result comes back as message 113 or
 * 114. mContent, mSendingDialog and mHandler are shared by all these steps.
 */
package com.alritro.nest.setting.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.utils.ZipUtil;
import com.alritro.nest.setting.net.FeedbackCommitRequest;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SettingsFeedbackFragment extends Fragment {
    public static final String TAG_FEEDBACK_FRAGMENT = "TAG_FEEDBACK_FRAGMENT";

    private static final String EXTRA_SEND_LOGS = "sendLogs";

    /**
     * Upload result codes; they must stay distinct from 113 and 114, which the same handler reads
     * as commit results.
     */
    private static final int MSG_UPLOAD_LOG_FILE_SUCCESS = 1;
    private static final int MSG_UPLOAD_LOG_FILE_FAILED = 2;

    /**
     * Limit in the weighted units of calculateLength, not in chars: about 2000 ASCII chars or 1000
     * other chars.
     */
    private static final int MAX_COUNT = 1000;

    private EditText mContent;
    private TextView mCount;
    private Dialog mSendingDialog;

    private CheckBox mChkSendLog;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * messages posted from upload threads are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message; after an upload success the dialog is already gone when 113
            // or 114 arrives, so isShowing guards the second dismiss.
            if (mSendingDialog != null && mSendingDialog.isShowing()) {
                mSendingDialog.dismiss();
            }
            switch (msg.what) {
                // 上传日志成功
                case MSG_UPLOAD_LOG_FILE_SUCCESS:
                    // The upload's resultList string is used as the file token for the commit.
                    final String fileToken = (String)msg.obj;
                    submitFeedback(fileToken);
                    break;
                case MSG_UPLOAD_LOG_FILE_FAILED:
                    displayAutoDismissDialog(this, SimpleHintDialog.showFailDialog(getActivity(), R.string.submit_fail), false);
                    break;
                // 提交反馈成功
                case 113:
                    // Only success passes finishSelf true, so the screen closes only after a
                    // successful commit.
                    displayAutoDismissDialog(this, SimpleHintDialog.showSuccessDialog(getActivity(), R.string.submit_success), true);
                    break;
                // 提交反馈失败
                case 114:
                	displayAutoDismissDialog(this, SimpleHintDialog.showFailDialog(getActivity(), R.string.submit_fail), false);
                    break;
            }
        }
    };

    /**
     * Posts a runnable that closes the hint dialog after 1000 ms and, if asked, presses back; the
     * getActivity check skips that when the fragment detached during the delay.
     */
    private void displayAutoDismissDialog(Handler handler, final Dialog dialog, final boolean finishSelf) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (finishSelf && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }, 1000);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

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
            // Cursor positions are read before trimming, because trimming removes text just before
            // the cursor.
            editStart = mContent.getSelectionStart();
            editEnd = mContent.getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            mContent.removeTextChangedListener(mTextWatcher);

            // Each pass deletes the char before the cursor plus any selected range and moves both
            // ends left by one. Example: 2000 ASCII chars weigh 1000; typing one more gives
            // round(1000.5) = 1001, so one char is removed.
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Puts the cursor where the trimmed text ended.
            mContent.setSelection(editStart);

            // 恢复监听器
            mContent.addTextChangedListener(mTextWatcher);

            // Runs after every edit, so the counter tracks the current weighted length.
            setLeftCount();
        }
    };

    /**
     * 计算反馈内容的字数，一个汉字=两个英文字母，一个中文标点=两个英文标点 注意：该函数的不适用于对单个字符进行计算，因为单个字符四舍五入后都是1
     */
    private long calculateLength(CharSequence c) {
        // Codes 1 to 126 add 0.5 and every other char, each surrogate half included, adds 1; the
        // sum rounds half up. Example: "ab中" gives 0.5 + 0.5 + 1 = 2.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int)c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    private void setLeftCount() {
        mCount.setText(getString(R.string.text_count, getInputCount(), MAX_COUNT));
    }

    private long getInputCount() {
        return calculateLength(mContent.getText().toString());
    }

    /**
     * The flag is stored in the arguments Bundle, so it comes back when the system recreates the
     * fragment.
     */
    public static SettingsFeedbackFragment newInstance(boolean sendLog) {
        SettingsFeedbackFragment feedbackFragment = new SettingsFeedbackFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SEND_LOGS, sendLog);
        feedbackFragment.setArguments(args);
        return feedbackFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleView();
    }

    private void initTitleView() {
        // The activity's layout must already contain this title view when the activity is created;
        // the send button belongs to the activity, not to this fragment's view.
        TitleView titleView = (TitleView)getActivity().findViewById(com.alritro.rmad.R.id.title);
        titleView.setTitleText(R.string.Feedback);
        titleView.setRightText(R.string.title_send);
        titleView.setRightTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = mContent.getText().toString();
                // Only a fully empty text is refused; whitespace alone still goes through.
                if (content.length() <= 0) {
                    // 内容不能为空
                    NSMeapToast.showToast(getActivity(), R.string.empty_text_msg);
                } else {
                    mSendingDialog = SimpleHintDialog.showProgressDialog(getActivity(), R.string.dialog_sending_msg);
                    // Logs are always uploaded first; the feedback is committed only once the
                    // upload succeeds.
                    uploadLogs();
                }
            }
        }); // 发送
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_feedback_layout, container, false);
        mContent = (EditText)view.findViewById(R.id.setting_feedback_content);
        mContent.addTextChangedListener(mTextWatcher);
        mContent.setSelection(mContent.length());
        mCount = (TextView)view.findViewById(R.id.setting_feedback_text_count);
        // Set by hand because the watcher only fires on changes, not for the empty start.
        mCount.setText(getString(R.string.text_count, 0, MAX_COUNT));

        mChkSendLog = (CheckBox)view.findViewById(R.id.feedback_send_log);
        if (getArguments() != null) {
            mChkSendLog.setChecked(getArguments().getBoolean(EXTRA_SEND_LOGS, false));
        }
        // The checkbox takes its checked state from the arguments but is never shown.
        mChkSendLog.setVisibility(View.GONE);
        return view;
    }

    private void submitFeedback(String fileToken) {
        String content = mContent.getText().toString();
        String ssoTicket = NSIMService.getInstance(getActivity()).getSSoTicket();
        // The commit reports back through mHandler, which reads codes 113 and 114.
        FeedbackCommitRequest.commitFeedback(mHandler, getActivity(), ssoTicket, content, fileToken);
    }

    private void uploadLogs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The log directory is a dot-prefixed folder on the sdcard path, named after the
                // application.
                String strLogDir = FilePathUtil.getSdcardPath() + File.separator + "." + NSMeapSdk.getApplicationName();
                // Locale.US keeps the timestamp in the file name in ASCII digits whatever the
                // device locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                File logFile = ZipUtil.zip(strLogDir,
                    "AppNestPlusAndroidLogs-" + formatter.format(System.currentTimeMillis()), false);
                // Runs on the AsyncTask thread; the upload then runs on its own thread, and its
                // callbacks reply only through handler.
                upLoadLogFile(logFile.getAbsolutePath(), mHandler);
                return null;
            }

        }.execute();
    }

    public void upLoadLogFile(String filePath, final Handler handler) {
        new NSMeapUploadThread(getActivity(), filePath, null, null, AppUtil.getHttpFileCentre(getActivity()), null,
            new DataTransferThread.NSMeapOnStateChangeListener() {

                @Override
                public void onWaiting(String filePath) {

                }

                @Override
                public void onSuccess(String url, String filePath, String resultList) {
                    NSMeapLogger.i("----->log upload completed, fileToken " + resultList);
                    File file = new File(filePath);
                    // The zip is deleted only after a successful upload; after a failure it stays
                    // on storage.
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    Message msg;
                    // If building or sending the success message throws, a failure message
                    // carrying the exception is sent instead, so the progress dialog still closes.
                    try {
                        msg = handler.obtainMessage();
                        msg.what = MSG_UPLOAD_LOG_FILE_SUCCESS;
                        msg.obj = resultList;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = handler.obtainMessage();
                        msg.what = MSG_UPLOAD_LOG_FILE_FAILED;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onStop(String filePath) {

                }

                @Override
                public void onStart(String url, String filePath) {

                }

                @Override
                public void onLoading(String filePath, int length, int finishedLength, int percentage) {

                }

                @Override
                public void onFailure(String filePath, String error) {
                    // The error text is wrapped in an Exception as msg.obj; the handler's failure
                    // branch does not read obj.
                    NSMeapLogger.e("----->log upload error: " + error);
                    Message msg;
                    msg = handler.obtainMessage();
                    msg.what = MSG_UPLOAD_LOG_FILE_FAILED;
                    msg.obj = new Exception(error);
                    handler.sendMessage(msg);
                }
            }, null).start();

    }
}
