/*
 * Drives a search screen with a text box, a saved-keyword history list and a tabbed pager of
 * result fragments. The history is kept as one string joined by a separator character, read and
 * written through SPSearchUtil. onCreate, initSearchHistory and the row-delete callback split that
 * string and show at most its first ten entries through the shared hisList and its adapter. A
 * search starts from the keyboard action, a history tap, or a keyword passed in the intent and
 * replayed in onResume. Each path hides the keyboard, swaps the history panel for the results
 * panel, saves the keyword to the front of the history and calls onChanged on the fragment in the
 * pager's current page; the intent's index decides which fragments exist and in what order.
 */
package com.alritro.nest.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.widget.NSMeapPagerSlidingTabStrip;
import com.alritro.nest.search.activity.adapter.SearchKeywordAdapter;
import com.alritro.nest.search.activity.adapter.SearchPageAdapter;
import com.alritro.nest.search.activity.fragment.SearchAppFragment;
import com.alritro.nest.search.activity.fragment.SearchBaseFragment;
import com.alritro.nest.search.activity.fragment.SearchContactFragment;
import com.alritro.nest.search.activity.fragment.SearchDocumentFragment;
import com.alritro.nest.search.activity.fragment.SearchNoticeFragment;
import com.alritro.nest.search.utils.SPSearchUtil;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索首页
 */
