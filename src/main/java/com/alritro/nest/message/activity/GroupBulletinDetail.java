/*
 * Shows a group bulletin for reading, or lets the user edit and publish one, depending on the
 * intent extras. onCreate fills the editor and date from the extras. In readonly mode it then
 * shows the date and blocks editing; in edit mode it adds a send action to the title bar that
 * starts disabled. Editing enables send, and sendBulletin passes the text to GroupBulletinRequest
 * together with mHandler, whose message 1 returns the new content as the result and finishes,
 * while message 2 re-enables send. A receiver registered in onCreate and unregistered in onDestroy
 * replaces the shown content when a broadcast carries a bulletin for the same group.
 */
package com.alritro.nest.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.net.GroupBulletinRequest;
import com.alritro.nest.utils.DateUtil;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * The page for the group bulletin details.
 */
public class GroupBulletinDetail extends BasicActivity {

  /**
   * The extra key of whether this page is for readonly. If true, it means we are
   * viewing the group bulletin, otherwise sending out.
   */
  public static final String EXTRA_READONLY_MODE = "readonlyMode";

  /**
   * The extra key for the group ID.
   */
  public static final String EXTRA_GROUP_ID = "groupId";

  /**
   * The extra key for the group bulletin content.
   */
  public static final String EXTRA_BULLETIN_CONTENT = "bulletinContent";

  /**
   * The extra key for the group bulletin date.
   */
  public static final String EXTRA_BULLETIN_DATE = "bulletinDate";

  /**
   * The extra key of result for the group bulletin content.
   */
  public static final String EXTRA_NEW_BULLETIN_CONTENT = "newBulletinContent";

  /**
   * Assigned by GroupBulletinDetail_ViewBinding and set back to null by its unbind.
   */
  @BindView(com.alritro.rmad.R.id.title)
  TitleView mTitleView;

  @BindView(R.id.bulletin_detail_date)
  TextView mBulletinDate;

  @BindView(R.id.group_bulletin_content)
  EditText mBulletinContent;

  /**
   * Created with the activity so the same instance is registered in onCreate and unregistered in
   * onDestroy.
   */
  private UpdateBulletinReceiver mUpdateBulletinReceiver = new UpdateBulletinReceiver();

  /**
   * Null when the launching intent has no group id; then sendBulletin only logs an error and
   * updateBulletin ignores every broadcast.
   */
  private String mGroupId;

