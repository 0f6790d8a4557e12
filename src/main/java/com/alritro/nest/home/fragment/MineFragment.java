/*
 * Backs the personal tab of the home screen: it shows the current user's name and avatar and turns
 * taps on its menu entries into navigation. When the activity is created, it loads the user from
 * the local database, asks the server for fresh data, and listens for the "head_change_action"
 * broadcast. The server refresh sends that broadcast itself, so a successful refresh redraws the
 * header again. Most menu entries open light apps by key: installed ones start directly, and
 * others open their detail page. Logout asks for confirmation, posts an SSO logout request and
 * reports the outcome as messages to a shared Handler, which also handles the avatar-save steps.
 */
package com.alritro.nest.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.LightAppProperties;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.model.dao.UserExpandDao;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.ModifyPasswordActivity;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.personalinfo.activity.PersonalCenterActivity;
import com.alritro.nest.personalinfo.net.PersonalInfoRequest;
import com.alritro.nest.setting.activity.CheckVersionActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.nest.setting.activity.SettingsFeedbackActivity;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.CircleImageView;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;

/**
 * Mine Interface Class
 */
public class MineFragment extends BaseFragment {
    /**
     * Request code matched in onActivityResult; a successful return from the password screen
     * forces a fresh login.
     */
    private static final int REQUEST_CODE_MODIFY_PWD = 10000;
    /**
     * Message codes for mHandler; they differ from the 200, 1 and 2 codes that the same handler
     * also handles.
     */
    private static final int LOGOUT_SUCCESS = 400;
    private static final int LOGOUT_FAIL = 401;