public class SearchTabActivity extends SearchBaseActivity implements
        View.OnClickListener {

    private ViewPager mPager;
    private NSMeapPagerSlidingTabStrip pagerTab;
    private LinearLayout mPagerSlidingLL;
    /**
     * Result fragments in page order, filled once in onCreate and handed to the pager adapter, so
     * every index into it comes from mPager.getCurrentItem() or a page position.
     */
    private List<SearchBaseFragment> fragments = new ArrayList<SearchBaseFragment>();
    /**
     * Last searched keyword. It starts empty, then takes the intent's keyword, which may be null;
     * the checks on it use TextUtils.isEmpty, which accepts null.
     */
    private String mKeyword = "";
    private int index;
    private EditText editText;// 输入框
    private KeywordChangedListener keywordChangedListener;
    private LinearLayout layout_search_history;
    private LinearLayout layout_search_result;
    private ListView mListView;
    private SearchKeywordAdapter mAdapter;
    private Context context;
    /**
     * Backing list for mAdapter. It is only cleared and refilled in place, never reassigned, and
     * changes are followed by notifyDataSetChanged so the list view redraws.
     */
    private List<String> hisList = new ArrayList<String>();
    private Button button_delete_search;

    /**
     * Created during construction on the main thread, so the runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Separator between stored keywords. String.split treats it as a regular expression, but this
     * character has no special meaning there, so it splits literally.
     */
    private static String splitString = "®";// 分隔的字符串

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_tab);

        context = this;

        // Requires extras to be present. "index" picks the first tab and must be one of the four
        // indicator string ids or 0. Any other value leaves types null and adds no fragments.
        index = getIntent().getExtras().getInt("index");

        mKeyword = getIntent().getExtras().getString("keyword");

		String search_history = SPSearchUtil.getInstance(context).getSearchWords();
		NSMeapLogger.i("search_history :: " + search_history);
		// An empty stored string means no history and leaves hisList empty.
		if(!search_history.equals("")) {
			String[] hisArrays = search_history.split(splitString);
        	hisList.addAll(Arrays.asList(hisArrays));
        	// Only the first ten entries are shown; saveSearchKeyword puts each new keyword in
        	// front. With twelve stored entries, entries 0 to 9 are kept. The stored string itself
        	// is not shortened.
        	if(hisArrays.length > 10) {
        		String[] newArrays = new String[10];
        		System.arraycopy(hisArrays, 0, newArrays, 0, 10);
        		hisList.clear();
        		hisList.addAll(Arrays.asList(newArrays));
        	}
		}

        editText = (EditText) findViewById(R.id.edittext_search);
        editText.setHint(R.string.hint_search_all);
        editText.requestFocus();
        // A one-shot timer opens the soft keyboard for the focused text box after 998 ms.
        // Cancelling inside the task ends the timer's thread after its single run.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        };
        timer.schedule(timerTask,998);

        editText.setOnClickListener(this);
        editText.setOnEditorActionListener(editTextEditorActionListener);
        editText.addTextChangedListener(watcher);

        button_delete_search = (Button) findViewById(R.id.button_delete_search);
        button_delete_search.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.search_history);

        // Per-row delete callback. The row's keyword is read from the tag stored under R.id.menu,
        // and the button is disabled so a second tap does nothing. The keyword is then removed
        // from storage and the list is rebuilt from the stored string.
        mAdapter = new SearchKeywordAdapter(this, hisList, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = (String) v.getTag(R.id.menu);
                v.setEnabled(false);

                delSearchKeyword(getActivity(), key);

                String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        		NSMeapLogger.i("search_history :: " + search_history);
                hisList.clear();
        		// delSearchKeyword leaves no trailing separator, so a lone separator and an empty
        		// string both mean no history. In either case hisList stays empty and the adapter
        		// is still told to redraw.
        		if(!search_history.equals("") && !(search_history.trim()).equals(splitString)) {
            		String[] hisArrays = search_history.split(splitString);
                	hisList.addAll(Arrays.asList(hisArrays));
                	if(hisArrays.length > 10) {
                		String[] newArrays = new String[10];
                		System.arraycopy(hisArrays, 0, newArrays, 0, 10);
                		hisList.clear();
                		hisList.addAll(Arrays.asList(newArrays));
                	}
                	mAdapter.notifyDataSetChanged();
        		}else {
        			mAdapter.notifyDataSetChanged();
        		}
            }
        });

        mListView.setAdapter(mAdapter);
        // The activity itself receives item clicks; onItemClick ignores the footer row.
        mListView.setOnItemClickListener(this);
        View footerView = LayoutInflater.from(context).inflate(
                R.layout.activity_search_history_foot, null);
        View button = footerView.findViewById(R.id.button_clear_search_history);
        button.setOnClickListener(this);
        // The footer holding the clear-all button sits after the history rows, at position
        // hisList.size().
        mListView.addFooterView(footerView);

        View action = findViewById(R.id.button_search_cancel);

        action.setOnClickListener(this);

        layout_search_history = (LinearLayout) findViewById(R.id.layout_search_history);
        layout_search_result = (LinearLayout) findViewById(R.id.layout_search_result);

        mPager = (ViewPager) findViewById(R.id.viewpager);

        pagerTab = (NSMeapPagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);

        mPagerSlidingLL = (LinearLayout) findViewById(R.id.pager_sliding_ll);

        pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The size guard covers the empty fragment list left by an unknown index.
                if (fragments != null && position < fragments.size()) {
                    SearchBaseFragment fragment = fragments.get(position);
                    // Switching tabs re-runs the current keyword on the newly shown fragment. With
                    // no keyword, a toast asks for one instead. The fragment's onResume is called
                    // directly either way.
                    if(!TextUtils.isEmpty(mKeyword)) {
                    	fragment.onChanged(context, mKeyword);
                    }else {
                    	NSMeapToast.showToast(context, R.string.toast_search_all);
                    }
                    fragments.get(position).onResume();
                }
            }
        });

        fragments.clear();

        // types and fragments are built in the same order, so the tab label at position i names
        // fragment i. Index 0 gives the same layout as the contact case.
        int[] types = null;
        switch (index) {
            case R.string.text_indicator_contact:

                types = new int[]{R.string.text_indicator_contact, R.string.text_indicator_notice, R.string.text_indicator_app};

                fragments.add(SearchContactFragment.newInstance(getString(R.string.text_indicator_contact)));

                fragments.add(SearchNoticeFragment.newInstance(getString(R.string.text_indicator_notice)));

                fragments.add(SearchAppFragment.newInstance(getString(R.string.text_indicator_app)));

                break;
            case R.string.text_indicator_notice:

                types = new int[]{R.string.text_indicator_notice, R.string.text_indicator_contact, R.string.text_indicator_app};

                fragments.add(SearchNoticeFragment.newInstance(getString(R.string.text_indicator_notice)));

                fragments.add(SearchContactFragment.newInstance(getString(R.string.text_indicator_contact)));

                fragments.add(SearchAppFragment.newInstance(getString(R.string.text_indicator_app)));

                break;
            case R.string.text_indicator_app:

                types = new int[]{R.string.text_indicator_app, R.string.text_indicator_contact, R.string.text_indicator_notice};

                fragments.add(SearchAppFragment.newInstance(getString(R.string.text_indicator_app)));

                fragments.add(SearchContactFragment.newInstance(getString(R.string.text_indicator_contact)));

                fragments.add(SearchNoticeFragment.newInstance(getString(R.string.text_indicator_notice)));

                break;
            case R.string.text_indicator_document:

                types = new int[]{R.string.text_indicator_document};

                fragments.add(SearchDocumentFragment.newInstance(getString(R.string.text_indicator_document)));

                break;
            case 0:

                types = new int[]{R.string.text_indicator_contact, R.string.text_indicator_notice, R.string.text_indicator_app};

                fragments.add(SearchContactFragment.newInstance(getString(R.string.text_indicator_contact)));

                fragments.add(SearchNoticeFragment.newInstance(getString(R.string.text_indicator_notice)));

                fragments.add(SearchAppFragment.newInstance(getString(R.string.text_indicator_app)));
                break;
        }

        initViewPager(types);

    }

    @Override
    public void onStart() {
        super.onStart();



    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the work until after onResume returns. When a keyword came in the intent,
        // it is put in the box with the cursor at its end, the keyboard is hidden, the results
        // panel replaces the history and the keyword is saved.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mKeyword)) {
                	editText.setText(mKeyword);
        			editText.setSelection(mKeyword.length());

                    InputMethodManager imm = (InputMethodManager) editText
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    layout_search_history.setVisibility(View.GONE);
                    layout_search_result.setVisibility(View.VISIBLE);
                    
                    saveSearchKeyword(context, mKeyword);
                    
                    // The fragment search waits another 1000 ms and uses whichever page is current
                    // when the delay ends.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragments.get(mPager.getCurrentItem()).onChanged(context, mKeyword);
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The footer row has position hisList.size(), for example 3 with three entries. Clicks on
    	// it return here and never reach getItem.
    	if (position >= hisList.size()) {
    		return;
    	}
    	layout_search_history.setVisibility(View.GONE);
    	layout_search_result.setVisibility(View.VISIBLE);
    	String keyword = mAdapter.getItem(position);
    	// The tapped keyword becomes the current one, so later tab switches search it too.
    	mKeyword = keyword;
    	NSMeapLogger.i("keyword :: " + keyword);
    	editText.setText(keyword);
		editText.setSelection(keyword.length());
    	
    	// An empty history entry shows a prompt for the starting tab instead of searching. For
    	// indexes other than the three listed, resId stays 0.
    	if(keyword.equals("")) {
    		int resId = 0;
	    	if(index == R.string.text_indicator_contact) {
	    		resId = R.string.toast_search_all_contact;
	    	}else if(index == R.string.text_indicator_notice) {
	    		resId = R.string.toast_search_all_notice;
	    	}else if(index == R.string.text_indicator_app) {
	    		resId = R.string.toast_search_all_app;
	    	}
    		NSMeapToast.showToast(context, resId);
    	}else {
    		InputMethodManager imm = (InputMethodManager) editText
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            
            layout_search_history.setVisibility(View.GONE);
            layout_search_result.setVisibility(View.VISIBLE);

            // Saving moves the keyword to the front of the stored history before the current
            // page's fragment searches it.
            saveSearchKeyword(context, keyword);
            
            fragments.get(mPager.getCurrentItem()).onChanged(context, keyword);
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edittext_search:
            	// Tapping the box reloads the history from storage and swaps back to the history
            	// panel.
            	initSearchHistory();
            	layout_search_history.setVisibility(View.VISIBLE);
            	layout_search_result.setVisibility(View.GONE);
                break;
            case R.id.button_clear_search_history:
            	// Clears both the stored history and the visible list; the footer with this button
            	// stays.
            	SPSearchUtil.getInstance(context).setSearchWords("");
            	
            	hisList.clear();
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.button_search_cancel:
                finish();
                break;
            case R.id.button_delete_search:
                // Clearing the text also triggers the watcher, which hides this button as well.
                editText.setText("");
                button_delete_search.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 保存搜索关键词
     *
     * @param context
     * @param keyword
     */
    public static void saveSearchKeyword(Context context, String keyword) {

    	// Rebuilds the history with the keyword first. For stored "b®a®" and keyword "c", split
    	// gives ["b","a"] because the trailing empty part is dropped. The loop prepends each entry
    	// to give "a®b®", and the result is "c®a®b®". A stored copy of the keyword is skipped, so
    	// it appears once; the other entries come out in reverse order, and every entry ends with
    	// the separator.
    	String search_history = SPSearchUtil.getInstance(context).getSearchWords();
    	
    	String newKeyword = "";
    	if(!search_history.equals("")) {
    		String[] hisArrays = search_history.split(splitString);
    		for(String key : hisArrays) {
    			if(!key.equals(keyword)) {
    				newKeyword = key+splitString+newKeyword;
    			}
    		}
    	}
    	newKeyword = keyword+splitString+newKeyword;
    	
    	SPSearchUtil.getInstance(context).setSearchWords(newKeyword);
    }

	/**
     * 删除搜索关键词
     *
     * @param context
     * @param keyword
     */
    public static void delSearchKeyword(Context context, String keyword) {
    	
    	// Rewrites the history without the keyword, joining the remaining entries with the
    	// separator and no trailing one. For example, "c®a®b®" minus "a" gives "c®b". Every copy
    	// of the keyword is removed, and removing the only entry stores an empty string.
    	String search_history = SPSearchUtil.getInstance(context).getSearchWords();
    	
    	String newKeyword = "";
    	if(!search_history.equals("")) {
    		String[] hisArrays = search_history.split(splitString);
    		for(String key : hisArrays) {
    			if(!key.equals(keyword)) {
    				if(!newKeyword.equals("")){
                        newKeyword = newKeyword + splitString + key;
                    }else {
                        newKeyword = key;
                    }
    			}
    		}
    	}
    	
    	SPSearchUtil.getInstance(context).setSearchWords(newKeyword);
	}

    /**
     * 设置监听
     *
     * @param keywordChangedListener
     */
    public void setKeywordChangedListener(KeywordChangedListener keywordChangedListener) {
        // Stores the callback as given; the getter returns it unchanged, including null.
        this.keywordChangedListener = keywordChangedListener;
    }

    /**
     * 获取监听
     *
     * @return KeywordChangedListener
     */
    public KeywordChangedListener getKeywordChangedListener() {
        return keywordChangedListener;
    }

    /**
     * 回调
     */
    public interface KeywordChangedListener {
        String onChanged();
    }

    private CountListener countListener;

    public CountListener getCountListener() {
        return countListener;
    }

    public interface CountListener {
        void count(int count);
    }

    private void initViewPager(int[] types) {
        // Each type id becomes a label view inflated into mPagerSlidingLL at slot i, matching
        // fragments.get(i). Null or empty types add no labels, and the adapter then gets the
        // fragment list as it stands.
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                int type = types[i];
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_search_navigate, null);
                TextView textView = (TextView) linearLayout.findViewById(R.id.item_search_navigate);
                textView.setText(type);
                mPagerSlidingLL.addView(linearLayout, i);
            }
        }
        mPager.setAdapter(new SearchPageAdapter(getSupportFragmentManager(), fragments));

        // The tab strip is bound after the adapter is set, so it is handed a pager whose pages
        // already exist.
        pagerTab.setViewPager(mPager);

    }

    private final TextView.OnEditorActionListener editTextEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // IME_NULL is the action reported for the Enter key, so both Enter and the keyboard's
            // search key start a search. The text is trimmed, so blank input counts as empty.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            	
            	NSMeapLogger.i("search");
            	
            	String keyword = editText.getText().toString().trim();
            	
            	// Empty input gets a prompt for the starting tab instead of a search.
            	if(keyword.equals("")) {
		    		int resId = 0;
			    	if(index == R.string.text_indicator_contact) {
			    		resId = R.string.toast_search_all_contact;
			    	}else if(index == R.string.text_indicator_notice) {
			    		resId = R.string.toast_search_all_notice;
			    	}else if(index == R.string.text_indicator_app) {
			    		resId = R.string.toast_search_all_app;
			    	}else if(index == R.string.text_indicator_document) {
			    		resId = R.string.toast_search_all_document;
			    	}
		    		NSMeapToast.showToast(context, resId);
		    	}else {
		    		mKeyword = keyword;
		    		
		    		InputMethodManager imm = (InputMethodManager) editText
		                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            
		            layout_search_history.setVisibility(View.GONE);
		            layout_search_result.setVisibility(View.VISIBLE);
		            saveSearchKeyword(context, keyword);
		            
		            // Only the fragment on the current page searches now; the others receive
		            // mKeyword through onPageSelected when their tab is chosen.
		            fragments.get(mPager.getCurrentItem()).onChanged(context, keyword);
		    	}
            }
            // Returning true consumes every editor action, including ones that do not search.
            return true;
        }
    };
    
    private TextWatcher watcher = new TextWatcher() {
    	
    	// editStart is never changed, so the check below only asks whether the trimmed text is
    	// non-empty. For example, "  " gives 0 and hides the button.
    	private int editStart = 0;
        private int editEnd;

        public void beforeTextChanged(CharSequence s,
                int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // 有内容时显示清除按钮
            editEnd = editText.getText().toString().trim().length();  
            // The watcher detaches itself while it updates the button and reattaches afterwards.
            editText.removeTextChangedListener(watcher);  
            
            if((editEnd - editStart) > 0) {
            	button_delete_search.setVisibility(View.VISIBLE);
            }else {
            	button_delete_search.setVisibility(View.GONE);
            }
            
    		editText.addTextChangedListener(watcher);  
        }  
    };
    
    /**
     * 初始化历史记录
     */
    private void initSearchHistory(){
    	// Same load as in onCreate: at most the first ten stored entries, refreshed into the
    	// shared list.
    	hisList.clear();
    	
    	String search_history = SPSearchUtil.getInstance(context).getSearchWords();
		if(!search_history.equals("")) {
			String[] hisArrays = search_history.split(splitString);
        	hisList.addAll(Arrays.asList(hisArrays));
        	if(hisArrays.length > 10) {
        		String[] newArrays = new String[10];
        		System.arraycopy(hisArrays, 0, newArrays, 0, 10);
        		hisList.clear();
        		hisList.addAll(Arrays.asList(newArrays));
        	}
        	mAdapter.notifyDataSetChanged();
		}
    }
}
