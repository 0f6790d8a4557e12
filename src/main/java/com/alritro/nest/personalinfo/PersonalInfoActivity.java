/*
 * Shows the signed-in user's profile, loads it from the local database off the main thread, and
 * lets the title bar's right button switch between view and edit mode. On save, getLayoutText
 * reads and checks the landline, mobile and email rows, and saveToServer posts an editUser
 * request; on success it writes the new values to the local database and posts message 100 to
 * handler, which restores view mode. A new head image goes through SettingHeadImgActivity, then
 * onActivityResult and modifyPhoto, which scales the file and uploads it with handler. A message
 * 200 carrying a token then re-sends the profile with that token and sets changed, so the head is
 * redrawn and a head-change broadcast goes out. The fields user, userExpand and userDepartments
 * are filled by the background load in setUserInfo, and later clicks and the save path read them.
 */
package com.alritro.nest.personalinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatBitmap;
import com.google.zxing.WriterException;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.ToastUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Company;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.activity.PicShowActivity;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.contacts.model.dao.UserExpandDao;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.NSMeapProgressDialog;
import com.alritro.nest.view.PersonalInfoEdittext;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BasicActivity {
    
    // 正常模式
    private static final int MODE_NORMAL = 2;
    // 修改模式
    private static final int MODE_EDIT = 1;
    // 固定电话
    private static final int TYPE_LINE = 3;
    // 邮箱
    private static final int TYPE_EMAIL = 2;
    // 手机
    private static final int TYPE_MOBILE = 1;
    /**
     * Request code passed to startActivityForResult by the head-image layout click;
     * onActivityResult acts only on this code.
     */
    private static final int SETTING_HEAD_IMG = 300;
    /**
     * Maps 1 to 10 to localized number words, filled by initDigitalMap in onCreate; department and
     * post rows append one when the user has several, and a number above 10 has no entry, so get
     * returns null.
     */
    private Map<Integer, String> digitalMap = new HashMap<Integer, String>();
    private TitleView mTitleView;
    /**
     * Degree strings from R.array.degree; their indices match the spinner positions used by
     * setInfo and onClick.
     */
    private String[] mItems;
    /**
     * Built once in onCreate and shared by both places that draw the head image.
     */
    private DisplayImageOptions options;
    // 当前用户
    private String mCurrentUser;
    /**
     * Matched against each company's alias in setInfo to pick the displayed company name.
     */
    private String companyId;
    // 当前页面模式，正常和修改
    private int mode = MODE_NORMAL;
    // 是否改变过资料
    private boolean changed = false;
    private ImageView mHeadImg;
    private RelativeLayout mHeadImgLayout;
    private TextView mCompany;
    private Spinner mDegree;
    /**
     * Shows the degree; in edit mode a tap opens DegreeDialog, and saveToServer sends this label's
     * text, not the spinner selection.
     */
    private TextView personal_info_degree2;
    private TextView mName;
    private TextView mSex;
    private LinearLayout mDepartmentLayout;
    private LinearLayout mPostLayout;
    private TextView mEntryTime;
    /**
     * Each of these three layouts holds one PersonalInfoEdittext per comma-separated value, built
     * by addAbleLayout and read back by getLayoutText.
     */
    private LinearLayout mLandPhone;
    private LinearLayout mTelePhone;
    private LinearLayout mEmail;
    private PersonalInfoEdittext mNativePlace;
    private PersonalInfoEdittext mSchool;
    private PersonalInfoEdittext mInterest;
    // 二维码查看
    private ImageView qrImageView;
    private Context mContext;
    private LayoutInflater mInflater;
    private User user;
    private List<UserDeparment> userDepartments;
    private UserExpand userExpand;
    /**
     * Created lazily by saveToServer or modifyPhoto, reused afterwards, and dismissed at the start
     * of every handler message.
     */
    private NSMeapProgressDialog nsMeapProgressDialog;
    /**
     * Replaced in modifyPhoto by the scaled copy's path; saveToServer takes the file extension
     * from it.
     */
    private String imgFileName;// 头像在本地保存的地址
    /**
     * Cleared again in onResume, so the head page can be opened once more after coming back from
     * it.
     */
    private boolean tag = false; // 防止重复打开头像设置页面
    
    /**
     * Created on the main thread with the main looper, so its callback may update views; the same
     * handler is passed to the upload in modifyPhoto.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissing before the switch ends the spinner for success and failure alike.
            if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                nsMeapProgressDialog.dismiss();
            }
            switch (msg.what) {
            
            // 修改用户信息成功
            case 100:
                mTitleView.setRightText(R.string.edit);
                setEnableOrNot(false);
                mode = MODE_NORMAL;
                // Only message 200 sets changed, so a save of text fields alone skips the head
                // redraw and the broadcast.
                if (changed) {
                    if (!TextUtils.isEmpty(user.getMinHeadURL())) {
                        ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(
                            mContext, user.getMinHeadURL()), mHeadImg, options);
                    } else {
                        mHeadImg.setBackgroundResource(R.drawable.nopeopleheadimage);
                    }
                    // 通知其他界面头像已改变
                    Intent intent = new Intent();
                    intent.setAction("head_change_action");
                    mContext.sendBroadcast(intent);
                    changed = false;
                }
                
                break;
            
            // 修改用户信息失败
            case 101:
                NSMeapToast.showToast(mContext, R.string.modify_userinfo_failed);
                break;
            
            // 上传头像失败
            case 10003:
                NSMeapToast.showToast(mContext, R.string.modify_upload_head_failed);
                break;
            
            // 上传头像成功
            case 200:
                // msg.obj must be a String token; it becomes the new minHeadURL before the profile
                // is sent again.
                String token = (String)msg.obj;
                user.setMinHeadURL(token);
                // Sends the values already stored in user and userExpand, not the text on screen;
                // mobile goes first, matching saveToServer's parameter order.
                saveToServer(user.getMobilePhone(), user.getLandlinePhone(), user.getEmail(),
                    userExpand.getNativePlace(), userExpand.getDegree(), userExpand.getSchool(),
                    userExpand.getFavourite());
                // Message 100 is queued and handled only after this case returns, so changed is
                // already true when that message arrives.
                changed = true;
                break;
            
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run too; this plain Handler
            // does nothing more there.
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        mContext = this;
        // If this id is null or empty, setUserInfo loads nothing and the screen stays unfilled.
        mCurrentUser = NSIMService.getInstance(this).getNid();
        companyId = NSIMService.getInstance(this).getCompanyId();
        
        // The placeholder is shown for an empty URI, a failed load and while loading; images are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(
            R.drawable.nopeopleheadimage).showImageOnFail(R.drawable.nopeopleheadimage)
            .showImageOnLoading(R.drawable.nopeopleheadimage).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).displayer(new RoundBitmapDisplayer(0))
            .build();
        mInflater = LayoutInflater.from(mContext);
        // 初始化数字
        initDigitalMap();
        
        // Views must be found first, because setInfo writes into them when the load completes.
        initView();
        
        // 初始化用户数据
        setUserInfo();
    }
    
    /**
     * 初始化用户信息
     */
    private void setUserInfo() {
        // Loading is skipped unless a user id was found.
        if (mCurrentUser != null && !"".equals(mCurrentUser)) {
            new AsyncTask<Void, Void, User>() {
                
                @Override
                protected User doInBackground(Void... params) {
                    // All three reads share one try: if getUser throws, the other two never run;
                    // if a later read throws, the user already read is still returned.
                    try {
                        user = UcLibrayDBUtils.getInstance(mContext).getUser(mCurrentUser);
                        userDepartments = UserDepartmentDao.getDepartmentListByUserId(mContext,
                            mCurrentUser);
                        userExpand = UserExpandDao.getUserExpandByUserId(mContext, mCurrentUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns the field itself; a null result makes onPostExecute show nothing.
                    return user;
                }
                
                @Override
                protected void onPostExecute(User result) {
                    if (result != null) {
                        // 处理空指针异常
                        if (userExpand == null) {
                            userExpand = new UserExpand();
                        }
                        setInfo(result);
                        
                        super.onPostExecute(result);
                    }
                }
            }.execute();
            
        }
    }
    
    /**
     * The parameter shadows the field user; setUserInfo passes that same object.
     */
    private void setInfo(User user) {
        if (!TextUtils.isEmpty(user.getMinHeadURL())) {
            ImageLoader.getInstance().displayImage(
                UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), mHeadImg, options);
        } else {
            mHeadImg.setImageResource(R.drawable.nopeopleheadimage);
        }
        mName.setText(user.getName());
        // "0" shows male, "1" shows female, and any other value, null included, leaves the field
        // empty.
        mSex.setText("0".equals(user.getSex()) ? getString(R.string.male) : "1".equals(user
            .getSex()) ? getString(R.string.female) : "");
        List<Company> companies = NSIMService.getInstance(mContext).getCompanyInfo();
        // The loop does not break, so when several aliases match, the last matching company's name
        // stays.
        if (null != companies && companies.size() > 0) {
            for (Company company : companies) {
                if (companyId.equals(company.getCompanyAlias())) {
                    mCompany.setText(company.getCompanyName());
                }
            }
        }
        // num starts at 1 to index digitalMap; two departments give keys built with
        // digitalMap.get(1) and digitalMap.get(2).
        if (userDepartments != null && userDepartments.size() > 0) {
            for (int i = 0; i < userDepartments.size(); i++) {
                addDeptLayout(userDepartments.get(i), i + 1);
                addPostLayout(userDepartments.get(i), i + 1);
            }
        } else {
            // With no departments, both dividers around the department and post sections are
            // hidden.
            findViewById(R.id.personal_info_divider1).setVisibility(View.GONE);
            findViewById(R.id.personal_info_divider2).setVisibility(View.GONE);
        }
        // Each stored value is comma-joined; addAbleLayout splits it into one row per item.
        addAbleLayout(mLandPhone, user.getLandlinePhone());
        addAbleLayout(mTelePhone, user.getMobilePhone());
        addAbleLayout(mEmail, user.getEmail());
        if (userExpand != null) {
            mNativePlace.setText(userExpand.getNativePlace() == null ? ""
                : userExpand.getNativePlace());
            // 学历增加默认样式
            if (!TextUtils.isEmpty(userExpand.getDegree())) {
                // No break here, so if the array held the same degree twice, the last index would
                // be selected.
                for (int i = 0; i < mItems.length; i++) {
                    if (mItems[i].equals(userExpand.getDegree())) {
                        mDegree.setSelection(i);
                    }
                }
            }
            // With no degree the label shows the current_no text; onClick compares against the
            // same fallback.
            personal_info_degree2.setText(TextUtils.isEmpty(userExpand.getDegree()) ? getString(R.string.current_no) : userExpand.getDegree());
            mSchool.setText(userExpand.getSchool() == null ? "" : userExpand.getSchool());
            mEntryTime.setText(userExpand.getEntryTime() == null ? "" : userExpand.getEntryTime());
            mInterest.setText(userExpand.getFavourite() == null ? "" : userExpand.getFavourite());
        }
        try {
            // The QR content is ScanExpenUtils.SCAN_URL plus "/c/" plus the user NID, drawn 45dp
            // square converted to pixels; on either exception the image stays unset.
            String qrstr = ScanExpenUtils.SCAN_URL + "/c/" + user.getUserNID();
            qrImageView
                .setImageBitmap(MultiFormatBitmap.Create2DCode(qrstr, BarcodeFormat.QR_CODE,
                    Tools.dip2px(mContext, 45), Tools.dip2px(mContext, 45)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    
    @SuppressLint("ResourceAsColor")
    private void initView() {
        // 键盘监听，按键盘高度调整ScrollView底部边距
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final ScrollView sv = (ScrollView)findViewById(R.id.scrollview);
            final View decorView = getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        
                        decorView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = decorView.getRootView().getHeight();
                        // offset is the root height minus the visible bottom, e.g. 1920 - 1200 =
                        // 720 while the keyboard is up, so the ScrollView ends above the keyboard;
                        // the cast needs a LinearLayout parent.
                        int offset = screenHeight - r.bottom;
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sv.getLayoutParams();
                        if (lp.bottomMargin != offset) { // only when it changes, else each layout asks for the next
                            lp.setMargins(0, 0, 0, offset);
                            sv.requestLayout();
                        }
                    }
                });
        }
        
        mTitleView = (TitleView)findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(getResources().getString(R.string.personal_info));
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.e("~~~~~~~","click");
                AppManager.getAppManager().finishActivity();
            }
        });
        mTitleView.setRightText(R.string.edit);
        mTitleView.setRightClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The right button toggles: view mode enables editing and shows Save; edit mode
                // validates and saves. Mode returns to normal only in message 100, so a failed
                // save stays in edit mode.
                switch (mode) {
                case MODE_NORMAL:
                    setEnableOrNot(true);
                    mTitleView.setRightText(R.string.save);
                    mode = MODE_EDIT;
                    break;
                case MODE_EDIT:
                    findViewById(R.id.personal_info_tag).requestFocus(); // 让其他控件取得焦点
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 强制隐藏键盘
                    
                    // getLayoutText returns null on the first invalid row, which it has already
                    // marked, and returning keeps edit mode so the user can correct it.
                    String landPhone = getLayoutText(mLandPhone, TYPE_LINE);
                    String telePhone = getLayoutText(mTelePhone, TYPE_MOBILE);
                    String email = getLayoutText(mEmail, TYPE_EMAIL);
                    if (landPhone == null) {
                        return;
                    }
                    if (telePhone == null) {
                        return;
                    }
                    if (email == null) {
                        return;
                    }
                    String entryTime = mEntryTime.getText().toString();
                    String nativePlace = mNativePlace.getText().toString();
                    mDegree.getSelectedItem().toString();
                    // The degree saved is the label's text, which DegreeDialog updates.
                    String degree = personal_info_degree2.getText().toString();
                    String school = mSchool.getText().toString();
                    String interest = mInterest.getText().toString();
                    
                    saveToServer(telePhone, landPhone, email, nativePlace, degree, school,
                        interest);
                    break;
                
                }
            }
        });
        
        mHeadImg = (ImageView)findViewById(R.id.personal_info_headimg);
        mHeadImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // FastClick drops taps that follow too quickly on a previous one.
                if (FastClick.isFast()) {
                    return;
                }
                // The viewer opens only when a head token exists; before the load finishes user is
                // null and taps do nothing.
                if (user != null && !TextUtils.isEmpty(user.getMinHeadURL())) {
                    Intent intent = new Intent(mContext, PicShowActivity.class);
                    intent.putExtra("token", user.getMinHeadURL());
                    startActivity(intent);
                }
                
            }
        });
        mHeadImgLayout = (RelativeLayout)findViewById(R.id.personal_info_headimg_layout);
        mHeadImgLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // tag blocks a second open until onResume clears it.
                if (!tag) {
                    Intent intent = new Intent(mContext, SettingHeadImgActivity.class);
                    intent.putExtra("user", mCurrentUser);
                    startActivityForResult(intent, SETTING_HEAD_IMG);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_in);
                    tag =true;
                }
               
                
            }
        });
        qrImageView = (ImageView)findViewById(R.id.personal_info_qr);
        qrImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The QR page receives the current user id as personal_id.
                final Intent i = new Intent(mContext, QRCodeActivity.class);
                i.putExtra("personal_id", mCurrentUser);
                AppManager.getAppManager().startActivity(PersonalInfoActivity.this, i,
                    R.string.button_back);
            }
        });
        mName = (TextView)findViewById(R.id.personal_info_name);
        mSex = (TextView)findViewById(R.id.personal_info_sex);
        mCompany = (TextView)findViewById(R.id.personal_info_company);
        mDepartmentLayout = (LinearLayout)findViewById(R.id.personal_info_department_layout);
        mPostLayout = (LinearLayout)findViewById(R.id.personal_info_post_layout);
        mEntryTime = (TextView)findViewById(R.id.personal_info_entry_time);
        mTelePhone = (LinearLayout)findViewById(R.id.personal_info_telephone_layout);
        mEmail = (LinearLayout)findViewById(R.id.personal_info_email_layout);
        mLandPhone = (LinearLayout)findViewById(R.id.personal_info_landphone_layout);
        mNativePlace = (PersonalInfoEdittext)findViewById(R.id.personal_info_native_place);
        //增加学历默认样式
        personal_info_degree2 = (TextView) findViewById(R.id.personal_info_degree2);
        mDegree = (Spinner)findViewById(R.id.personal_info_degree);
        // The spinner stays disabled until setEnableOrNot(true) runs in edit mode.
        mDegree.setEnabled(false);
        mItems = getResources().getStringArray(R.array.degree);
        // Adapter positions align with mItems indices, which setInfo and onClick use for
        // setSelection.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
            R.layout.simple_spinner_item, mItems);
        mDegree.setAdapter(adapter);
        mSchool = (PersonalInfoEdittext)findViewById(R.id.personal_info_school);
        mInterest = (PersonalInfoEdittext)findViewById(R.id.personal_info_interest);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This resets the guard on every return to the page, whether or not the head page sent
        // back a result.
        tag = false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent skips everything; otherwise user is re-read from the local database
        // so the later save sends stored values.
        if (data != null) {
            try {
                user = UcLibrayDBUtils.getInstance(mContext).getUser(user.getUserNID());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (requestCode) {
            
            case SETTING_HEAD_IMG:
                // The image path from the fileName extra drives modifyPhoto.
                imgFileName = data.getStringExtra("fileName");
                modifyPhoto();
                break;
            
            default:
                break;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.personal_info_degree2:
            // Finds the saved degree, or the current_no fallback, in mItems. With items {A,B,C}
            // and degree B, i=1 selects and opens the dialog at 1; with degree X, i reaches 2
            // without a match and opens at 0. The stored degree is compared, not the label.
            for(int i = 0;i <mItems.length;i++){
                if(mItems[i].equals(TextUtils.isEmpty(userExpand.getDegree()) ? getString(R.string.current_no):userExpand.getDegree())){
                    mDegree.setSelection(i);
                    //与当前学历相等时，传递选中位置i和学历数组
                    showDialogDegree(i, mItems);
                    break;
                }else {
                    //没有匹配的学历时默认选中第一项
                    if (i == mItems.length -1) {
                        showDialogDegree(0, mItems);
                    }
                }
            }
            break;

        default:
            break;
        }
    }
    /**
     * 显示学历默认值
     * @param selectItem
     * @param degreeItems
     */
    private void showDialogDegree(int selectItem,String[]degreeItems){
        // Index and array travel in the arguments; the listener is set right after show, whose
        // fragment transaction commits later, before the user can pick.
        DegreeDialog pickArea = new DegreeDialog();
        Bundle args = new Bundle();
        args.putInt("selectedIndex", selectItem);
        args.putStringArray("degree", degreeItems);
        pickArea.setArguments(args);
        pickArea.show(getFragmentManager(), "DegreeDialog");
        //设置点击事件
        pickArea.setDegreeDialogListener(new DegreeDialog.DegreeDialogListener() {
            
            @Override
            public void finish(String string) {
                // A choice only changes the label; userExpand takes the degree after a save
                // succeeds.
                personal_info_degree2.setText(string);
            }
        });
    }
    /**
     * 更改头像uploadHead
     */
    
    private void modifyPhoto() {
        NSMeapLogger.e("imgFileName--->" + imgFileName);
        // Without a network only a toast appears; an empty path shows the format-error toast; only
        // otherwise is the upload started.
        if (!Tools.isConnect(mContext)) {
            // 无可用网络
            ToastUtil.getInstance().showToast(mContext, getString(R.string.no_useable_network));
        } else if (TextUtils.isEmpty(imgFileName)) {
            ToastUtils.shortShowResId(mContext, R.string.picture_format_error);
        } else {
            new AsyncTask<Void, Void, Void>() {
                
                @Override
                protected void onPreExecute() {
                    // Created once and reused by later saves in saveToServer.
                    if (nsMeapProgressDialog == null) {
                        nsMeapProgressDialog = NSMeapProgressDialog.createDialog(mContext, this,
                            0, false);
                    }
                };
                
                @Override
                protected Void doInBackground(Void... params) {
                    // Scaling runs off the main thread; its result replaces imgFileName, so
                    // saveToServer uses the scaled file's extension, and an empty result starts no
                    // upload.
                    String destPath = ImageUtils.getScaledImage(mContext, imgFileName);
                    imgFileName = destPath;
                    if (!TextUtils.isEmpty(imgFileName)) {
                        // The upload's outcome reaches this activity as a message to handler.
                        UcManager.getInstance(mContext).upLoadUserFile("minHeadURL", imgFileName,
                            handler, companyId);
                    }
                    return null;
                }
            }.execute();
        }
    }
    
    private void saveToServer(String telephone, String linephone, String email,
        String nativeplace, String degree, String school, String interest) {
        // Shown for every save; handleMessage dismisses it when the result message arrives.
        if (nsMeapProgressDialog == null) {
            nsMeapProgressDialog = NSMeapProgressDialog.createDialog(mContext, null, 0, false);
        }
        nsMeapProgressDialog.show();
        
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        // The request goes to UcManager's request URL with interface UcManager.INTERFACE and
        // method editUser.
        httpRequest.setUrl(UcManager.getInstance(mContext).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("editUser"));
        
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        // The company id is sent as agencyCode, along with the current SSO ticket.
        body.putParameter("agencyCode",
            StringEndpoint.get(NSIMService.getInstance(mContext).getCompanyId()));
        body.putParameter("ssoTicket",
            StringEndpoint.get(NSIMService.getInstance(mContext).getSSoTicket()));
        body.putParameter("userMobile", StringEndpoint.get(telephone));
        body.putParameter("userEmail", StringEndpoint.get(email));
        body.putParameter("userPhone", StringEndpoint.get(linephone));
        
        // Signature and large head token are sent from the stored user unchanged.
        body.putParameter("personSign", StringEndpoint.get(user.getPersonSign()));
        body.putParameter("maxUserHead", StringEndpoint.get(user.getMaxHeadURL()));
        String minToken = user.getMinHeadURL();
        String extension = null;
        // The suffix is added whenever a head image path has been set in this activity, so later
        // text-only saves add it too; path /x/a.jpg with token T gives T|!jpg.
        if (!TextUtils.isEmpty(imgFileName)) {
            if (imgFileName.contains(".")) {
                try {
                    // Takes the text after the last dot: a.b.png gives png, and a path ending in a
                    // dot gives an empty extension, so T becomes T|!.
                    extension = imgFileName
                        .substring(imgFileName.lastIndexOf(".") + 1, imgFileName.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (minToken != null && extension != null) {
                    // 在token后加上图片后缀
                    minToken = minToken + "|!" + extension;
                }
            }
        }
        body.putParameter("minUserHead", StringEndpoint.get(minToken));
        body.putParameter("userQualification", StringEndpoint.get(degree));
        body.putParameter("userSchool", StringEndpoint.get(school));
        body.putParameter("userNativePlace", StringEndpoint.get(nativeplace));
        body.putParameter("userInterest", StringEndpoint.get(interest));
        NSMeapHttpClient client = new NSMeapHttpClient(mContext);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, mContext) {
                
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse)object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    // A head code of 0 marks success; any other code, like a transport failure,
                    // ends in message 101.
                    int code = head.getCode().getValue();
                    // A nonzero code changes nothing locally and posts message 101.
                    if (code == 0) {
                        // Local records change only after the server accepts; a DbException on
                        // userExpand is logged, and user is still saved and message 100 still
                        // posted.
                        userExpand.setDegree(degree);
                        userExpand.setNativePlace(nativeplace);
                        userExpand.setSchool(school);
                        userExpand.setFavourite(interest);
                        try {
                            UcLibrayDBUtils.getInstance(mContext).getDbUtils()
                                .saveOrUpdate(userExpand);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        
                        user.setLandlinePhone(linephone);
                        user.setMobilePhone(telephone);
                        user.setEmail(email);
                        UcLibrayDBUtils.getInstance(mContext).saveOrUpdateUser(user);
                        
                        handler.sendEmptyMessage(100);
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                }
                
                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    handler.sendEmptyMessage(101);
                }
                
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 初始化数字
     */
    private void initDigitalMap() {
        // Keys run from 1 to 10, matching the department and post numbers used in setInfo.
        digitalMap.put(1, getString(R.string.one));
        digitalMap.put(2, getString(R.string.two));
        digitalMap.put(3, getString(R.string.three));
        digitalMap.put(4, getString(R.string.four));
        digitalMap.put(5, getString(R.string.five));
        digitalMap.put(6, getString(R.string.six));
        digitalMap.put(7, getString(R.string.seven));
        digitalMap.put(8, getString(R.string.eight));
        digitalMap.put(9, getString(R.string.nine));
        digitalMap.put(10, getString(R.string.ten));
    }
    
    /**
     * 手机和邮件
     * 
     * @param layout
     * @param content
     */
    private void addAbleLayout(final LinearLayout layout, String content) {
        // Null counts as empty, and "".split gives one empty string, so an empty field still gets
        // one row; "a,b" gives two rows, and "a," gives one because split drops trailing empty
        // strings.
        if (null == content) {
            content = "";
        }
        String[] strings = content.split(",");
        for (String string : strings) {
            final PersonalInfoEdittext edittext = new PersonalInfoEdittext(mContext, string);
            // Tapping a row's plus inserts a new empty editable row after that row; the new row
            // reuses this listener for its own plus.
            edittext.setOnPlusListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View plusView) {
                    final PersonalInfoEdittext et = new PersonalInfoEdittext(mContext, "");
                    et.setEditable(true);
                    et.setOnPlusListener(this);
                    et.setOnMinusListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View minusView) {
                            // A row is removed only when more than one remains; then a lone row
                            // hides its minus, otherwise the first row shows it if focused.
                            if (layout.getChildCount() > 1) {
                                layout.removeView(et);
                            }
                            if (layout.getChildCount() == 1) {
                                ((PersonalInfoEdittext)layout.getChildAt(0)).setmMinusHidden(true);
                            } else {
                                // 第一个获取焦点时显示其减号
                                if (((PersonalInfoEdittext)layout.getChildAt(0)).getFocus()) {
                                    ((PersonalInfoEdittext)layout.getChildAt(0)).setmMinusHidden(false);
                                }
                            }
                        }
                    });
                    // plusView's grandparent is taken as the tapped row, so the new row lands at
                    // that row's index + 1.
                    layout.addView(et, layout.indexOfChild((View)plusView.getParent().getParent()) + 1);
                    if (layout.getChildCount() > 1) {
                        if (((PersonalInfoEdittext)layout.getChildAt(0)).getFocus()) {
                            ((PersonalInfoEdittext)layout.getChildAt(0)).setmMinusHidden(false);
                        }
                    }
                    // Focus moves to the new row so typing starts there.
                    et.requestFocus();
                }
            });
            edittext.setOnMinusListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View minusView) {
                    if (layout.getChildCount() > 1) {
                        // Rows built from stored values follow the same remove rule, so the last
                        // row can never be removed.
                        layout.removeView(edittext);
                    }
                    if (layout.getChildCount() == 1) {
                        ((PersonalInfoEdittext)layout.getChildAt(0)).setmMinusHidden(true);
                    } else {
                        if (((PersonalInfoEdittext)layout.getChildAt(0)).getFocus()) {
                            ((PersonalInfoEdittext)layout.getChildAt(0)).setmMinusHidden(false);
                        }
                    }
                }
            });
            layout.addView(edittext);
        }
        // A single row starts with its minus hidden, so the field always keeps at least one row.
        if (layout.getChildCount() == 1) {
            ((PersonalInfoEdittext)layout.getChildAt(0)).setmMinusHidden(true);
        }
    }
    
    /**
     * 部门布局
     * 
     * @param userDeparment
     * @param num
     */
    private void addDeptLayout(UserDeparment userDeparment, int num) {
        View view = mInflater.inflate(R.layout.item_keyvalue, null);
        TextView key = (TextView)view.findViewById(R.id.item_keyvalue_key);
        TextView value = (TextView)view.findViewById(R.id.item_keyvalue_value);
        // Numbers are added only when the user has more than one department; the size check reads
        // the field userDepartments, not the parameter.
        if (userDepartments.size() > 1) {
            key.setText(getString(com.alritro.rmad.R.string.department)
                + digitalMap.get(num));
        } else {
            key.setText(getString(com.alritro.rmad.R.string.department));
        }
        value.setText(userDeparment.getDeptName());
        mDepartmentLayout.addView(view);
    }
    
    /**
     * 职位布局
     * 
     * @param userDeparment
     * @param num
     */
    private void addPostLayout(UserDeparment userDeparment, int num) {
        View view = mInflater.inflate(R.layout.item_keyvalue, null);
        TextView key = (TextView)view.findViewById(R.id.item_keyvalue_key);
        TextView value = (TextView)view.findViewById(R.id.item_keyvalue_value);
        // Same numbering rule as addDeptLayout, using the post label.
        if (userDepartments.size() > 1) {
            key.setText(getString(com.alritro.rmad.R.string.post) + digitalMap.get(num));
        } else {
            key.setText(getString(com.alritro.rmad.R.string.post));
        }
        value.setText(userDeparment.getPositionName());
        mPostLayout.addView(view);
    }
    
    /**
     * 获取edittext的文本
     * 
     * @param layout
     * @param type
     * @return
     */
    private String getLayoutText(LinearLayout layout, int type) {
        String result = null;
        String text = "";
        boolean tag = false;
        int num = layout.getChildCount();
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                final PersonalInfoEdittext et = (PersonalInfoEdittext)layout.getChildAt(i);
                String content = et.getText();
                if (i > 0) {
                    if (TextUtils.isEmpty(content)) {
                        et.setContentError(true);
                        return result;
                    }
                }
                if (i == 0) {
                    if (TextUtils.isEmpty(content) && num > 1) {
                        et.setContentError(true);
                        return result;
                    }
                }
                
                if (!TextUtils.isEmpty(content)) {
                    // This local tag shadows the field tag; an unknown type leaves it false, so
                    // any non-empty row fails.
                    tag = false;
                    if (TYPE_MOBILE == type) {
                        tag = Tools.checkMobileNumberValid(content);
                    } else if (TYPE_EMAIL == type) {
                        tag = checkEmailValid(content);
                    } else if (TYPE_LINE == type) {
                        tag = Tools.checkPhoneNumberValid(content);
                    }
                    if (tag) {
                        et.setContentError(false);
                        text += content + ",";
                    } else {
                        et.setContentError(true);
                        return result;
                    }
                }
            }
            // Every appended item is non-empty and ends with a comma, so whenever text is
            // non-empty its last comma sits past index 0 and the trailing comma is cut.
            if (text.lastIndexOf(",") > 0) {
                text = text.substring(0, text.lastIndexOf(","));
            }
        }
        result = text;
        return result;
    }
    
    /**
     * 所有编辑框是否可编辑
     * 
     * @param status
     */
    private void setEnableOrNot(boolean status) {
        // Every row's editability follows status; the degree label gets the listener and editable
        // background in both cases, and setEnabled alone decides whether its taps are delivered.
        for (int i = 0; i < mLandPhone.getChildCount(); i++) {
            ((PersonalInfoEdittext)mLandPhone.getChildAt(i)).setEditable(status);
        }
        for (int i = 0; i < mTelePhone.getChildCount(); i++) {
            ((PersonalInfoEdittext)mTelePhone.getChildAt(i)).setEditable(status);
        }
        for (int i = 0; i < mEmail.getChildCount(); i++) {
            ((PersonalInfoEdittext)mEmail.getChildAt(i)).setEditable(status);
        }
        mNativePlace.setEditable(status);
        mDegree.setEnabled(status);
        personal_info_degree2.setOnClickListener(this);
        personal_info_degree2.setEnabled(status);
        personal_info_degree2.setBackgroundResource(R.drawable.edittext_editable_bg);
        mSchool.setEditable(status);
        mInterest.setEditable(status);
    }
    
    /**
     * 验证邮箱是否合格
     * 
     * @param strEmail
     * @return
     */
    private static boolean checkEmailValid(final String strEmail) {
        if (strEmail == null) return false;
        
        String check = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        
        Pattern regex = Pattern.compile(check);
        
        Matcher matcher = regex.matcher(strEmail);
        
        return matcher.matches();
    }
    
}
