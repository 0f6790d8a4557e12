/*
 * Hosts the three document tabs (personal, public and shared) in one container and switches
 * between them from a RadioGroup. Each fragment is created the first time its tab is selected and
 * then kept, so a switch hides the current one and shows or adds the chosen one instead of
 * recreating it. The listener must be registered before the default button is checked, because
 * that check fires it and performs the first add. The activity also stores an ActionMode on behalf
 * of the fragments.
 */
package com.alritro.nest.document.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ActionMode;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.activity.fragment.PersonalDocumentFragment;
import com.alritro.nest.document.activity.fragment.PublicDocumentFragment;
import com.alritro.nest.document.activity.fragment.ShareDocumentFragment;
import com.alritro.rmad.R;

/**
 * 文档主页面
 */
public class DocumentActivity extends DocumentBaseActivity {
    /** Personal Document Fragment */
    private DocumentFragment mPersonalDocumentFragment;
    /** Public Document Fragment */
    private DocumentFragment mPublicDocumentFragment;
    /** Share Document Fragment */
    private DocumentFragment mShareDocumentFragment;
    /** The Current Show Fragment. */
    private DocumentFragment mCurrentFragment;
    /** RadioGroup */
    private RadioGroup mGroup;
    /** ActionMode. */
    private ActionMode mActionMode;
    /** Default Button */
    private RadioButton mDefaultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        mGroup = (RadioGroup) findViewById(R.id.radio_group_document);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case reuses the cached fragment when it exists, so a tab's state survives
                // switching away and back.
                switch (checkedId) {
                case R.id.radio_button_document_personal:
                    // Clear the BackStack
                    getFragmentManager().popBackStack();
                    if (mPersonalDocumentFragment == null) {
                        mPersonalDocumentFragment = new PersonalDocumentFragment();
                    }
                    commitFragment(mCurrentFragment, mPersonalDocumentFragment, null);
                    break;
                case R.id.radio_button_document_public:
                    // Clear the BackStack
                    getFragmentManager().popBackStack();
                    if (mPublicDocumentFragment == null) {
                        mPublicDocumentFragment = new PublicDocumentFragment();
                    }
                    commitFragment(mCurrentFragment, mPublicDocumentFragment, null);
                    break;
                case R.id.radio_button_document_share:
                    // Clear the BackStack
                    getFragmentManager().popBackStack();
                    if (mShareDocumentFragment == null) {
                        mShareDocumentFragment = new ShareDocumentFragment();
                    }
                    commitFragment(mCurrentFragment, mShareDocumentFragment, null);
                    break;
                }
            }

        });
        // Checking the personal tab triggers the listener above. There is no current fragment yet,
        // so commitFragment only adds it.
        mDefaultButton = (RadioButton) findViewById(R.id.radio_button_document_personal);
        mDefaultButton.setChecked(true);

    }



    /**
     * commit fragment
     * 
     * @param fragmentFrom
     * @param fragmentTo
     * @param bundle
     */
    private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo, Bundle bundle) {
        // The current fragment is updated before the transaction so that the next switch hides
        // this one. fragmentTo must be a DocumentFragment for the cast. It is also stored in the
        // inherited fragment field.
        mCurrentFragment = (DocumentFragment) fragmentTo;
        fragment = mCurrentFragment;
        if (bundle != null) {
            fragmentTo.setArguments(bundle);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragmentFrom == null) {
            // First display: there is nothing to hide, so the target is only added.
            ft.add(R.id.fragment_document, fragmentTo).commit();
        } else {
            // A fragment that is already added is shown again rather than added a second time,
            // which the fragment manager does not allow.
            if (fragmentTo.isAdded()) {
                ft.hide(fragmentFrom).show(fragmentTo).commit();
            } else {
                ft.hide(fragmentFrom).add(R.id.fragment_document, fragmentTo).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        

        super.onBackPressed();
    }

    /**
     * 实现保存当前actionMode
     * @param mode {@link ActionMode}
     */
    public void setActionMode(ActionMode mode) {
        // Keeps the mode so fragments can retrieve it through getActionMode; it is null until set.
        mActionMode = mode;
    }
    
    public ActionMode getActionMode() {
        return mActionMode;
    }
    
    /**
     * 返回键监听
     */
    public interface IBackPressedListener {
        boolean onBack();
    }
}
