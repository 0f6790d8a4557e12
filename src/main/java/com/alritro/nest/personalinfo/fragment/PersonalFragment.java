/*
 * Shows the signed-in user's profile, read from the local user database, and lets the user replace
 * the avatar. The profile is loaded when the activity is created and again on every resume. A tap
 * on the avatar opens a gallery-or-camera dialog. The picked image path comes back through the
 * listener set in onActivityCreated, which starts modifyPhoto. That method scales and uploads the
 * image off the main thread. The upload and the later editUser request report back as messages to
 * mHandler, which chains a successful upload into saveToServer and then redraws the avatar and
 * broadcasts the change.
 */
package com.alritro.nest.personalinfo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.nest.BasicPickImageActivity;
import com.alritro.nest.LightAppProperties;
import com.alritro.nest.NSIMService;
import com.alritro.nest.PickImageFragment;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.view.CircleImageView;
import com.alritro.nest.view.ImageSourceDialog;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * @Description:个人资料
 */
public class PersonalFragment extends PickImageFragment {
  @BindView(R.id.personal_info_headimg) CircleImageView mPersonalInfoHeadimg; // 头像
  @BindView(R.id.iv_personalinfo_headimgright) ImageView mIvPersonalinfoHeadimgright;
  @BindView(R.id.personal_info_name) EditText mPersonalInfoName; // 姓名
  @BindView(R.id.personal_info_sex) EditText mPersonalInfoSex;
  @BindView(R.id.personal_info_level) EditText mPersonalInfoLevel;
  @BindView(R.id.personal_info_department) EditText mPersonalInfoDepartment;
  @BindView(R.id.personal_info_position) EditText mPersonalInfoPosition;
  @BindView(R.id.personal_info_birthday) EditText mPersonalInfoBirthday;
  @BindView(R.id.personal_info_region) EditText mPersonalInfoRegion;
  @BindView(R.id.personal_info_email) EditText mPersonalInfoEmail;
  @BindView(R.id.personal_info_phone) EditText mPersonalInfoPhone;
  @BindView(R.id.btn_personal_edit) Button mBtnPersonalEdit;

  /**
   * Avatar display settings: the default avatar is shown while loading, for an empty URL and on
   * failure, images are cached in memory and on disk, and EXIF orientation is applied.
   */
  private DisplayImageOptions mOptions;
  private String mCurrentUser; // 当前用户nid
  /**
   * Holds the picked image path at first and is then replaced by the scaled copy's path, and
   * saveToServer takes the file extension from it.
   */
  private String mImgFileName; // 头像图片文件
  private ProgressDialog mDialog;
  private String mCompanyId;
  /**
   * The current user's record, reloaded by each loadUserInfo and before an upload; it receives the
   * new avatar token and is written back to the database only after the server accepts the save.
   */
  private User mUser;
  // The application's: the upload's and the save's replies may come after the user has left.
  private Context mAppContext;

  /**
   * Set in onCreateView and released in onDestroyView, which clears the bound view fields.
   */
  Unbinder unbinder;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both ids are read once: mCurrentUser keys every database lookup and mCompanyId goes with the
    // avatar upload.
    mCurrentUser = NSIMService.getInstance(getActivity()).getNid();
    mCompanyId = NSIMService.getInstance(getActivity()).getCompanyId();
    mAppContext = getActivity().getApplicationContext();

