/*
 * Shows a list of messages for one topic and module inside a container and sets the title bar to
 * match. onCreate reads the topic, module, content bean and mode flag from the intent and sets the
 * title. Only then does it add the list fragment, because setting the title can also fill in the
 * icon URL that the fragment receives. Back presses pop the fragment back stack and reset the
 * title, except in message mode or when the stack is empty, where the screen finishes.
 */
package com.alritro.nest.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.alritro.rmad.R;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.message.activity.fragment.MessageListFragment;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.view.TitleView;

public class MessageActivity extends BasicActivity {
    /**
     * The key for the message content bean passed in the intent extras.
     */
    public static final String EXTRA_MESSAGE = "extra_message";

    /**
     * The key for the boolean that makes back always close the screen instead of popping
     * fragments.
     */
    public static final String EXTRA_MESSAGE_MODE = "extra_message_mode";

    @BindView(R.id.title)
    TitleView mTitleView;

    private String mTopic;
    private String mModule;
    /**
     * Set only by initTitleView, when an app record is found for the topic; otherwise it stays
     * null.
     */
    private String mIconUrl;

    private boolean mIsMsgMode;

    private MessageContentBean mContentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.alritro.rmad.R.layout.activity_message_layout);

        // A missing topic or module becomes an empty string, so the equals checks in initTitleView
        // work on a non-null value.
        mTopic = getIntent().getExtras().getString("topic", "");
        mModule = getIntent().getExtras().getString("module", "");
        mContentBean = (MessageContentBean) getIntent().getExtras().get(EXTRA_MESSAGE);
        mIsMsgMode = getIntent().getBooleanExtra(EXTRA_MESSAGE_MODE, false);
        // Must run before the fragment is created, because it may set mIconUrl, which newInstance
        // reads.
        initTitleView();
        getSupportFragmentManager().beginTransaction()
                .add(com.alritro.rmad.R.id.message_container, MessageListFragment.newInstance(mTopic, mModule, mIconUrl, mContentBean))
                .commit();
    }

    /**
     * The title is chosen by module. "sysNotice" gets the system-notice string. For "default", a
     * topic of "default" gets the to-do string, and any other topic gets the matching app's name,
     * or the raw topic when no app matches. For other modules with a content bean, the "title"
     * extra is used first and the bean's title second; otherwise the title is left as it was.
     */
    private void initTitleView() {
        if (mModule.equals("sysNotice")) {
            mTitleView.setTitle(com.alritro.rmad.R.string.module_sys_notice);
        } else if (mModule.equals("default")) {
            if (mTopic.equals("default")) {
                mTitleView.setTitle(com.alritro.rmad.R.string.to_do_things);
            } else {
                // When an app is found, its logo URL is also stored for the list fragment.
                AppBean appBean = AppBeanDao.getAppBean(this, mTopic);
                if (appBean != null) {
                    mTitleView.setTitle(appBean.getAppName());
                    mIconUrl = appBean.getAppLogoFileUrl();
                } else {
                    mTitleView.setTitle(mTopic);
                }
            }
        } else if (mContentBean != null) {
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                mTitleView.setTitle(title);
            } else if (!TextUtils.isEmpty(mContentBean.getTitle())) {
                mTitleView.setTitle(mContentBean.getTitle());
            }
        }
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is sent to onBackPressed and consumed, so it follows the same pop-or-finish
        // rule as the title's back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // In message mode the back stack is never popped. Otherwise one entry is popped, and the
        // screen finishes only when there was none to pop.
        if (mIsMsgMode || !getSupportFragmentManager().popBackStackImmediate()) {
            AppManager.getAppManager().finishActivity();
        } else {
            // After a pop, the title is rebuilt for the fragment now shown.
            initTitleView();
        }
    }

}
