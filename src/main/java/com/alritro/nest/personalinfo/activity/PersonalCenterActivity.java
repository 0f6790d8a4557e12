/*
 * Hosts two tabs, personal and professional information, switched by radio buttons above one
 * frame. onCreate attaches only the personal fragment and reuses fragments restored by tag after
 * recreation. Each tab's checked handler retitles the screen and calls commitFragment, which hides
 * the other fragment and shows the chosen one, adding it first if needed. Fragment tags are class
 * names, and both the restore lookup and commitFragment rely on this.
 */
package com.alritro.nest.personalinfo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.alritro.nest.BasicActivity;
import com.alritro.nest.personalinfo.fragment.PersonalFragment;
import com.alritro.nest.personalinfo.fragment.ProfessionFragment;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 个人中心
 *
 */
public class PersonalCenterActivity extends BasicActivity {

    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitle;
    @BindView(R.id.btn_personal)
    RadioButton mBtnPersonal;
    @BindView(R.id.btn_professional)
    RadioButton mBtnProfessional;
    @BindView(R.id.rg_person_center)
    RadioGroup mRgPersonCenter;
    @BindView(R.id.frame)
    FrameLayout mFrame;

    private FragmentManager mFragmentManager;
    private FragmentTransaction  mFragmentTransaction;

    private PersonalFragment mPersonalFragment;
    private ProfessionFragment mProfessionFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        ButterKnife.bind(this);

        mTitle = (TitleView) findViewById(com.alritro.rmad.R.id.title);
        mTitle.setTitle("个人信息");
        mTitle.setLeftIconAsBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalCenterActivity.this.finish();
            }
        });
        mBtnPersonal.setChecked(true);
        mFragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already re-added the saved fragments. Looking
        // them up by tag prevents a second copy from being added over them.
        if (savedInstanceState != null) {
            mPersonalFragment = (PersonalFragment) mFragmentManager.findFragmentByTag(PersonalFragment.class.getName());
            mProfessionFragment = (ProfessionFragment) mFragmentManager.findFragmentByTag(ProfessionFragment.class.getName());
        }
        // The professional fragment is only created here. It is added to the frame on the first
        // switch to its tab.
        if (mProfessionFragment == null) {
            mProfessionFragment = new ProfessionFragment();
        }
        // Only a newly created personal fragment is added here, because a restored one is already
        // in the manager.
        if (mPersonalFragment == null) {
            mPersonalFragment = new PersonalFragment();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.add(R.id.frame, mPersonalFragment, PersonalFragment.class.getName()).commit();
        }

    }

    //监听个人信息Radio
    @OnCheckedChanged(R.id.btn_personal)
    void personalChecked(boolean checked) {
        // Unchecking also calls this handler, with false, and that call is ignored, so only the
        // tab being selected changes anything.
        if (checked) {
            mTitle.setTitle("个人信息");
            commitFragment(mProfessionFragment,mPersonalFragment);
        }
    }

    //监听职业信息Radio
    @OnCheckedChanged(R.id.btn_professional)
    void professionalChecked(boolean checked) {
        if (checked) {
            commitFragment(mPersonalFragment,mProfessionFragment);
            mTitle.setTitle("职业信息");
        }
    }


    /**
     * fragment的切换
     * @param fromFragment 前面的fragment
     * @param toFragment 后面的fragment
     */
    private void commitFragment(Fragment fromFragment, Fragment toFragment){
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        // Example: on the first switch to professional, personal is added and professional is not,
        // so personal is hidden and professional is added. Switching back finds both added and
        // just hides one and shows the other.
        if(fromFragment.isAdded()){
            if(toFragment.isAdded()){
                mFragmentTransaction.hide(fromFragment).show(toFragment).commit();
            }else{
                mFragmentTransaction.hide(fromFragment).add(R.id.frame,toFragment,toFragment.getClass().getName()).commit();
            }
        }else{
            // If the current fragment was never added there is nothing to hide, so only the target
            // is added.
            mFragmentTransaction.add(R.id.frame,toFragment,toFragment.getClass().getName()).commit();
        }

    }

}
