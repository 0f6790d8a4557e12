/*
 * Fills the binder screen's top bar with the title, member count, cover, external icon, and the
 * call, search and back buttons, and applies the branding colors. Views are bound partly before
 * and partly after super.onViewCreated, so every view-updating method null-checks its view. The
 * call button opens a popup whose items come back to the same onClick. The back button either runs
 * a customizer listener, leaves the activity, or toggles mIsExpanded and notifies leftBtnCallback.
 * Icepick keeps mIsExpanded across recreation.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.todo.detail.DefaultTodoDetailFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXTypefaceUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

/**
 * Binder Fragment - Default Page.
 */
public class DefaultBinderFragment extends BinderFragment {

    /**
     * Only the toggle branch of onBackButtonClicked uses this: it calls expand when mIsExpanded is
     * false and collapse when it is true.
     */
    public interface ChatPageFragmentLeftBtnCallback {
        void onLeftBtnClickedExpand();

        void onLeftBtnClickedCollapse();
    }

    private ImageButton backButton;
    private ImageButton callButton;
    private TextView titleView;
    private TextView membersCountView;
    private ImageView externalIcon;
    private RelativeLayout titleLayout;
    private BinderCoverContainer coverContainer;

    /**
     * May be null. When it is null and no customizer listener is set, the back button finishes the
     * activity instead of toggling.
     */
    private ChatPageFragmentLeftBtnCallback leftBtnCallback;
    /**
     * Package-private so the Icepick helper can read and write it directly; it is restored in
     * onCreate and saved in onSaveInstanceState.
     */
    @State
    boolean mIsExpanded;

    /**
     * Created lazily on the first call-button click, reused after that, and dropped in onDestroy.
     */
    private PopupWindow meetPopupWindow;

    // Set the state of the Left Button to tell if it has been the expanded state
    public void setLeftBtnState(boolean isExpanded) {
        // On a tablet inside the SDK this changes the back image; in every other case
        // syncTabCheckedState leaves the image as it is or shows the collapse image.
        mIsExpanded = isExpanded;
        syncTabCheckedState();
    }

    public void setLeftBtnClickedListener(ChatPageFragmentLeftBtnCallback cb) {
        leftBtnCallback = cb;
    }

    @Override
    public void initView() {
        super.initView();
        updateViews();
    }