    private Dialog mLoadingDialog;
    private Context mContext;
    /**
     * Last user read from the local database by setUserInfo; it stays null until that first load
     * succeeds and is changed in place by the avatar message.
     */
    private User mUser;
    private DisplayImageOptions mOptions;
    /**
     * Id whose profile is shown: the host activity's "user" extra, or the logged-in id from
     * NSIMService when that extra is empty.
     */
    private String mCurrentUser;
    private String mCompanyId;
    private List<UserDeparment> mUserDepartmentList;
    private String mHeadImageName;
    @BindView(R.id.user_name) TextView mUserName;
    @BindView(R.id.user_head_photo) CircleImageView mUserHeadPhoto;
    @BindView(R.id.edit_image) ImageView mEditImage;
    @BindView(R.id.name_card) LinearLayout mNameCard;
    @BindView(R.id.mine_network_disk) LinearLayout mMineNetworkDisk;
    @BindView(R.id.card_bag) LinearLayout mCardBag;
    @BindView(R.id.evection_img) ImageView mEvectionImg;
    @BindView(R.id.salary_query) RelativeLayout mSalaryQuery;
    @BindView(R.id.ll_main_mine_selfproperty_img) ImageView mLlMainMineSelfpropertyImg;
    @BindView(R.id.xiao_jia) RelativeLayout mXiaoJia;
    @BindView(R.id.grade_img) ImageView mGradeImg;
    @BindView(R.id.vacate) RelativeLayout mVacate;
    @BindView(R.id.vacate_img) ImageView mVacateImg;
    @BindView(R.id.detec_mine_img) ImageView mDetecMineImg;
    @BindView(R.id.help_mine_img) ImageView mHelpMineImg;
    @BindView(R.id.settings) RelativeLayout mSettings;
    @BindView(R.id.settings_img) ImageView mSettingsImg;
    @BindView(R.id.button_logout) TextView mButtonLogout;
    @BindView(R.id.salary_query_img) ImageView mSalaryQueryImg;
    @BindView(R.id.xiao_jia_img) ImageView mXiaoJiaImg;
    @BindView(R.id.image_grade) ImageView mImageGrade;
    @BindView(R.id.image_rank) ImageView mimageRank;
    @BindView(R.id.levelExperience) TextView mLevelExperience;
    @BindView(R.id.level_name) TextView mLevelName;
    @BindView(R.id.expense_query_image) ImageView mExpenseQueryImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the default avatar for an empty URL, for a failed load and while loading, caches
        // images in memory and on disk, and honors EXIF orientation.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_avatar)
                .showImageOnFail(R.drawable.ic_default_avatar) //The default icon is displayed when the connection fails.
                .showImageOnLoading(R.drawable.ic_default_avatar) //The default icon is displayed during loading.
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // The ProgressDialog used by showDialogLoading and dismissDialogLoading is built once per
        // fragment instance, here, where getActivity() is already set.
        initDialog();
        mCurrentUser = getActivity().getIntent().getStringExtra("user");
        if (TextUtils.isEmpty(mCurrentUser)) {
            mCurrentUser = NSIMService.getInstance(getActivity()).getNid();
        }
        mCompanyId = NSIMService.getInstance(getActivity()).getCompanyId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows cached data first, then starts the server refresh, whose success path re-reads the
        // same data and broadcasts the change.
        setUserInfo();
        updateUserFromServer();
        // Registered on each view creation and unregistered in onDestroyView; the pair must stay
        // balanced, because unregisterReceiver throws for a receiver that is not registered.
        mContext.registerReceiver(headChangeReceiver, new IntentFilter("head_change_action"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(headChangeReceiver);
    }

    /**
     * Receives the avatar-change broadcast, including the one this fragment sends after a server
     * refresh, and redraws the header from the local database; any exception is printed and
     * ignored.
     */
    private BroadcastReceiver headChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        // An empty id skips the lookup and leaves the header as laid out.
        if (!TextUtils.isEmpty(mCurrentUser)) {
            // No subscribeOn is applied, so the database query runs on the calling thread;
            // observeOn only moves delivery of the result to the main thread. In RxJava 2 a null
            // return becomes an error, which onError ignores, so the views keep their previous
            // content.
            Single.fromCallable(new Callable<User>() {

                @Override
                public User call() throws Exception {
                    return UcLibrayDBUtils.getInstance(mContext).getUser(mCurrentUser);
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (user != null) {
                                mUser = user;
                                setInfo(user);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * Skipped until the fragment is attached and the views are bound. A non-empty thumbnail URL is
     * turned into a download address by UcManager and loaded with mOptions; otherwise the default
     * avatar is set directly.
     */
    private void setInfo(User user) {
        if (mContext != null && mUserHeadPhoto != null) {
            if (!TextUtils.isEmpty(user.getMinHeadURL())) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext,
                        user.getMinHeadURL()), mUserHeadPhoto, mOptions);
            } else {
                mUserHeadPhoto.setImageResource(R.drawable.ic_default_avatar);
            }
            mUserName.setText(user.getName());
        }
    }

    /**
     * Several ids share one branch: the edit icon and the avatar both open the personal center,
     * and evection and vacate both open the same light app. Light-app branches look up the app key
     * by a fixed name in LightAppProperties and pass it to openLightApp.
     */
    @OnClick({R.id.edit_image, R.id.user_head_photo, R.id.name_card, R.id.mine_network_disk, R.id.activitys,
            R.id.card_bag, R.id.salary_query, R.id.expense_query, R.id.ll_main_mine_selfproperty, R.id.evection,
            R.id.grade, R.id.vacate, R.id.settings, R.id.feedback, R.id.change_password, R.id.update_detec_mine,
            R.id.help_mine, R.id.button_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.edit_image:
            case R.id.user_head_photo: // 打开个人信息界面
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                AppManager.getAppManager().startActivity(getActivity(), intent, "");
                break;
            case R.id.name_card: // 名片轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "MING_PIAN"));
                break;
            case R.id.mine_network_disk: // 网盘轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "WANG_PAN"));
                break;
            case R.id.card_bag: // 卡包轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "KA_BAO"));
                break;
            case R.id.activitys: // 活动轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "HUO_DONG"));
                break;
            case R.id.salary_query: // 工资查询轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "GONG_ZI_CHA_XUN"));
                break;
            case R.id.expense_query: // 报销查询轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "BAO_XIAO_CHA_XUN"));
                break;
            case R.id.ll_main_mine_selfproperty: // 个人资产轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "GE_REN_ZI_CHAN"));
                break;
            case R.id.grade: // 积分轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "JI_FEN"));
                break;
            case R.id.evection: // 出差轻应用
            case R.id.vacate: // 出差轻应用
                openLightApp(LightAppProperties.getAppKey(mContext, "CHU_CHA"));
                break;
            case R.id.settings: // 打开设置界面
                Intent intentSet = new Intent(getActivity(), SettingsActivity.class);
                AppManager.getAppManager().startActivity(getActivity(), intentSet, "");
                break;
            case R.id.feedback: // 打开意见反馈界面
                startActivity(new Intent(mContext, SettingsFeedbackActivity.class));
                break;
            case R.id.change_password: // 打开修改密码界面
                // The password screen is told which account to change and that this is a
                // modification; its result returns through onActivityResult with
                // REQUEST_CODE_MODIFY_PWD.
                Intent intentChangePwd = new Intent(getActivity(), ModifyPasswordActivity.class);
                intentChangePwd.putExtra("userId", NSIMService.getInstance(getActivity()).getAccountUser());
                intentChangePwd.putExtra("isModify", true);
                AppManager.getAppManager().startActivityForResult(this, intentChangePwd, REQUEST_CODE_MODIFY_PWD, "");
                break;
            case R.id.update_detec_mine: // 软件更新
                Intent checkIntent = new Intent(getActivity(), CheckVersionActivity.class);
                AppManager.getAppManager().startActivity(getActivity(), checkIntent, "");
                break;
            case R.id.help_mine: // 使用帮助
                openLightApp(LightAppProperties.getAppKey(mContext, "SHI_YONG_BANG_ZHU"));
                break;
            case R.id.button_logout: // 注销
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts. After a password change the stored password is cleared, the user
        // is sent to LoginActivity and the host activity finishes. A detached fragment skips the
        // navigation but still clears the password.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MODIFY_PWD:
                    NSIMService.getInstance(mContext).setAccountPassword("");
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built from a Callback with no Looper argument, so it is bound to the looper of the thread
     * that creates the fragment; network callbacks post here before touching views. Returning
     * false lets the Handler's own handleMessage run as well, and that does nothing for a plain
     * Handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // Message 200 carries the new avatar path. The path is stored on mUser, saved
                    // to the local database and sent to the server with the user's expand record.
                    // The avatar is then shown with Glide, or a placeholder when the URL is empty,
                    // before the loading dialog closes.
                    String path = (String) msg.obj;
                    mUser.setMinHeadURL(path);
                    UcLibrayDBUtils.getInstance(getActivity()).saveOrUpdateUser(mUser);
                    UserExpand ue = UserExpandDao.getUserExpandByUserId(getActivity(), mCurrentUser);
                    PersonalInfoRequest.savePhoto(getActivity(), mHandler, mUser, ue, mHeadImageName);

                    if (!TextUtils.isEmpty(mUser.getMinHeadURL())) {
                        Glide.with(getActivity()).load(mUser.getMinHeadURL()).into(mUserHeadPhoto);
                    }else {
                        mUserHeadPhoto.setImageResource(R.drawable.nopeopleheadimage);
                    }
                    dismissDialogLoading();
                    break;
                // Codes 1 and 2 only log whether the avatar was saved.
                case 1:
                    NSMeapLogger.i("头像保存成功");
                    break;
                case 2:
                    NSMeapLogger.i("头像保存失败");
                    break;
                // A successful logout closes the progress dialog, clears the saved login and
                // finishes every activity that AppManager tracks.
                case LOGOUT_SUCCESS:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // 移除默认登陆用户
                    NSIMService.getInstance(mContext).removeLogin();
                    // 结束所有Activity
                    AppManager.getAppManager().finishAllActivity();
                    break;
                // A failed logout keeps the session and only tells the user, so the button can be
                // tried again.
                case LOGOUT_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    NSMeapToast.showToast(getActivity(), R.string.logout_error);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 显示提示退出消息的对话框
     */
    private void showLogoutDialog() {
        // Cancel closes the dialog with no action; only the positive button starts the network
        // logout.
        createAlertDialog(mContext, R.string.exit_confirm)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                logout(mContext);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 注销，向服务器发出注销请求
     *
     * @param context 上下文
     */
    private void logout(Context context) {
        // 显示正在退出中...
        mLoadingDialog = SimpleHintDialog.showProgressDialog(mContext,
                R.string.logout_alert_msg);
        // 构造请求报文
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        // The request targets the SSO service's logout method on the configured request URL. It
        // carries this device's id in the head and sends the current SSO ticket as the only body
        // parameter, each value wrapped as a StringEndpoint.
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint
                .get("com.alritro.meap.api.sso.service.ISsoAPIService"));
        head.setMethod(StringEndpoint.get("logout"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket",
                StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));
        // 请求客户端
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        // Callbacks never touch views; they post LOGOUT_SUCCESS or LOGOUT_FAIL to mHandler. Only a
        // response head code of 0 posts success, and other codes post nothing. An exception thrown
        // by post itself is only logged.
        try {
            client.post(httpRequest,
                    new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
                        /**
                         * 得到服务器返回的结果时,回调这个方法
                         */
                        @Override
                        public void onSuccess(int responseKind, Header[] headers, Object object) {
                            super.onSuccess(responseKind, headers, object);
                            NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                            NSMeapHttpResponse.ResponseHead head = response.getHead();
                            int code = head.getCode().getValue();
                            if (code == 0) {
                                mHandler.sendEmptyMessage(LOGOUT_SUCCESS);
                            }
                        }

                        @Override
                        public void onFailure(Exception error, String content) {
                            super.onFailure(error, content);
                            // 注销时出现异常,提示重试
                            mHandler.sendEmptyMessage(LOGOUT_FAIL);
                        }
                    });
        } catch (Exception e) {
            // 注销失败
            NSMeapLogger.e(
                    "exception occur when do logout!");
        }
    }

    /**
     * 打开轻应用
     *
     * @param appKey 轻应用的appKey
     */
    private void openLightApp(String appKey) {
        // An empty key does nothing. A known app that is installed starts directly; an unknown or
        // uninstalled one opens AppDetailActivity with the key in the "appkey" extra.
        if (!TextUtils.isEmpty(appKey)) {
            // 得到要打开的应用
            AppBean appBean = AppBeanDao.getAppBean(mContext, appKey);
            if (appBean != null
                    && AppBeanOperate.checkInstalled(mContext, appBean)) {
                AppInstalledUtil.startAppByAppBean(mContext, appBean);
            } else {
                Intent intent = new Intent(mContext, AppDetailActivity.class);
                intent.putExtra("appkey", appKey);
                startActivity(intent);
            }
        }
    }

    /**
     * 获取文件
     */
    String getFile(String currentChatPath) {
        // Returns the name, not the path, of the first entry ending in ".html"; for a folder
        // holding "a.txt" and "index.html" it returns "index.html". An entry ending in "src" stops
        // the scan and returns the result of searching a path derived from this one instead. A
        // path that is not a readable directory, or a folder with no match, gives the empty
        // string, and the match depends on the order listFiles returns.
        String filePath = "";
        // 遍历文件路径下的所有文件和文件夹
        File root = new File(currentChatPath);
        File[] files = root.listFiles();
        if (files == null) {
            return filePath;
        }
        for (File file : files) {
            if (file.getName().endsWith("src")) {
                return getFile(root.getPath() + "[表情]c");
            } else if (file.getName().endsWith(".html")) {
                return file.getName();
            }
        }
        return filePath;
    }

    /**
     * Loading dialog created in initDialog; back presses and outside taps cannot cancel it, so it
     * stays up until dismissDialogLoading runs.
     */
    private ProgressDialog dialog;

    protected void showDialogLoading() {
        // Does nothing when the dialog is already showing, so repeated calls don't stack.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissDialogLoading() {
        // Any exception from dismiss is printed and swallowed.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在加载数据...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void refreshUserInfo() {
        // Outside the resumed state the call is dropped, not queued for later.
        if (isResumed()) {
            updateUserFromServer();
        }
    }

    /**
     * 从服务器获取用户信息
     */
    private void updateUserFromServer() {
        // Looks up the profile by id and company using the SSO ticket. On success the returned
        // User is not used directly: the header is re-read from the local database, and the
        // head-change broadcast is sent, which also reaches this fragment's own receiver. Success
        // is ignored once the activity is finishing, and both failure variants toast the same
        // message on mHandler's thread.
        UcManager.getInstance(mContext).findUserByNid(NSIMService.getInstance(mContext).getSSoTicket(),
                mCurrentUser, mCompanyId,new UcManager.GetUserListener() {
                    @Override
                    public void onSuccess(User user) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setUserInfo();
                                    // 广播头像改变
                                    if (mContext != null) {
                                        mContext.sendBroadcast(new Intent("head_change_action"));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NSMeapToast.showToast(mContext, R.string.user_info_getinfo_error);
                            }
                        });
                    }

                    @Override
                    public void onFailed(NSMeapHttpServerErrorException error) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NSMeapToast.showToast(mContext, R.string.user_info_getinfo_error);
                            }
                        });
                    }
                });
    }
}