  /**
   * Read with a default of true, so a page opened without the extra is view-only.
   */
  private boolean mIsReadonly;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_bulletin_detail);

    mTitleView.setTitleText(R.string.group_notice);
    mTitleView.setLeftIconAsBack(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        AppManager.getAppManager().finishActivity();
      }
    });

    mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
    String content = getIntent().getStringExtra(EXTRA_BULLETIN_CONTENT);
    if (!TextUtils.isEmpty(content)) {
      mBulletinContent.setText(content);
      // Puts the cursor after the last character; for example, a 12-character bulletin gets
      // selection position 12.
      mBulletinContent.setSelection(content.length());
    }

    mIsReadonly = getIntent().getBooleanExtra(EXTRA_READONLY_MODE, true);
    if (mIsReadonly) {
      // A missing date extra is read as 0 before formatting.
      mBulletinDate.setText(DateUtil.getForceLongFormatTime(this, getIntent()
                            .getLongExtra(EXTRA_BULLETIN_DATE, 0)));
      mBulletinDate.setVisibility(View.VISIBLE);

      // Hiding the cursor and clearing both focus flags keeps the editor from taking input, so the
      // text can be read but not changed.
      mBulletinContent.setCursorVisible(false);
      mBulletinContent.setFocusable(false);
      mBulletinContent.setFocusableInTouchMode(false);
    } else {
      mTitleView.setRightText(R.string.group_bulletin_send);
      mTitleView.setRightTextClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          sendBulletin();
        }
      });
      // Send stays disabled until the first edit reaches mTextWatcher.
      mTitleView.setRightTextEnable(false);
    }

    // The watcher is added only after the initial text is set, so loading the extras neither
    // enables send nor hides the date.
    mBulletinContent.addTextChangedListener(mTextWatcher);

    // Listens for the bulletin update action; registration here must stay paired with
    // unregisterReceiver in onDestroy.
    IntentFilter bulletinChangeFilter = new IntentFilter("com_alritro_rmad_update_group_bulletin");
    registerReceiver(mUpdateBulletinReceiver, bulletinChangeFilter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    unregisterReceiver(mUpdateBulletinReceiver);
  }

  private void sendBulletin() {
    // With no network, a fail dialog is shown and passed to dismissDialogAfterOneSecond, and no
    // request is made.
    if (!NSMeapNetWorkUtil.isNetworkConnected(getActivity())) {
      dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
    } else {
      String accessToken = ImUtils.getInstance().getAccessToken();
      // Send is disabled while the request is pending so the bulletin is not published twice;
      // message 2 in mHandler enables it again. If the group id or token is missing, only an error
      // is logged and send stays enabled.
      if (mGroupId != null && accessToken != null) {
        GroupBulletinRequest.publishBulletin(this, mHandler, mGroupId, accessToken,
                                             mBulletinContent.getText().toString());
        mTitleView.setRightTextEnable(false);
      } else {
        NSMeapLogger.e("Failed to publish the bulletin due to that groupId or BeTalk accessToken is null");
      }
    }
  }

  private void handlePublishGroupBulletinSuccess() {
    Intent intent = new Intent();
    // The edited text goes back to the caller as EXTRA_NEW_BULLETIN_CONTENT with RESULT_OK before
    // the page closes.
    intent.putExtra(EXTRA_NEW_BULLETIN_CONTENT, mBulletinContent.getText().toString());
    setResult(RESULT_OK, intent);
    AppManager.getAppManager().finishActivity();
  }

  private void handlePublishGroupBulletinFailure() {
    NSMeapToast.showToast(this, R.string.group_bulletin_server_error);
  }

  /**
   * Receives the publish outcome: what 1 means success, and 2 means failure with msg.obj logged;
   * other codes are ignored. Returning false lets the Handler's own handleMessage run as well.
   */
  protected Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
      case 1: { // publish succeeded
        NSMeapToast.showToast(GroupBulletinDetail.this, R.string.submit_success);
        handlePublishGroupBulletinSuccess();
        break;
      }

      case 2: { // publish failed
        NSMeapToast.showToast(GroupBulletinDetail.this, R.string.submit_fail);
        // Re-enabling send lets the user retry with the same text.
        mTitleView.setRightTextEnable(true);
        NSMeapLogger.e("Failed to publish the group bulletin: " + msg.obj);
        handlePublishGroupBulletinFailure();
        break;
      }

      default:
        break;
      }

      return false;
    }
  });

  /**
   * Updates the bulletin content if it's for the same group.
   */
  private void updateBulletin(Intent intent) {
    String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
    // Broadcasts for other groups are ignored, as is every broadcast when mGroupId is null.
    if (mGroupId != null && mGroupId.equals(groupId)) {
      String content = intent.getStringExtra(EXTRA_BULLETIN_CONTENT);
      // An empty or missing content clears the editor and hides the date.
      if (TextUtils.isEmpty(content)) {
        mBulletinDate.setVisibility(View.GONE);
        mBulletinContent.setText("");
      } else {
        if (mIsReadonly) {
          mBulletinDate.setText(DateUtil.getForceLongFormatTime(this, intent
                                .getLongExtra(EXTRA_BULLETIN_DATE, 0)));
          mBulletinDate.setVisibility(View.VISIBLE);
        }

        mBulletinContent.setText(content);
      }
    }
  }

  /**
   * Forwards each received broadcast to updateBulletin, which does the group check.
   */
  private class UpdateBulletinReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      updateBulletin(intent);
    }
  }

  private TextWatcher mTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Runs on every text change after registration, including setText calls made by
      // updateBulletin.
      mTitleView.setRightTextEnable(true);
      mBulletinDate.setVisibility(View.GONE);
    }
  };
}