    // ImageLoader显示图片的时候使用
    mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_avatar)
        .showImageOnFail(R.drawable.ic_default_avatar)
        .showImageOnLoading(R.drawable.ic_default_avatar).cacheInMemory(true).cacheOnDisk(true)
        .considerExifParams(true).displayer(new RoundBitmapDisplayer(0)).build();

    initDialogLoading();
  }

  /**
   * Builds mDialog so that it can be cancelled both with the back key and by a touch outside it.
   */
  private void initDialogLoading() {
    mDialog = new ProgressDialog(getActivity());
    mDialog.setMessage("正在加载数据...");
    mDialog.setCancelable(true);
    mDialog.setCanceledOnTouchOutside(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_personal, null);
    unbinder = ButterKnife.bind(this, v);
    return v;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registered before the first load so that an image returned by the inherited gallery or
    // camera flow reaches modifyPhoto.
    setImageResultListener(new BasicPickImageActivity.ImageResultListener() {

      @Override public void onGetImageSuccess(String imageFilePath) {
        try {
          // Rereads the stored user before the change; if this throws, the exception is only
          // printed and the previous mUser is kept.
          mUser = UcLibrayDBUtils.getInstance(getContext()).getUser(mUser.getUserNID());
        } catch (Exception e) {
          e.printStackTrace();
        }
        mImgFileName = imageFilePath;
        modifyPhoto();
      }

      // A failed pick is ignored: nothing is shown and mImgFileName keeps its last value.
      @Override public void onGetImageFailure() {
      }
    });

    loadUserInfo();
  }

  @Override public void onResume() {
    super.onResume();
    // This also runs right after the load in onActivityCreated, so the profile is read twice on
    // first display; later resumes show the stored data again after the user returns from another
    // screen.
    loadUserInfo();
  }

  private void loadUserInfo() {
    // If no user is stored under mCurrentUser, nothing is filled in and every field keeps its
    // previous text.
    mUser = UcLibrayDBUtils.getInstance(getActivity()).getUser(mCurrentUser);
    if (mUser != null) {
      // 部门信息
      List<UserDeparment> list =
          UserDepartmentDao.getDepartmentListByUserId(getContext(), mCurrentUser);
      // Only the first department and its position are shown; with an empty or null list, both
      // fields keep what they had.
      if (list != null && list.size() > 0) {
        mPersonalInfoDepartment.setText(list.get(0).getDeptName());
        mPersonalInfoPosition.setText(list.get(0).getPositionName());
      }

      String sex;
      // Stored codes map "0" to male and "1" to female, and any other value to unknown; for
      // example, "2" shows 未知.
      switch (mUser.getSex()) {
        case "0":
          sex = "男";
          break;
        case "1":
          sex = "女";
          break;
        default:
          sex = "未知";
          break;
      }
      // 性别
      mPersonalInfoSex.setText(sex);
      // 姓名
      mPersonalInfoName.setText(mUser.getName());
      // 生日
      mPersonalInfoBirthday.setText(mUser.getUserBirthTime());
      // 邮箱
      mPersonalInfoEmail.setText(mUser.getEmail());
      // 手机
      mPersonalInfoPhone.setText(mUser.getMobilePhone());
      // 籍贯
      UserExpand userExpandfrom =
          UcLibrayDBUtils.getInstance(getContext()).getUserExpand(mCurrentUser);
      // The native place comes from the separate extended-profile record and is left unchanged
      // when that record is missing.
      if (userExpandfrom != null) {
        mPersonalInfoRegion.setText(userExpandfrom.getNativePlace());
      }
      // 头像
      setPhoto(mUser);
    }
  }

  /**
   * modify user photo
   */
  private void modifyPhoto() {
    NSMeapLogger.e("mImgFileName--->" + mImgFileName);

    // The checks run in order: with no network a toast is shown and nothing else happens, and an
    // empty path shows a format-error toast before any dialog or file work.
    if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
      NSMeapToast.showToast(getContext(), getString(R.string.network_unavailable));
    } else {
      if (TextUtils.isEmpty(mImgFileName)) {
        NSMeapToast.showToast(getContext(), R.string.picture_format_error);
      } else {
        new AsyncTask<Void, Void, Void>() {

          @Override protected void onPreExecute() {
            // The dialog stays up until mHandler handles 10003, 100 or 101, or until onDestroyView
            // dismisses it.
            showProgressDialog(R.string.loading);
          }

          @Override protected Void doInBackground(Void... voids) {
            // Scaling runs here, off the main thread; an empty returned path skips the upload and
            // sends 10003.
            String destFilePath = ImageUtils.getScaledImage(getContext(), mImgFileName);
            // Because the field is overwritten here, saveToServer reads the extension of the
            // scaled file, not of the original pick.
            mImgFileName = destFilePath;

            // The upload reports back through mHandler with what 200 (the token is in obj) or
            // 10003.
            if (!TextUtils.isEmpty(mImgFileName)) {
              // 把头像图片保存到云资料
              UcManager.getInstance(getContext())
                  .upLoadUserFile("minHeadURL", mImgFileName, mHandler,
                      mCompanyId);
            } else {
              mHandler.sendEmptyMessage(10003);
            }

            return null;
          }
        }.execute();
      }
    }
  }

  /**
   * The avatar image and the arrow beside it share one action, and the edit button opens a light
   * app instead.
   */
  @OnClick({ R.id.iv_personalinfo_headimgright, R.id.personal_info_headimg,
      R.id.btn_personal_edit }) void onViewClick(View v) {
    switch (v.getId()) {
      case R.id.personal_info_headimg:
      case R.id.iv_personalinfo_headimgright:
        showImageSettingDialog();
        break;
      case R.id.btn_personal_edit:
        // 进入人事信息申报界面
        openLightApp(LightAppProperties.getAppKey(getContext(),
            "REN_SHI_XIN_XI_SHEN_BAO"));
        break;
      default:
        break;
    }
  }

  private void showImageSettingDialog() {
    ImageSourceDialog dialog = new ImageSourceDialog(getContext());
    dialog.setActionClick(new ImageSourceDialog.ActionClick() {
      @Override public void onGallery() {
        pickAvatar();
      }

      @Override public void onCapture() {
        // Camera output goes to a new file named by the current time in milliseconds, for example
        // <target dir>/1234567890.jpg, so a capture does not overwrite an earlier one.
        String path = UcManager.getInstance(getActivity()).getTargetImagePath()
            + File.separator
            + System.currentTimeMillis()
            + ".jpg";
        captureAvatar(path);
      }

      @Override public void onClose() {

      }
    });
    dialog.show();
  }

  private void openLightApp(String appKey) {
    // The app is launched directly only when it is known locally and installed; otherwise,
    // including for an unknown key, its detail page opens with the key under "appkey".
    AppBean appBean = AppBeanDao.getAppBean(getContext(), appKey);
    if (appBean != null && AppBeanOperate.checkInstalled(getContext(), appBean)) {
      AppInstalledUtil.startAppByAppBean(getContext(), appBean);
    } else {
      Intent intent = new Intent(getContext(), AppDetailActivity.class);
      intent.putExtra("appkey", appKey);
      startActivity(intent);
    }
  }

  /**
   * 获取表情包文件
   */
  String getFile(String emojis) {
    File file = new File(emojis);
    File[] files = file.listFiles();
    for (File file1 : files) {
      String temp = file1.getName();
      if (temp.endsWith("src")) {
        return getFile("" + file.getPath() + "[表情]c");
      } else if (temp.endsWith(".html")) {
        return file1.getName();
      }
    }
    return "";
  }

  /**
   * @Description:总UI线程Handler
   */
  private static final int MSG_WHAT_SAVE_TO_SERVER_SUCCESS = 100;
  private static final int MSG_WHAT_SAVE_TO_SERVER_FAILED = 101;
  /**
   * Created together with the fragment, so messages run on the looper of the thread that
   * constructed it; the upload and HTTP callbacks post here, in the sequence 200 then 100 or 101,
   * or 10003 alone.
   */
  private Handler mHandler = new Handler(new Handler.Callback() {

    @Override public boolean handleMessage(Message msg) {
      switch (msg.what) {
        // 头像上传成功
        case 200:
          // 设置头像
          String headPicToken = (String) msg.obj;
          // The uploaded token replaces the avatar URL in memory only; it reaches the database
          // only once the server accepts the save.
          mUser.setMinHeadURL(headPicToken);
          // The progress dialog stays up through this step, and the save's own message dismisses
          // it.
          saveToServer();
          break;
        // 头像上传失败
        case 10003:
          dismissProgressDialog();
          NSMeapToast.showToast(mAppContext, R.string.try_again);
          break;
        // 保存个人信息到服务器成功
        case MSG_WHAT_SAVE_TO_SERVER_SUCCESS:
          // 设置头像, while the page is still there (the user may have left it)
          if (getView() != null) {
            setPhoto(mUser);
          }
          // 发送头像变更广播
          Intent intent = new Intent();
          intent.setAction("head_change_action");
          // The broadcast carries no extras, so receivers learn only that the avatar changed.
          mAppContext.sendBroadcast(intent);

          dismissProgressDialog();
          break;
        // 保存个人信息到服务器失败
        case MSG_WHAT_SAVE_TO_SERVER_FAILED:
          dismissProgressDialog();
          NSMeapToast.showToast(mAppContext, R.string.try_again);
          break;
        default:
          break;
      }
      // Returning false also lets the Handler's own handleMessage run, and that method does
      // nothing for a plain Handler.
      return false;
    }
  });

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The progress dialog goes with the page; a late reply then finds none to dismiss.
    dismissProgressDialog();
    // After this the bound view fields are null until onCreateView binds them again.
    unbinder.unbind();
  }

  /**
   * set head bitmap
   */
  private void setPhoto(User user) {
    // A stored token is turned into a download URL by UcManager; an empty or null token shows the
    // default avatar directly.
    if (!TextUtils.isEmpty(user.getMinHeadURL())) {
      ImageLoader.getInstance()
          .displayImage(UcManager.getDownloadUrl(getContext(), user.getMinHeadURL()),
              mPersonalInfoHeadimg, mOptions);
    } else {
      mPersonalInfoHeadimg.setImageResource(R.drawable.ic_default_avatar);
    }
  }

  /**
   * 保存个人信息到服务器
   */
  private void saveToServer() {

    // The head names the interface and the editUser method, and the body carries the session
    // ticket, the company id and the avatar value.
    NSMeapHttpRequest request = NSMeapHttpRequest.get();
    // 设置访问地址
    request.setUrl(UcManager.getInstance(mAppContext).getRequestUrl());

    // 设置head
    NSMeapHttpRequest.RequestHead head = request.getHead();
    head.setInteface(StringEndpoint.get(UcManager.INTERFACE_IM_USER));
    head.setMethod(StringEndpoint.get("editUser"));

    // 设置body
    NSMeapHttpRequest.RequestBody body = request.getBody();
    body.putParameter("ssoTicket",
        StringEndpoint.get(NSIMService.getInstance(mAppContext).getSSoTicket()));
    body.putParameter("agencyCode",
        StringEndpoint.get(NSIMService.getInstance(mAppContext).getCompanyId()));

    //param = minHeadURL|!格式
    String token = mUser.getMinHeadURL();
    // Appends the image format after "|!"; for example, token abc and path /pics/123.jpg give
    // abc|!jpg, and without a dot in the path, or with a null token, the token is sent unchanged.
    if (!TextUtils.isEmpty(mImgFileName) && mImgFileName.contains(".")) {
      String format = null;
      try {
        format = mImgFileName.substring(mImgFileName.lastIndexOf(".") + 1);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (token != null && format != null) {
        token = token + "|!" + format;
      }
    }

    body.putParameter("minUserHead", StringEndpoint.get(token));

    // 创建连接
    NSMeapHttpClient client = new NSMeapHttpClient(mAppContext);

    // 提交连接
    try {
      // The reply arrives through the callbacks below, which use mAppContext and report back only
      // through mHandler, not through the fragment's views.
      client.post(request, new HttpResponseHandler(request, mAppContext) {

        @Override public void onSuccess(int responseKind, Header[] headers, Object obj) {
          super.onSuccess(responseKind, headers, obj);

          NSMeapHttpResponse response = (NSMeapHttpResponse) obj;
          NSMeapHttpResponse.ResponseHead head = response.getHead();
          int code = head.getCode().getValue();
          // Only head code 0 counts as saved: the user with its new avatar token is written to the
          // local database before the success message is sent.
          if (code == 0) {
            UcLibrayDBUtils.getInstance(mContext).saveOrUpdateUser(mUser);
            mHandler.sendEmptyMessage(MSG_WHAT_SAVE_TO_SERVER_SUCCESS);
          }
        }

        @Override public void onFailure(Exception error, String content) {
          super.onFailure(error, content);

          // A failure posts 101, which dismisses the dialog and asks the user to try again.
          mHandler.sendEmptyMessage(MSG_WHAT_SAVE_TO_SERVER_FAILED);
        }
      });
    } catch (Exception e) {
      // An exception thrown while posting is only printed.
      e.printStackTrace();
    }
  }
}
