/*
 * Shows a contact's extra profile details. Name and sex come straight from the launching Intent,
 * while entry time, native place, degree, school and interests are loaded from the UserExpand
 * record keyed by the "nid" extra. onCreate binds the views first; initData then queries the
 * database off the main thread and fills the views in onPostExecute.
 */
package com.alritro.nest.contacts.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.UserExpand;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class ContactMoreInfoActivity extends BasicActivity {

    private TitleView mTitleView;
    private String mCurrentUser, userNID;
	private String name;
	private String sex;
	private TextView mName, mSex, mEntryTime, mNativePlace, mDegree,
    				 mSchool, mFavourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_more_info);
        mCurrentUser = getIntent().getStringExtra("userId");
        userNID = getIntent().getStringExtra("nid");
		name = getIntent().getStringExtra("name");
		sex = getIntent().getStringExtra("sex");
        initView();
        initData();
    }

    private void initView() {
        // The title view id comes from the com.cjj resource class rather than this app's R.
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppManager.getAppManager().finishActivity(
                        ContactMoreInfoActivity.this);
            }
        });
        mTitleView.setTitle(R.string.more_info);
        mName= (TextView) findViewById(R.id.contact_more_info_name);
        mSex= (TextView) findViewById(R.id.contact_more_info_sex);
        mEntryTime= (TextView) findViewById(R.id.contact_more_info_entry_time);
        mNativePlace= (TextView) findViewById(R.id.contact_more_info_native_place);
        mDegree= (TextView) findViewById(R.id.contact_more_info_degree);
        mSchool= (TextView) findViewById(R.id.contact_more_info_school);
        mFavourite= (TextView) findViewById(R.id.contact_more_info_favourite);
    }

    /**
     * Must run after initView, because onPostExecute writes into the TextViews that initView
     * looked up. A DbException is printed and handled like a missing record.
     */
    private void initData(){
    	new AsyncTask<Void, Void, UserExpand>() {

			@Override
			protected UserExpand doInBackground(Void... params) {
				UserExpand userExpand=null;
				try {
					userExpand = UcLibrayDBUtils.getInstance(ContactMoreInfoActivity.this).getDbUtils()
							.findById(UserExpand.class, userNID);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return userExpand;

			}

			@Override
			protected void onPostExecute(UserExpand result) {
				super.onPostExecute(result);
				mName.setText(name);
				mSex.setText(sex);
				// A missing record is swapped for a fresh UserExpand so the getters below can be
				// called without a null check; the fields then show whatever a new instance
				// returns.
				if(result==null){
					result = new UserExpand();
				}
				mEntryTime.setText(result.getEntryTime());
				mNativePlace.setText(result.getNativePlace());
				mDegree.setText(result.getDegree());
				mSchool.setText(result.getSchool());
				mFavourite.setText(result.getFavourite());
			}

		}.execute();
    }
}
