/*
 * Shows a person's name, job titles, avatar and a QR code for the id passed as the "personal_id"
 * extra. Each onResume loads the user record and department list on a background thread, then
 * initView fills the views on the main thread, so initView relies on mUser having been set first.
 * The QR code encodes the scan base URL, "/c/", the company id, a colon and the user id. It is
 * drawn only once the image view has a measured size.
 */
package com.alritro.nest.personalinfo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatBitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.List;

public class QRCodeActivity extends BasicActivity {
	private TitleView mTitleView;
	private TextView mName;
	private ImageView mQRView;
	private ImageView mHeadImg;
	private TextView mPosition;
	private String mCurrentUserId;
	private UcLibrayDBUtils mUtils;
	private User mUser;
	/**
	 * Avatar options: the default head image stands in while loading, on failure and for an empty
	 * URI, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	private List<UserDeparment> mUserDepartments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		mUtils = UcLibrayDBUtils.getInstance(this);
		mCurrentUserId = getIntent().getStringExtra("personal_id");
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.nopeopleheadimage)
        .showImageOnFail(R.drawable.nopeopleheadimage)
        .showImageOnLoading(R.drawable.nopeopleheadimage)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundBitmapDisplayer(0)) 
        .build();
	}
	/**
	 * Runs from onPostExecute on every resume, rebinding the views and reloading images each time;
	 * mUser is never null here because the background step replaces a missing user with an empty
	 * User.
	 */
	private void initView(){
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
	    mTitleView.setTitle(getResources().getString(R.string.m_qrcode));
	    mTitleView.setLeftIcon(R.drawable.back);
	    mTitleView.setLeftText();
	    mTitleView.setLeftClickListener(new View.OnClickListener() {
	      public void onClick(View view) {
	    		  AppManager.getAppManager().finishActivity();
	      }
	    });
	    mName = (TextView)findViewById(R.id.qrcode_name);
	    mName.setText(mUser.getName());
	    mPosition = (TextView)findViewById(R.id.qrcode_post);
	    // Titles are joined with commas and the trailing comma is cut off: "Manager" and "Lead"
	    // give "Manager,Lead,", trimmed to "Manager,Lead". If every entry has an empty title the
	    // text becomes empty rather than the no-job string, which shows only when the list is null
	    // or empty.
	    if(mUserDepartments!=null&&mUserDepartments.size()>0){
            String post="";
            for(UserDeparment userDeparment:mUserDepartments){
                if(!TextUtils.isEmpty(userDeparment.getPositionName())){
                    post=post+userDeparment.getPositionName()+",";
                }
            }
            if(!TextUtils.isEmpty(post)){
                post=post.substring(0,post.lastIndexOf(","));
            }
            mPosition.setText(post);
        }else{
            mPosition.setText(getString(R.string.no_job));
        }
	    mHeadImg =(ImageView)findViewById(R.id.qrcode_head);
	    // Without a head URL the placeholder is set as the view background, not as its image.
	    if(!TextUtils.isEmpty(mUser.getMinHeadURL())){
			ImageLoader.getInstance().displayImage(
					UcManager.getDownloadUrl(this,mUser.getMinHeadURL()),mHeadImg,
					options);
		}else{
			mHeadImg.setBackgroundResource(R.drawable.nopeopleheadimage);
		}
	    mQRView = (ImageView)findViewById(R.id.qrcode_code);
	    setQRImage();
	}
	private void setQRImage() {
		// Without a user id no code is drawn and the view stays blank.
		if(mCurrentUserId==null||"".equals(mCurrentUserId)){
			return;
		}
		String imageStr = ScanExpenUtils.SCAN_URL+"/c/"+NSIMService.getInstance(this).getCompanyId()+":"+ mCurrentUserId;
		try {
			// The code is 100 px narrower and 150 px shorter than the view, so a 600x700 view
			// gives 500x550; a view not larger than that margin uses its full size. Any failure
			// only prints the trace and leaves the view without an image.
			if(mQRView.getWidth()<=0||mQRView.getHeight()<=0){
				mQRView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed before retrying so the listener fires once and not on every
						// later layout pass; the retry then takes the sized path.
						mQRView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						setQRImage();
					}
				});
				return;
			}
			int width = mQRView.getWidth()>100 ? mQRView.getWidth()-100 : mQRView.getWidth();
			int height = mQRView.getHeight()>150 ? mQRView.getHeight()-150 : mQRView.getHeight();
			Bitmap bitmap = MultiFormatBitmap.Create2DCode(imageStr,
					BarcodeFormat.QR_CODE, width,
					height);
			mQRView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the screen reflects the stored user record each time it
		// comes to the front.
		getUser_2();
	}
	/**
	 * 获取user
	 */
	private void getUser_2() {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					// A failure in either lookup is only printed. Departments left null later show
					// the no-job text, and a missing user becomes an empty User so initView can
					// still run.
					mUser = mUtils.getUser(mCurrentUserId);
					mUserDepartments = UserDepartmentDao.getDepartmentListByUserId(QRCodeActivity.this,mCurrentUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mUser == null) {
					mUser = new User();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				initView();
				super.onPostExecute(result);
			}
		}.execute();
	}
}
