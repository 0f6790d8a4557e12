/*
 * Base screen for searching within an entity: subclasses supply the result pages, their title
 * resources and what a submitted keyword does. Once onViewCreated wires the views, submitting a
 * non-empty keyword with the IME search action switches the ViewSwitcher to its results child and
 * calls onActionSearch. Clearing the text switches back to the first child. The click helpers push
 * an embedded mentions, favorites or to-do fragment onto a back-stacked container and pass the
 * entity from setEntity as a parceled value object.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.search.global.EmbedMyTodoFragment;
import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public abstract class AbsSearchFragment<T extends EntityBase> extends MXFragment implements ClearableEditText.OnEventListener {

    protected ListView mLvTags;
    protected TabLayout mTabs;
    protected ViewPager mPager;
    protected ClearableEditText mSearchBox;
    private ViewSwitcher viewSwitcher;
    private Button cancelButton;
    /**
     * Set by subclasses through setEntity; only UserObject and BinderObject instances are turned
     * into fragment arguments.
     */
    private T entity;
    private SearchPagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvTags = (ListView) view.findViewById(R.id.main_search_result_listview);
        mTabs = (TabLayout) view.findViewById(R.id.main_search_result_tabs);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the whole host activity, not just this fragment.
                UIDevice.hideSoftKeyboard(getActivity());
                getActivity().finish();
            }
        });
        mSearchBox = (ClearableEditText) view.findViewById(R.id.msb_keyword);
        mSearchBox.setOnEventListener(this);
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Returns true, consuming the action, only for the search action with a non-empty
                // keyword. Anything else returns false so default IME handling continues, and an
                // empty box leaves the displayed child unchanged.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mSearchBox.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        // viewSwitcher is assigned later in onViewCreated, but this runs only on a
                        // later editor event, so it is set by then.
                        viewSwitcher.setDisplayedChild(1);
                        UIDevice.hideSoftKeyboard(getContext(), mSearchBox);
                        onActionSearch(keyword);
                        result = true;
                    }
                }
                return result;
            }
        });
        mPager = (ViewPager) view.findViewById(R.id.vp_pager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        mPager.setOffscreenPageLimit(2);
        // getFragments and getPageTitles are called once here. The titles array must have at least
        // as many entries as the fragment list, or getPageTitle fails with an out-of-bounds index.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getFragments(), getPageTitles());
        mPager.setAdapter(pagerAdapter);
        mTabs.setupWithViewPager(mPager);
        this.viewSwitcher = (ViewSwitcher) view.findViewById(R.id.search_result_container);
    }

    protected void setEntity(T entity) {
        this.entity = entity;
    }

    protected abstract List<Fragment> getFragments();

    protected abstract int[] getPageTitles();

    protected abstract void onActionSearch(String keyword);

    /**
     * Hides the keyboard, then adds the embedded fragment on top in stack_container with no
     * transition and a back-stack entry, so Back pops it and returns to the search view.
     * commitAllowingStateLoss lets the commit run even after state has been saved, at the cost of
     * losing it if the activity is restored.
     */
    protected void clickOnMentions() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        MentionsFragment target = (MentionsFragment) Fragment.instantiate(getContext(), EmbedMentionsFragment.class.getName(), args);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.stack_container, target, null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same steps as clickOnMentions, with the embedded favorites fragment.
     */
    protected void clickOnStarredItems() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        FavoritesFragment target = (FavoritesFragment) Fragment.instantiate(getContext(), EmbedFavoritesFragment.class.getName(), args);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.stack_container, target, null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same steps as clickOnMentions, with the embedded to-do fragment.
     */
    protected void clickOnMyTodos() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        MyTodoFragment target = (MyTodoFragment) Fragment.instantiate(getContext(), EmbedMyTodoFragment.class.getName(), args);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.stack_container, target, null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Nullable
    protected Bundle createBundleWithEntity() {
        // Returns null when the entity is unset or is neither a UserObject nor a BinderObject;
        // instanceof is false for null, so no separate null check is needed.
        Bundle bundle = null;
        if (entity instanceof UserObject) {
            bundle = new Bundle();
            UserObjectVO userObjectVO = new UserObjectVO();
            userObjectVO.setItemId(entity.getId());
            userObjectVO.setObjectId(entity.getObjectId());
            // Only the id and the object id are carried, wrapped with Parceler under the key
            // "entity".
            bundle.putParcelable("entity", Parcels.wrap(userObjectVO));
        } else if (entity instanceof BinderObject) {
            bundle = new Bundle();
            BinderObjectVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.setItemId(entity.getId());
            binderObjectVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(binderObjectVO));
        }
        return bundle;
    }

    @Override
    public void onTextCleared() {

    }

    @Override
    public void onTextChanged(String newText) {
        // Only empty text switches back to the first child; typing never shows results by itself,
        // which takes the search action.
        if (TextUtils.isEmpty(newText)) {
            viewSwitcher.setDisplayedChild(0);
        }
    }

    private class SearchPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private int[] titleResIds;

        public SearchPagerAdapter(FragmentManager fm, List<Fragment> fragments, int[] titleResIds) {
            super(fm);
            this.fragments = fragments;
            // A null list becomes empty, so getCount returns 0 instead of throwing.
            if (this.fragments == null) {
                this.fragments = new ArrayList<>();
            }
            this.titleResIds = titleResIds;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Without title resources the default PagerAdapter title, null, is used; otherwise the
            // resource at the same position is resolved.
            return titleResIds == null ? super.getPageTitle(position) : ApplicationDelegate.getString(titleResIds[position]);
        }
    }
}
