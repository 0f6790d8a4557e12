/*
 * Shows a searchable list of the user's binders and sends the chosen one to the next chooser step.
 * onCreate builds a BindersAdapter subclass that renders rows and pins the source binder, then
 * creates the presenter. onViewCreated wires search filtering and scroll state and attaches the
 * view to the presenter; onActivityCreated asks the presenter to load binders, which arrive
 * through updateBinders. Choosing a writable binder copies the fragment's arguments, adds the
 * binder as a UserBinderVO, and pushes a folder, page or file chooser according to argument flags.
 * The presenter also creates binders from the create_binder_dlg dialog, after which the new binder
 * is selected and the list reloaded.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

/**
 * The main fragment in select binder UI
 */
public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter> implements
        View.OnClickListener, View.OnFocusChangeListener, SimpleBarConfigurationFactory,
        SelectBinderView
{
    public final static String TAG = "select_binder_fragment";

    public static final String ARG_SHOW_CREATE_BINDER = "show_create_binder";

    /**
     * Argument flags that decide which chooser onBoardSelected pushes next and whether the source
     * binder stays in the list.
     */
    public static final String ARG_SHOW_FILES = "show_files";
    public static final String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public static final String ARG_SHOW_PAGES = "show_pages";
    public static final String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    private ClearableEditText searchEditText;
    /**
     * Id of the binder the chooser was opened from, read from the sourceBoardId argument; the
     * adapter pins it to the top of the sort, and updateBinders may remove it.
     */
    private String sourceBinderId = null;
    protected SelectBinderPresenter mPresenter;
    /**
     * Binder passed in under the UserBinderVO argument; it is used only to prefill the title in
     * the create-binder dialog.
     */
    private UserBinder currentBinder = null;
    protected LinearLayout customContainer;
    protected BindersAdapter mTopicListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sourceBinderId = getSourceBoardId();
        currentBinder = loadCurrentBinder();

        mTopicListAdapter = new BindersAdapter(getActivity())
        {
            @Override
            protected void bindView(View view, Context context, int position)
            {
                UserBinder binder = super.getItem(position);
                if (binder != null)
                {
                    ViewHolder holder = (ViewHolder) view.getTag();

                    // A missing title is shown as empty text, so a recycled row does not keep its
                    // previous title.
                    String text = BinderUtil.getDisplayTitle(binder);
                    if (TextUtils.isEmpty(text))
                    {
                        text = "";
                    }
                    holder.text.setText(text);
                    // Binders the user cannot write to are drawn in a muted color, in line with
                    // the accessory and selection rules.
                    holder.text.setTextColor(ApplicationDelegate.getColor(canWrite(binder) ?
                            android.R.color.black : R.color.mxCommon5));

                    // only show binder cover
                    holder.cover.showCover(binder);

                    holder.accessory.setVisibility(isCellAccessoryVisible(binder) ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int viewType)
            {
                // Each new row gets a ViewHolder as its tag, which bindView relies on, and is
                // registered with ImageRecycler so onDestroy can release its images.
                View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
                ViewHolder holder = new ViewHolder();
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.text = (TextView) view.findViewById(R.id.title);
                holder.accessory = (ImageView) view.findViewById(R.id.accessory);
                view.setTag(holder);
                ImageRecycler.addAdapterView(this, view);
                return view;
            }
        };

        mTopicListAdapter.setCurrentBinderId(sourceBinderId);

        super.setListAdapter(mTopicListAdapter);

        mPresenter = new SelectBinderPresenterImpl();
        // The presenter is created here with no data, before any view exists; onViewCreated
        // attaches this fragment later.
        mPresenter.initialize(null);
    }

    /**
     * Return true in case of this binder can be selected and perform actions on it
     */
    protected boolean isCellAccessoryVisible(UserBinder binder)
    {
        return canWrite(binder);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Row views registered in newView are recycled before the adapter reference is dropped.
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    protected boolean canWrite(UserBinder binder)
    {
        if (binder != null)
        {
            // Write access means an access type of 200 or more; a null binder is treated as not
            // writable.
            return binder.getAccessType() >= 200;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener()
        {
            @Override
            public void onTextCleared()
            {
            }

            @Override
            public void onTextChanged(String text)
            {
                // Each text change sets the adapter's filter string and runs the filter again;
                // clearing the text also hides the keyboard.
                if (mTopicListAdapter != null)
                {
                    mTopicListAdapter.setFilterString(text);
                    mTopicListAdapter.filter();
                    if (TextUtils.isEmpty(text))
                    {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }
        });
        searchEditText.setOnFocusChangeListener(this);

        customContainer = (LinearLayout) view.findViewById(R.id.custom);

        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener()
        {

            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Leaving the idle state only sets the adapter's scrolling flag; returning to idle
                // clears the flag and redraws the rows.
                this.scrollState = scrollState;
                if (mTopicListAdapter != null)
                {
                    if (this.scrollState == SCROLL_STATE_IDLE)
                    {
                        mTopicListAdapter.setScrolling(false);
                        mTopicListAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        mTopicListAdapter.setScrolling(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
            }
        });

        // Called last, so the presenter receives a view whose search field and list listeners are
        // already in place.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after the view exists and has been attached to the presenter.
        reloadData();
    }

    protected boolean isFilterCurrentBinder()
    {
        return true;
    }

    protected void reloadData()
    {
        if (mPresenter != null)
        {
            mPresenter.loadBinders();
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        if (position <= getListAdapter().getCount())
        {
            AndroidUtils.hideSoftKeyboard(getActivity(), getView());
            UserBinder binder = (UserBinder) getListAdapter().getItem(position);
            if (binder != null)
            {
                onBoardSelected(binder);
            }
        }
    }

    protected void onBoardSelected(UserBinder binder)
    {
        // A binder that fails the accessory check, which defaults to write access, is ignored
        // apart from a warning.
        if (!isCellAccessoryVisible(binder))
        {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }
        // The arguments are copied so the next fragment inherits the original flags, and any
        // incoming UserBinderVO is replaced by the chosen binder.
        Bundle args = new Bundle();
        Bundle argument = super.getArguments();
        if (argument != null)
        {
            args.putAll(argument);
        }
        args.remove("UserBinderVO");
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // At most one chooser is pushed, in this priority: folders, then pages, then files; if no
        // flag holds, nothing is pushed. With no arguments at all, shouldShowFiles returns true
        // and the other two return false, so the file chooser opens.
        if (shouldOnlyShowFolders())
        {
            SelectFolderFragment fragment = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), fragment, args, true, SelectFolderFragment.TAG);
        }
        else if (shouldShowPages())
        {
            // The page and file choosers also receive the binder id under binder_id.
            args.putString("binder_id", binder.getBinderId());
            SelectPageFragment fragment = new SelectPageFragment();
            UIDevice.pushFragment(getActivity(), fragment, args, true);
        }
        else if (shouldShowFiles())
        {
            args.putString("binder_id", binder.getBinderId());
            SelectFilesFragment fragment = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), fragment, args, true);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_right_text)
        {
            closeAdaptiveUI();
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog)
    {
        View view = null;
        String tag = dialog.getTag();
        // Only the create-binder dialog gets a custom view. When a current binder was passed in,
        // its name is formatted into the copy title and the whole title is selected, so typing
        // replaces it.
        if ("create_binder_dlg".equals(tag))
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etBinderName = (EditText) view.findViewById(R.id.editText);
            if (currentBinder != null)
            {
                String copy_title = getString(R.string._s_Copy, currentBinder.getName());
                etBinderName.setText(copy_title);
                etBinderName.setSelection(0, copy_title.length());
            }
        }
        return view;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog)
    {
        String tag = dialog.getTag();
        if ("create_binder_dlg".equals(tag))
        {
            // The name is read back from the dialog; an empty name skips creation, but the
            // keyboard is hidden in either case.
            EditText etBinderName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String binderName = etBinderName.getText().toString();
            if (!TextUtils.isEmpty(binderName) && mPresenter != null)
            {
                mPresenter.createBinder(binderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etBinderName);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView)
    {
        return new SimpleBarConfiguration()
        {
            @Override
            public void configure(ActionBarView actionbar)
            {
                actionbar.setTitle(R.string.Select);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
        }
    }

    private String getSourceBoardId()
    {
        return getArguments() == null ? null : getArguments().getString("sourceBoardId");
    }

    protected boolean hasCurrentBinder()
    {
        // When the feature flag is off, the current binder is always hidden; otherwise the
        // ARG_SHOW_CURRENT_BINDER argument decides, defaulting to true.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select))
        {
            return false;
        }

        if (super.getArguments() != null)
        {
            return super.getArguments().getBoolean(ARG_SHOW_CURRENT_BINDER, true);
        }
        return true;
    }

    private boolean shouldShowFiles()
    {
        // Without arguments files are shown; with arguments, files are shown only when
        // ARG_SHOW_FILES is set.
        return super.getArguments() == null ? true : super.getArguments().getBoolean(ARG_SHOW_FILES, false);
    }

    private boolean shouldShowPages()
    {
        return super.getArguments() != null ? super.getArguments().getBoolean(ARG_SHOW_PAGES, false) : false;
    }


    @Override
    public void updateBinders(Collection<UserBinder> binders)
    {
        // The adapter is cleared first, so each call replaces the whole list. When the current
        // binder is to be hidden, the first entry whose id equals sourceBinderId is removed from
        // the passed collection itself through its iterator, which requires a collection that
        // supports removal. The remaining binders are then sorted, with the source binder pinned
        // first if it is still present.
        mTopicListAdapter.clear();
        if (!hasCurrentBinder() && binders != null)
        {
            Iterator<UserBinder> iter = binders.iterator();
            while (iter.hasNext())
            {
                UserBinder binder = iter.next();
                if (!TextUtils.isEmpty(sourceBinderId) && TextUtils.equals(binder.getBinderId(),
                        sourceBinderId))
                {
                    iter.remove();
                    break;
                }

            }
        }
        if (binders != null)
        {
            mTopicListAdapter.addAll(binders);
        }

        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder)
    {
        // The new binder goes through the same selection path, and the list is then reloaded so
        // that it appears.
        onBoardSelected(binder);
        reloadData();
    }

    @Override
    public void onNewBinderCreateFailed(int errorCode, String errorMsg)
    {

    }

    private void closeAdaptiveUI()
    {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean shouldOnlyShowFolders()
    {
        return super.getArguments() == null ? false : super.getArguments().getBoolean(ARG_ONLY_SHOW_FOLDERS);
    }

    private UserBinder loadCurrentBinder()
    {
        // Returns null when there are no arguments or no UserBinderVO among them.
        UserBinder binder = null;
        if (getArguments() != null)
        {
            UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null)
            {
                binder = vo.toUserBinder();
            }
        }
        return binder;
    }
}
