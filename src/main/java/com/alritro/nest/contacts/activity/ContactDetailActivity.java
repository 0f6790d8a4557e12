/*
 * Shows one contact's profile and offers star, dial, mail, chat and meeting actions on it. The
 * profile is loaded first from local databases, then loaded again after a server lookup. onCreate
 * reads the contact NID from the intent and the signed-in user's NID, company id and SSO ticket
 * from NSIMService, then runs initView, setUserInfo and updateUserFromServer in that order.
 * setUserInfo fills shared fields on a background thread and setInfo renders them on the main
 * thread, while server and star results return through mHandler. Leaving by the back key or the
 * title's back icon hands the User, with its current starred flag, back to the caller.
 */
package com.alritro.nest.contacts.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.meet.model.MeetSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.ContactsDBManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExtension;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.WatermarkUtility;
import com.alritro.nest.view.KeyValueView;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.WatermarkView;
import com.alritro.rmad.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends BasicActivity {

    public static final int REQUEST_CODE_PERSONAL_INFO = 0x0BB9;
    /**
     * Only CALL_PHONE is requested, right before dialNumber starts an ACTION_DIAL intent.
     */
    private static final String[] REQUIRED_PERMISSIONS =
            new String[] { Manifest.permission.CALL_PHONE };
    private static final String TAG = "ContactDetailActivity";
    /**
     * Result extra key under which finishAndReturnUser hands the contact User back to the caller.
     */
    public static final String EXTRA_USER = "user";
    /**
     * Intent extra key carrying the NID of the contact to show; onCreate reads it into
     * mContactNId.
     */
    public static final String EXTRA_NID = "nid";

    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitleView;
    @BindView(R.id.contact_photo)
    ImageView mPhoto;
    @BindView(R.id.contact_name)
    TextView mName;
    @BindView(R.id.contact_mailbox)
    KeyValueView mEmail;
    @BindView(R.id.contact_mobile)
    KeyValueView mMobile;
    @BindView(R.id.contact_department_layout)
    LinearLayout mDepartmentLayout;
    @BindView(R.id.contact_telephone)
    KeyValueView mTelephone;
    @BindView(R.id.action_betalk)
    ImageView mActionBeTalk;
    @BindView(R.id.action_meeting)
    ImageView mActionMeeting;
    @BindView(R.id.watermark_view)
    WatermarkView mWatermarkView;
    @BindView(R.id.contact_company)
    KeyValueView mCompany;

    /**
     * Department rows for the contact, filled by the background task; null until then, or if that
     * task throws before reaching them.
     */
    private List<UserDeparment> mUserDepartments;
    private User mContactUser;
    /**
     * NID of the contact shown; compared with mCurrentNId to tell one's own profile from someone
     * else's.
     */
    private String mContactNId;
    private DisplayImageOptions mOptions;
    private String mCurrentNId;
    private String mSsoTicket;
    private String mCompanyId;
    /**
     * Suffix strings from R.array.numbers, appended to the labels when the contact has several
     * departments; setInfo indexes them from 0 up to at most 9.
     */
    private String[] mNumbers;
    /**
     * The contact's "FDepName" extension record, whose underscore-separated value feeds the
     * company row.
     */
    private UserExtension mCompanyExtension;
    private User mCurrentUser;
    /**
     * True only when the signed-in user is not an executive and the contact is; it masks contact
     * details and disables chat and meeting.
     */
    private boolean mIsExecutiveMode;

    /**
     * Handles the result of starContact, with UcManager's codes: 300 means the star was added, 400
     * that adding failed, and 100 that the star was removed. Any other code is reported as a failed removal.
     * The local StarUserDao table is only changed on success.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // The Handler is created while the activity is constructed on the main thread, so this
        // callback and every Runnable posted to mHandler run there, where views may be touched.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 300) {//收藏成功
                updateStarStatus(true);
                NSMeapToast.showToast(ContactDetailActivity.this,
                        R.string.add_star_contact_success);
                // The local star row is keyed by the contact's NID, so a later setUserInfo finds
                // the star again.
                StarUserDao.insert(ContactDetailActivity.this, mContactUser.getUserNID());
            } else if (msg.what == 400) {//收藏失败
                NSMeapToast.showToast(ContactDetailActivity.this,
                        R.string.add_star_contact_failure);
            } else if (msg.what == 100) {//取消收藏成功
                updateStarStatus(false);
                NSMeapToast.showToast(ContactDetailActivity.this,
                        R.string.delete_star_contact_success);
                StarUserDao.delete(ContactDetailActivity.this, mContactUser.getUserNID());
            } else {
                NSMeapToast.showToast(ContactDetailActivity.this,
                        R.string.delete_star_contact_failure);
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Keeps the cached User's flag in step with the server result; the title icon is redrawn only
     * on someone else's profile, the only case where setInfo shows a star icon.
     */
    private void updateStarStatus(boolean isStarred) {
        this.mContactUser.setStarred(isStarred);
        if (!mContactNId.equals(mCurrentNId)) {
            mTitleView.setRightIcon(
                    mContactUser.isStarred() ? R.drawable.icon_starred : R.drawable.icon_unstarred);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // Both NIDs must be set before initView, which compares them.
        mContactNId = getIntent().getStringExtra(EXTRA_NID);
        mCurrentNId = NSIMService.getInstance(this).getNid();
        mCompanyId = NSIMService.getInstance(this).getCompanyId();
        mSsoTicket = NSIMService.getInstance(this).getSSoTicket();
        // The default avatar stands in while loading, on failure and for an empty URI; loaded
        // images are cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_avatar)
                .showImageOnFail(R.drawable.ic_default_avatar)
                .showImageOnLoading(R.drawable.ic_default_avatar).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundBitmapDisplayer(0)).build();
        mNumbers = getResources().getStringArray(R.array.numbers);
        // Order matters: initView needs the NIDs read above, setUserInfo renders the local copy at
        // once, and updateUserFromServer starts a second local load once the server answers.
        initView();
        setUserInfo();
        updateUserFromServer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the contact returns to the caller with any star change, instead of
        // the default finish with no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAndReturnUser();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void finishAndReturnUser() {
        Intent intent = new Intent();
        // With no loaded contact no result is set, so the caller gets RESULT_CANCELED.
        if (mContactUser != null) {
            intent.putExtra(EXTRA_USER, mContactUser);
            setResult(RESULT_OK, intent);
        }
        AppManager.getAppManager().finishActivity();
    }

    private void setUserInfo() {
        // An empty NID skips loading entirely and leaves the views as inflated.
        if (!TextUtils.isEmpty(mContactNId)) {
            new AsyncTask<Void, Void, User>() {
                @Override
                protected User doInBackground(Void... voids) {
                    try {
                        // Runs off the main thread and writes the activity's fields directly;
                        // onPostExecute reads them back on the main thread after this returns.
                        mCurrentUser = UcLibrayDBUtils.getInstance(ContactDetailActivity.this)
                                .getUser(mCurrentNId);
                        mContactUser = UcLibrayDBUtils.getInstance(ContactDetailActivity.this)
                                .getUser(mContactNId);
                        // Example: a non-executive viewing an executive gives true; an executive
                        // viewing anyone, or anyone viewing a non-executive, gives false.
                        mIsExecutiveMode = !mCurrentUser.isExecutive() && mContactUser.isExecutive();
                        mUserDepartments = UserDepartmentDao.getDepartmentListByUserId(
                                ContactDetailActivity.this, mContactNId);
                        mCompanyExtension = ContactsDBManager
                                .getInstance(ContactDetailActivity.this)
                                .getUserExtensionDao()
                                .findByIdAndExtensionName(mContactNId,"FDepName");
                        // The starred flag is set to true only here, and only when the local
                        // StarUserDao table has a row for this NID.
                        if (null != StarUserDao.findUserByNid(ContactDetailActivity.this,
                                mContactNId)) {
                            mContactUser.setStarred(true);
                        }
                    } catch (Exception e) {
                        NSMeapLogger.e(TAG, e.getMessage());
                    }
                    // Returns whatever mContactUser holds, so a failed lookup can still render a
                    // User left from an earlier run.
                    return mContactUser;
                }

                @Override
                protected void onPostExecute(User user) {
                    // A null result leaves the screen untouched, with no message to the user.
                    if (user != null) {
                        setInfo();
                        super.onPostExecute(user);
                    }
                }
            }.execute();
        }
    }

    /**
     * Renders the loaded fields into the views; must run on the main thread with mContactUser
     * non-null, as onPostExecute ensures.
     */
    private void setInfo() {
        // 根据用户状态选择是否可以发起聊天或会议
        mActionBeTalk.setEnabled(mContactUser.isActive()
                && !mContactNId.equalsIgnoreCase(mCurrentNId)
                && !mIsExecutiveMode);
        mActionMeeting.setEnabled(mContactUser.isActive()
                && !mContactNId.equalsIgnoreCase(mCurrentNId)
                && !mIsExecutiveMode);

        setPhoto();

        mName.setText(mContactUser.getName());

        // Email, mobile and landline all go through setValueText, so executive mode masks all
        // three the same way.
        setValueText(mEmail, mContactUser.getEmail());

        setValueText(mMobile, mContactUser.getMobilePhone());

        setValueText(mTelephone, mContactUser.getLandlinePhone());

        if (mCompanyExtension != null &&
                !TextUtils.isEmpty(mCompanyExtension.getExtensionUserValue())) {
            String department;
            // The value is split on underscores: for "a_b_c" the department is "c", and with fewer
            // than three parts it is an empty string.
            String[] depts = mCompanyExtension.getExtensionUserValue().split("\\_");
            if (depts.length >= 3) {
                department = depts[2];
            } else {
                department = "";
            }
            // A part matching gong_si_ji_tuan is replaced by the xi_bu_ji_chang text. A part
            // matching zhi_shu_dan_wei takes the fourth part when there is one, so "a_b_X_d" with
            // X equal to that resource shows "d".
            if (department.equals(getString(R.string.gong_si_ji_tuan))) {
                department = getString(R.string.xi_bu_ji_chang);
            } else if (department.equals(getString(R.string.zhi_shu_dan_wei))) {
                if (depts.length >= 4) {
                    department = depts[3];
                }
            }
            // Without the extension record, or with an empty value, the company row keeps whatever
            // it showed before.
            mCompany.setValueText(department);
        }

        // Cleared first because setInfo runs again after the server callback; otherwise the rows
        // would be added twice.
        mDepartmentLayout.removeAllViews();

        if (mUserDepartments != null && mUserDepartments.size() > 0) {
            // A single department gets plain labels; several get labels suffixed from mNumbers,
            // and the loop stops after ten departments.
            if (mUserDepartments.size() == 1) {
                addItemLayout(mDepartmentLayout, R.string.in_department,
                        mUserDepartments.get(0).getDeptName(), "");
                addItemLayout(mDepartmentLayout, R.string.job_title,
                        mUserDepartments.get(0).getPositionName(), "");
            } else {
                // Each department adds a department row and a job row, each followed by a divider,
                // so n departments add 4n children.
                for (int i = 0; i < mUserDepartments.size() && i < 10; i++) {
                    addItemLayout(mDepartmentLayout, R.string.in_department,
                            mUserDepartments.get(i).getDeptName(), mNumbers[i]);
                    addItemLayout(mDepartmentLayout, R.string.job_title,
                            mUserDepartments.get(i).getPositionName(), "");
                }
            }
        }

        // One's own profile gets no star icon and no star click handler.
        if (!mContactNId.equals(mCurrentNId)) {
            mTitleView.setRightIcon(
                    mContactUser.isStarred() ? R.drawable.icon_starred : R.drawable.icon_unstarred);
            mTitleView.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    starContact();
                }
            });
        }
    }

    /**
     * 若为高管模式(非高管查看高管)则显示隐藏提示文字，
     * 不存在此项属性则显示未填写提示，否则显示该字符串
     */
    private void setValueText(KeyValueView view, String string) {
        if (mIsExecutiveMode) {
            view.setValueTextColor(ContextCompat.getColor(this, R.color.color_9B9B9B));
            view.setValueText(getString(R.string.executive_mode_hide_text));
            // setClickable(false) here, and true in the last branch, decides whether a tap on the
            // row can reach the bound click handler.
            view.setClickable(false);
        } else if (TextUtils.isEmpty(string)) {
            view.setValueTextColor(ContextCompat.getColor(this, R.color.color_9B9B9B));
            view.setValueText(getString(R.string.info_not_fill));
            view.setClickable(false);
        } else {
            view.setValueTextColor(ContextCompat.getColor(this, R.color.app_color_primary));
            view.setValueText(string);
            view.setClickable(true);
        }
    }

    /**
     * Resolves the stored small-avatar path with UcManager.getDownloadUrl and loads it with
     * mOptions; with no path the default avatar is set directly.
     */
    private void setPhoto() {
        if (!TextUtils.isEmpty(mContactUser.getMinHeadURL())) {
            ImageLoader.getInstance().displayImage(
                    UcManager.getDownloadUrl(this, mContactUser.getMinHeadURL()), mPhoto, mOptions);
        } else {
            mPhoto.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    /**
     * Appends a KeyValueView labelled with the string resource plus the number suffix; an empty
     * value shows the info_not_fill text instead.
     */
    private void addItemLayout(ViewGroup viewGroup, @StringRes int keyId, String value,
            String number) {
        KeyValueView view = new KeyValueView(this, null);
        view.setKeyText(getString(keyId) + number);
        view.setValueText(TextUtils.isEmpty(value) ? getString(R.string.info_not_fill) : value);
        viewGroup.addView(view);
        // inflate with a root attaches the divider to viewGroup, so every item is followed by its
        // own divider.
        LayoutInflater.from(this).inflate(R.layout.item_divider_margin_left, viewGroup);
    }

    private void initView() {
        // 若非自己信息则显示水印
        if (!mCurrentNId.equals(mContactNId)) {
            WatermarkUtility.drawWatermark(mWatermarkView, WatermarkUtility.PAGE_TYPE.CONTACT);
        }
        // Routes the title's back icon through finishAndReturnUser, so both ways out return the
        // contact.
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndReturnUser();
            }
        });
    }

    /**
     * 收藏或取消收藏联系人
     */
    private void starContact() {
        // The current starred flag picks the call: starred contacts are removed and others added,
        // and the outcome reaches mHandler as a message code.
        if (mContactUser != null) {
            // UcManager takes a list, so the single contact is wrapped in one.
            List<User> users = new ArrayList<>();
            users.add(mContactUser);
            if (mContactUser.isStarred()) {
                UcManager.getInstance(ContactDetailActivity.this)
                        .deleteCommonFriendInfo(users, mSsoTicket, mCompanyId,
                                mHandler);
            } else {
                UcManager.getInstance(ContactDetailActivity.this).addCommonFriendInfo(users, mSsoTicket,
                        mCompanyId, mHandler);
            }
        } else {
            // Reached when the star icon is tapped before any local load has produced a contact.
            NSMeapToast.showToast(getApplication(), "未获取到本地该用户信息");
        }
    }

    /**
     * A progress dialog stays up until the server lookup answers; every callback posts to
     * mHandler, so the dialog and the views are handled on the main thread.
     */
    private void updateUserFromServer() {
        showProgressDialog(R.string.loading);
        UcManager.getInstance(ContactDetailActivity.this).findUserByNid(mSsoTicket, mContactNId,
                mCompanyId, new UcManager.GetUserListener() {
                    @Override
                    public void onSuccess(User user) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // The callback's User is not read here; setUserInfo reloads both
                                // users from the local database and renders them again.
                                setUserInfo();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String reason) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                NSMeapToast.showToast(ContactDetailActivity.this,
                                        R.string.user_info_getinfo_error);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final NSMeapHttpServerErrorException exception) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // Server code 1047 is answered with a blocking dialog that closes
                                // the screen on OK; any other server error, or a null exception,
                                // only shows a toast.
                                if (exception != null && exception.serverCode == 1047) {
                                    showDialogAndFinish(R.string.user_info_getinfo_no_permission);
                                } else {
                                    NSMeapToast.showToast(ContactDetailActivity.this,
                                            R.string.user_info_getinfo_error);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The activity stays open until OK is pressed; the dialog's OK handler then finishes it
     * through AppManager.
     */
    private void showDialogAndFinish(@StringRes int resId) {
        new AlertDialog.Builder(this)
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getAppManager().finishActivity();
                    }
                }).create().show();
    }

    @OnClick(R.id.contact_mobile)
    public void onMobileClick() {
        // Reads the raw number from the User rather than the row text, so a masked or placeholder
        // label is never dialled.
        String mobile = mContactUser != null ? mContactUser.getMobilePhone() : null;
        if (!TextUtils.isEmpty(mobile)) {
            dialNumber(mobile);
        }
    }

    @OnClick(R.id.contact_telephone)
    public void onTelephoneClick() {
        String telephone = mContactUser != null ? mContactUser.getLandlinePhone() : null;
        if (!TextUtils.isEmpty(telephone)) {
            dialNumber(telephone);
        }
    }

    /**
     * Shows a toast when no SIM is present. Otherwise it asks for CALL_PHONE and, only when that
     * is granted, opens the dialer with "tel:" plus the number; a denial does nothing more.
     */
    private void dialNumber(final String number) {
        TelephonyManager mTelephonyManager =
                (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {// 无SIM卡
            NSMeapToast.showToast(this, R.string.no_phone_sim_card);
        } else {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(REQUIRED_PERMISSIONS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @OnClick(R.id.contact_mailbox)
    public void actionEmail() {
        if (mContactUser == null) {
            return;
        }
        // The message/rfc822 type asks for apps that handle mail; the recipient array holds the
        // one address, and the chooser title is empty.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mContactUser.getEmail() });
        startActivity(Intent.createChooser(intent, ""));
    }

    @OnClick(R.id.action_betalk)
    public void actionBetalk() {
        // Checks run in order: network, then the chat link, then a loaded contact; with no contact
        // the tap does nothing.
        if (!NSMeapNetWorkUtil.isNetworkConnected(ContactDetailActivity.this)) {
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(this, R.string.network_unavailable));
        } else if (!ImUtils.getInstance().isBeTalkLinked()) {
            ImUtils.getInstance().showDisabledDialog(this);
        } else if (mContactUser != null) {
            // On success the new chat opens in ChatDetailsActivity; on failure the error code is
            // not used and a generic toast is shown.
            ImUtils.getInstance().startIndividualChat(mContactUser.getUserNID(),
                    new ImUtils.ChatUpdateListener() {
                        @Override
                        public void onSuccess(Chat chat) {
                            ChatDetailsActivity.launch(ContactDetailActivity.this, chat);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            NSMeapToast.showToast(ContactDetailActivity.this,
                                    R.string.create_chat_failed);
                        }
                    });
        }
    }

    @OnClick(R.id.action_meeting)
    public void actionMeeting() {
        if (!NSMeapNetWorkUtil.isNetworkConnected(ContactDetailActivity.this)) {
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(this, R.string.network_unavailable));
        } else if (!ImUtils.getInstance().isBeTalkLinked()) {
            ImUtils.getInstance().showDisabledDialog(this);
        } else if (mContactUser != null) {
            // The topic fills the default_meet_topic format with the signed-in user's name, and
            // the invitee list holds only the contact's NID.
            final String topic = getString(R.string.default_meet_topic, mCurrentUser.getName());
            final ArrayList<String> uniqueIds = new ArrayList<>(1);
            uniqueIds.add(mContactUser.getUserNID());
            ImUtils.getInstance().startMeet(topic, uniqueIds, new ImUtils.MeetSessionListener() {
                @Override
                public void onSuccess(MeetSession meetSession) {
                    MeetSessionActivity.launch(ContactDetailActivity.this, meetSession);
                }

                @Override
                public void onFailure(int errorCode) {
                    NSMeapToast.showToast(ContactDetailActivity.this, R.string.create_meet_failed);
                }
            });
        }
    }

}
