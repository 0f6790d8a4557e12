package com.alritro.nest.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.ToastUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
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
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.contacts.model.dao.UserExpandDao;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.document.activity.PublicDocumentActivity;
import com.alritro.nest.document.activity.ShareDocumentActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.personalinfo.PersonalInfoActivity;
import com.alritro.nest.personalinfo.QRCodeActivity;
import com.alritro.nest.personalinfo.SettingHeadImgActivity;
import com.alritro.nest.personalinfo.net.PersonalInfoRequest;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.List;

import org.apache.http.Header;

public class MineFragment extends MineBaseFragment {
    private ImageView mHeadImage; // 头像
    private TextView mUserName; // 用户名
    private TextView mUserDept; // 部门
    private LinearLayout mEmail; // 跳转email界面
    private LinearLayout mDisk; // 跳转个人网盘
    private TextView mCount; // 未读邮件数目

    private String mEmailCount; // 未读邮件数目
    private String mEmailUrl; // 邮件地址

    private User mUser;
    private List<UserDeparment> mUserDepartmentList;
    private String mDiskUrl;
    private Activity context;
    private DisplayImageOptions options;
    private String mCurrentUser;

    private static final int SETTING_HEAD_IMG = 300;
    private String headImageName;

    private String companyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        mDiskUrl = (String) com.alritro.meap.core.common.utils.AppUtil.getAppMetaData(context, "HTTP_CLOUD_DISK");
        options = new DisplayImageOptions.Builder() // 正在加载显示的默认图片
                .showImageForEmptyUri(R.drawable.nopeopleheadimage).showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true).displayer(new RoundBitmapDisplayer(0)).build();

        mCurrentUser = ((MainAppActivity) context).getIntent().getStringExtra("user");

        if (TextUtils.isEmpty(mCurrentUser)) {
            mCurrentUser = NSIMService.getInstance(context).getNid();

        }

        companyId = NSIMService.getInstance(context).getCompanyId();

        if (mUser == null) {
            if (mCurrentUser != null && !"".equals(mCurrentUser)) {
                try {
                    // 用户不为空，根据用户NID从本地数据库中读取用户信息
                    mUser = UcLibrayDBUtils.getInstance(context).getUser(mCurrentUser);
                    mUserDepartmentList = UserDepartmentDao.getDepartmentListByUserId(context, mCurrentUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (mUser == null) {
                // 用户数据为空跳转到登录界面
                UcManager.getInstance(context).startLoginActivity();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_mine, container, false);

        TitleView mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
        // 设置设置按钮和设置按钮的点击事件
        mTitleView.setLeftIcon(R.drawable.main_item_setting);
        mEmail = (LinearLayout) view.findViewById(R.id.id_ll_email);
        mDisk = (LinearLayout) view.findViewById(R.id.id_ll_disk);
        mCount = (TextView) view.findViewById(R.id.id_tv_unread_count);
        mEmail.setOnClickListener(this);
        mDisk.setOnClickListener(this);
        // 设置设置按钮的点击事件
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingsActivity.class);
                AppManager.getAppManager().startActivity((MainAppActivity) context, intent, "");
            }
        });
        // 设置搜索按钮
        mTitleView.setRightIcon(R.drawable.button_title_right_search);

        // 设置搜索按钮的点击事件
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("index", R.string.text_indicator_contact);
                AppManager.getAppManager().startActivity((MainAppActivity) context, intent, "");
            }
        });

        mHeadImage = (ImageView) view.findViewById(R.id.user_head_photo);
        mHeadImage.setOnClickListener(this);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mUserName.setOnClickListener(this);
        mUserDept = (TextView) view.findViewById(R.id.user_job);
        mUserDept.setOnClickListener(this);

        view.findViewById(R.id.user_qr).setOnClickListener(this);
        view.findViewById(R.id.radio_button_document_personal).setOnClickListener(this);
        view.findViewById(R.id.radio_button_document_public).setOnClickListener(this);
        view.findViewById(R.id.radio_button_document_share).setOnClickListener(this);
        view.findViewById(R.id.button_logout).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mUser != null && !TextUtils.isEmpty(mUser.getMinHeadURL())) {
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, mUser.getMinHeadURL()), mHeadImage,
                    options); // 下载网络图片
        } else {
            mHeadImage.setBackgroundResource(R.drawable.nopeopleheadimage);
        }
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.getMinHeadURL()) && mHeadImage != null) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, mUser.getMinHeadURL()),
                        mHeadImage, options); // 下载网络图片
            }
            mUserName.setText(mUser.getName());
            String jobs = "";
            if (mUserDepartmentList != null && mUserDepartmentList.size() > 0)
                for (UserDeparment deparment : mUserDepartmentList)
                    if (!TextUtils.isEmpty(deparment.getPositionName()))
                        jobs = jobs + deparment.getPositionName() + "，";
            if (!TextUtils.isEmpty(jobs))
                jobs = jobs.substring(0, jobs.lastIndexOf("，"));
            mUserDept.setText(mUserDepartmentList == null || TextUtils.isEmpty(jobs) ? getString(R.string.no_job)
                    : jobs);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            mUser = UcLibrayDBUtils.getInstance(context).getUser(mUser.getUserNID());
            if (Tools.isConnect(context))
                UcManager.getInstance(context).getEmailUnreadCount_url(
                        NSIMService.getInstance(context).getSSoTicket(), mHandler);
            if (!TextUtils.isEmpty(mUser.getMinHeadURL())) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, mUser.getMinHeadURL()),
                        mHeadImage, options); // 下载网络图片
            } else {
                mHeadImage.setBackgroundResource(R.drawable.nopeopleheadimage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                mUser = UcLibrayDBUtils.getInstance(context).getUser(mUser.getUserNID());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (requestCode) {
                case SETTING_HEAD_IMG:

                    headImageName = data.getStringExtra("fileName");
                    modifyPhoto(headImageName);
                    break;


                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_button_document_personal:
                // 个人文库
                Intent intent_person = new Intent(context, PersonalDocumentActivity.class);
                AppManager.getAppManager().startActivity((MainAppActivity) context, intent_person,
                        context.getString(R.string.title_mine));
                break;
            case R.id.radio_button_document_public:
                // 公共文库
                Intent intent_public = new Intent(context, PublicDocumentActivity.class);
                AppManager.getAppManager().startActivity((MainAppActivity) context, intent_public,
                        context.getString(R.string.title_mine));
                break;
            case R.id.radio_button_document_share:
                // 共享文库
                Intent intent_share = new Intent(context, ShareDocumentActivity.class);
                AppManager.getAppManager().startActivity((MainAppActivity) context, intent_share,
                        context.getString(R.string.title_mine));
                break;
            case R.id.user_name:
                // 跳转到个人信息界面
                Intent intent_userName = new Intent(context, PersonalInfoActivity.class);
                AppManager.getAppManager().startActivity((MainAppActivity) context, intent_userName,
                        context.getString(R.string.title_mine));
                break;
            case R.id.user_head_photo:
                // 跳转到头像图片设置界面
                Intent intentSetHead = new Intent(context, SettingHeadImgActivity.class);
                intentSetHead.putExtra("user", mCurrentUser);
                startActivityForResult(intentSetHead, SETTING_HEAD_IMG);

                ((MainAppActivity) context).overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_in);

                break;
            case R.id.user_qr:
                // 二维码名片界面
                Intent intent_QRCode = new Intent(context, QRCodeActivity.class);
                intent_QRCode.putExtra("personal_id", mCurrentUser);
                AppManager.getAppManager().startActivity((MainAppActivity) context, intent_QRCode,
                        context.getString(R.string.title_mine));
                break;
            case R.id.id_ll_email:
                // 跳转到email界面
                if (mEmailUrl != null) {
                    Intent mEmailIntent = new Intent(context, WebCommonActivity.class);
                    mEmailIntent.putExtra("url", mEmailUrl);
                    startActivity(mEmailIntent);
                } else {
                    ToastUtils.shortShowStr(context, context.getString(R.string.info_getEmail_failed));
                }
                break;
            case R.id.id_ll_disk:
                if (mDiskUrl != null) {
                    Intent mEmailIntent = new Intent(context, WebCommonActivity.class);
                    mEmailIntent.putExtra("url", mDiskUrl + NSIMService.getInstance(context).getSSoTicket());
                    startActivity(mEmailIntent);
                }
                break;
            case R.id.button_logout:
                // 弹出退出对话框
                showLogoutDialog(true);
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog(final boolean clear) {

        final ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.exit), getString(R.string.exit_confirm));
        dialog.setConfirmText(getString(R.string.exit), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
                if (clear) {
                    logout(context);

                } else {
                    AppManager.getAppManager().finishActivity(getActivity());
                }
            }
        });
        dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 登出
     */
    private void logout(final Context context) {

        showDialogLoading();

        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();

        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.sso.service.ISsoAPIService"));
        head.setMethod(StringEndpoint.get("logout"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();

        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));

        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {

                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    if (code == 0) { // 0成功 非0失败
                        StatisticsLog.getInstance(context).i(OperateCategoryConstant.LOGOUT,
                                "com.alritro.meap.api.sso.service.ISsoAPIService&&&logout", "success");
                        mHandler.sendEmptyMessage(400);// 退出成功
                    } else {
                        StatisticsLog.getInstance(context).i(OperateCategoryConstant.LOGOUT,
                                "com.alritro.meap.api.sso.service.ISsoAPIService&&&logout", "fail");
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.LOGOUT,
                            "com.alritro.meap.api.sso.service.ISsoAPIService&&&logout", "fail");
                    mHandler.sendEmptyMessage(401);// 退出失败
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            dismissDialogLoading();

            switch (msg.what) {
                case 1:
                    NSMeapLogger.i("头像保存成功");
                    break;
                case 2:
                    NSMeapLogger.i("头像保存失败");
                    break;
                case 200:// 头像上传完成，保存新地址并更新ui界面
                    String filePathName = (String) msg.obj;
                    mUser.setMinHeadURL(filePathName);
                    UcLibrayDBUtils.getInstance(context).saveOrUpdateUser(mUser);
                    UserExpand userExpand = UserExpandDao.getUserExpandByUserId(context, mCurrentUser);
                    PersonalInfoRequest.savePhoto(context, mHandler, mUser, userExpand, headImageName);
                    if (!TextUtils.isEmpty(mUser.getMinHeadURL())) {
                        ImageLoader.getInstance().displayImage(
                                UcManager.getDownloadUrl(context, mUser.getMinHeadURL()), mHeadImage, options); // 下载网络图片
                    } else {
                        mHeadImage.setBackgroundResource(R.drawable.nopeopleheadimage);
                    }
                    dismissDialogLoading();
                    break;
                case 400:
                    NSIMService.getInstance(context).removeLogin();
                    Log.i("xxx", "handleMessage: time1=" + SystemClock.currentThreadTimeMillis());
                    // 跳到登录界面
                    Intent intent = new Intent(context, LoginActivity.class);
                    Log.i("xxx", "handleMessage: time2=" + SystemClock.currentThreadTimeMillis());
                    AppManager.getAppManager().startActivity(context, intent, "");
                    Log.i("xxx", "handleMessage: time3=" + SystemClock.currentThreadTimeMillis());
                    // 销毁当前Activity
                    AppManager.getAppManager().finishActivity(getActivity());
                    Log.i("xxx", "handleMessage: time4=" + SystemClock.currentThreadTimeMillis());
                    break;
                case 401:
                    NSMeapToast.showToast(context, R.string.logout_error);
                    break;
                case 5008:
                    List<String> emailList = (List<String>) msg.obj;
                    if (emailList != null) {
                        mEmailCount = emailList.get(0);
                        mCount.setText(mEmailCount != null && !mEmailCount.equals("0") ? "(" + mEmailCount + ")" : "");
                        mEmailUrl = emailList.get(1);
                    }
                    break;
                case 5009:
                    NSMeapLogger.i("email_error", "获取邮件信息失败");
                    ToastUtils.shortShowStr(context, context.getString(R.string.info_getEmail_failed));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void modifyPhoto(final String imgFileName) {
        NSMeapLogger.i("imgFileName :: " + imgFileName);
        if (!Tools.isConnect(context)) {
            ToastUtil.getInstance().showToast(context, getString(R.string.no_useable_network));
        } else if (TextUtils.isEmpty(imgFileName)) {
            ToastUtils.shortShowResId(context, R.string.picture_format_error);
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    dismissDialogLoading();
                    showDialogLoading();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    String destPath = ImageUtils.getScaledImage(context, imgFileName);
                    if (!TextUtils.isEmpty(destPath))
                        UcManager.getInstance(context).upLoadUserFile("minHeadURL", destPath,
                                mHandler, companyId);
                    else
                        mHandler.sendEmptyMessage(2);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }
    }

}
