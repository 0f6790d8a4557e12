/*
 * Wraps DepartmentSelectFragment with select mode off, passing it the user id from the launching
 * intent. The fragment then drives the title bar through TitleViewCallback.
 */
package com.alritro.nest.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleViewCallback;
import com.alritro.rmad.R;

/**
 *
 * 该Activity只是个New出来的Wraper，UI由Fragment构成，所以几乎无任何功能
 *
 */
public class DepartmentSelectActivity extends BasicActivity implements TitleViewCallback {
    /**
     * The key is private, so only startActivity here can supply the user id; without it the
     * fragment receives a null id.
     */
    private static final String PARAM_USER_ID = "PARAM_USER_ID";

    @BindView(R.id.back_view)
    TextView mTitleView;

    public static void startActivity(Activity from, String userId, String title) {
        Intent intent = new Intent(from, DepartmentSelectActivity.class);
        intent.putExtra(PARAM_USER_ID, userId);
        AppManager.getAppManager().startActivity(from, intent, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titleview_fragment);
        // Skipped on recreation because the fragment manager already restores the fragment.
        if (savedInstanceState == null) {
            DepartmentSelectFragment departmentSelectFragment = DepartmentSelectFragment.newInstance(getIntent().getStringExtra(PARAM_USER_ID), false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, departmentSelectFragment).commit();
        }
    }

    @Override
    public void initLeftView() {
        // mTitleView is bound to back_view, so this click handler sits on the same view that
        // setTitle writes to.
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    @Override
    public void initRightView(boolean isVisibility) {

    }

    @Override
    public void setTitle(String title) {
        // A null or empty title falls back to the back label, so the view never ends up blank.
        mTitleView.setText(TextUtils.isEmpty(title) ? getString(R.string.back) : title);
    }
}
