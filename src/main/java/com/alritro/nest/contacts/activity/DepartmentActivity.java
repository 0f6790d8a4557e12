/*
 * Hosts one HorOwnDepartmentFragment for the department whose id arrives as an intent extra, and
 * acts as that fragment's title bar through TitleViewCallback. Callers open it with startActivity,
 * which packs the id and hands the title to AppManager. Without the extra, the screen shows a
 * toast and asks AppManager to close it.
 */
package com.alritro.nest.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleViewCallback;
import com.alritro.rmad.R;

/**
 * 部门界面
 */
public final class DepartmentActivity extends BasicActivity implements TitleViewCallback {
    /**
     * Intent extra key for the department id. DepartmentSelectFragment also sets this key when it
     * sends the host intent here.
     */
    public static final String PARAM_DEPARTMENT_ID = "PARAM_DEPARTMENT_ID";//部门参数

    @BindView(R.id.text_center_title)
    TextView mTitleView;

    @BindView(R.id.back_view)
    TextView mBackView;

    /**
     * 开启该Activity
     */
    public static void startActivity(Context from, String title, String departmentId) {
        // from must be an Activity, because it is cast before AppManager starts the screen;
        // passing a plain Context throws ClassCastException.
        Intent intent = new Intent(from, DepartmentActivity.class);
        intent.putExtra(PARAM_DEPARTMENT_ID, departmentId);
        AppManager.getAppManager().startActivity((Activity) from, intent, title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        if (getIntent() != null && getIntent().hasExtra(PARAM_DEPARTMENT_ID)) {
            String departmentId = getIntent().getStringExtra(PARAM_DEPARTMENT_ID);
            // The fragment is added only on a fresh start. After recreation the fragment manager
            // restores the existing fragment, so adding it again would stack a second copy.
            if (savedInstanceState == null) {
                HorOwnDepartmentFragment fragment = HorOwnDepartmentFragment.newInstance(departmentId, false, false, false);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        } else {
            NSMeapToast.showToast(DepartmentActivity.this, R.string.contact_department_bad_usage);
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    public void initLeftView() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen through AppManager with the activity passed explicitly.
                AppManager.getAppManager().finishActivity(DepartmentActivity.this.getActivity());
            }
        });
    }

    @Override
    public void initRightView(boolean isVisibility) {

    }

    @Override
    public void setTitle(String title) {
        mTitleView.setText(title);
    }
}