    @Override
    public void updateViews() {
        super.updateViews();
        initChatFragment();
        updateBinderCover();
        // A conversation hides the count and other binders show it; when mUserBinder is null, the
        // count view keeps whatever state it had.
        if (null != mUserBinder) {
            if (mUserBinder.isConversation()) {
                if (null != membersCountView) {
                    membersCountView.setVisibility(View.GONE);
                }
            } else {
                updateMembersCount(mUserBinder.getMemberCount());
            }
        }
        if (null != externalIcon) {
            externalIcon.setVisibility(null != mUserBinder && mUserBinder.isExternal() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateCallButton(boolean show) {
        if (callButton != null) {
            callButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateMembersCount(int count) {
        if (null != membersCountView) {
            // Made visible again because an earlier updateViews for a conversation may have hidden
            // it. count is passed twice: once to pick the plural form and once as the format
            // argument.
            membersCountView.setVisibility(View.VISIBLE);
            membersCountView.setText(getResources().
                    getQuantityString(R.plurals.members, count, count));
        }
    }

    public void updateBinderCover() {
        if (null != coverContainer) {
            coverContainer.showBorder(false);
            coverContainer.showCover(mUserBinder);
        }
    }

    @Override
    public void setTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    @Override
    public void showBinderSetting(boolean show) {
        if (null != titleLayout) {
            // Passing this sends title taps to the layout_title branch of onClick, which opens the
            // settings; null makes the title inert.
            titleLayout.setOnClickListener(show ? this : null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super; a null bundle leaves mIsExpanded false.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // On a tablet or when used by the SDK, the layout is inflated through a wrapper that
        // applies R.style.MXTheme over the activity's theme, so its attributes resolve against
        // that style.
        if (AndroidUtils.isTablet(getActivity()) || isFragmentUsedBySDK()) {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            mRootView = localInflater.inflate(R.layout.fragment_binder_default,
                    container, false);
        } else {

            mRootView = inflater.inflate(R.layout.fragment_binder_default,
                    container, false);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title views are bound before super.onViewCreated attaches the presenter, whose
        // first answers (setTitle, showBinderSetting) may come at once.
        titleLayout = (RelativeLayout) view.findViewById(R.id.layout_title);

        callButton = (ImageButton) view.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);

        ImageButton btnSearch = (ImageButton) view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        // Together with setHorizontallyScrolling and setLines(1), this keeps a long title on one
        // line and truncates it with an ellipsis at the end.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);

        MXTypefaceUtils.applyBoldFont(getContext(),titleView);
        titleView.setLines(1);
        if (AndroidUtils.isTablet(getActivity())) {
            titleView.setGravity(Gravity.CENTER);
        }

        // Looked up before the presenter attaches (in super), whose binder may load at once and show its cover.
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);
        super.onViewCreated(view, savedInstanceState);

        // These views are bound only after super. If updateViews runs inside super,
        // membersCountView and externalIcon are still null, and its null checks skip them.
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        externalIcon = (ImageView) view.findViewById(R.id.iv_external);
        membersCountView = (TextView) view.findViewById(R.id.tv_members_count);

        // With nav customization, the bar, icons and title take the nav colors; otherwise the bar
        // uses the branding foreground color and the title keeps its layout color.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            view.findViewById(R.id.action_bar).setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
            backButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
            btnSearch.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            callButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            view.findViewById(R.id.action_bar).setBackgroundColor(
                    OrgBranding.getInstance().getBrandingForegroundColor());
            backButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            btnSearch.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            callButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        // Runs here because backButton is now bound; a setLeftBtnState call made before the view
        // existed could not change the image.
        syncTabCheckedState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View view) {
        // The fragment listens for the title, back, search and call views, and also for the popup
        // items, because the popup is built with this as its listener.
        int id = view.getId();
        if (R.id.btn_back == id) {
            onBackButtonClicked(view);
        } else if (R.id.layout_title == id) {
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            openBinderSettings();
        } else if (R.id.btn_search == id) {
            openBinderSearch();
        } else if (R.id.btn_call == id) {
            if (meetPopupWindow == null) {
                // This may return null, and the guard below then shows nothing.
                meetPopupWindow = AndroidUtils.getMeetPopupWindows(getActivity(), false, this);
            }
            if (meetPopupWindow != null) {
                // The window is dimmed to half alpha before the popup drops down under the call
                // button.
                AndroidUtils.backgroundAlpha(getActivity(), 0.5f);
                meetPopupWindow.showAsDropDown(view);
            }
        } else if (R.id.item_meet_now == id) {
            Log.d("binder_fragment", "sip call");
            if (meetPopupWindow != null) {
                meetPopupWindow.dismiss();
            }
            clickOnCall(view);
        } else if (R.id.item_schedule_meet == id) {
            if (meetPopupWindow != null) {
                meetPopupWindow.dismiss();
            }
            onScheduleMeetPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference so the next fragment instance builds its own popup.
        meetPopupWindow = null;
    }

    private void onBackButtonClicked(View view) {
        // Branch order matters. A customizer listener wins. Otherwise, a phone outside the SDK, or
        // no callback, leaves the activity. Otherwise the expanded state toggles. Example: a
        // tablet in the SDK with a callback and mIsExpanded false calls onLeftBtnClickedExpand,
        // shows pages_thumb_collapse and sets the flag to true.
        View.OnClickListener listener = MXUICustomizer.getOnChatExpandButtonListener();
        AndroidUtils.hideSoftKeyboard(view.getContext(), view);
        if (listener != null) {
            // The listener receives a new, unattached View, not the clicked back button.
            View v = new View(getActivity());
            listener.onClick(v);
        } else if ((AndroidUtils.isPhone(getActivity()) && !isFragmentUsedBySDK())
                || (listener == null && leftBtnCallback == null)) {
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
            // The timeline is opened only for this user agent value; the activity is finished
            // either way.
            if ("Belrazo Android".equals(userAgent)) {
                Navigator.navigateToTimeline(getContext(), null);
            }
            getActivity().finish();
        } else {
            if (mIsExpanded) {
                if (leftBtnCallback != null) {
                    leftBtnCallback.onLeftBtnClickedCollapse();
                }
                if (AndroidUtils.isTablet(getActivity())) {
                    switchToTab(R.drawable.pages_thumb_expand);
                }
                mIsExpanded = false;
            } else {
                if (leftBtnCallback != null) {
                    leftBtnCallback.onLeftBtnClickedExpand();
                }
                if (AndroidUtils.isTablet(getActivity())) {
                    switchToTab(R.drawable.pages_thumb_collapse);
                }
                mIsExpanded = true;
            }
        }
    }

    /**
     * Sets the image of the back button.
     *
     * @param drawableId R.drawable.pages_thumb_expand or R.drawable.pages_thumb_collapse
     */
    private void switchToTab(final int drawableId) {
        // Ids of 0 or below are ignored, as is a call made before backButton is bound.
        if (backButton != null && drawableId > 0) {
            backButton.setImageResource(drawableId);
        }
    }

    /**
     * Updates the back button image according to the expanded state (tablet only)
     */
    private void syncTabCheckedState() {
        if (AndroidUtils.isTablet(getActivity())) {
            // A tablet outside the SDK always shows the collapse image whatever mIsExpanded is;
            // inside the SDK the image follows the flag.
            if (!isFragmentUsedBySDK()) {
                // Just ensure it's the right state if not SDK
                switchToTab(R.drawable.pages_thumb_collapse);
            } else {
                if (mIsExpanded) {
                    switchToTab(R.drawable.pages_thumb_collapse);
                } else {
                    switchToTab(R.drawable.pages_thumb_expand);
                }
            }
        }
    }

    /**
     * Shows the display title of the binder.
     */
    private void initChatFragment() {

        if (mUserBinder != null) {
            if (titleView != null) {
                titleView.setText(BinderUtil.getDisplayTitle(mUserBinder));
            }
        }
    }

    @Override
    public void setBinderCover(String coverFilePath) {
        if (null != coverContainer) {
            coverContainer.showBorder(false);
            // The file path is wrapped in the file scheme and parsed to a Uri before the thumbnail
            // is shown.
            coverContainer.showThumbnail(Uri.parse(Scheme.FILE.wrap(coverFilePath)));
        }
    }

    @Override
    protected TodoDetailFragment getTodoDetailFragment() {
        // Each call returns a new DefaultTodoDetailFragment.
        return new DefaultTodoDetailFragment();
    }
}
