/*
 * Runs the search entry screen: a text box, a list of recent keywords, and indicator buttons that
 * open the tabbed results screen. Recent keywords live in SPSearchUtil as one string joined by the
 * "®" separator. saveSearchKeyword moves a keyword to the front and delSearchKeyword removes it;
 * both rewrite that string. The list field hisList is then rebuilt from it, capped at ten entries,
 * and the adapter is notified. Entering text, pressing search or tapping a history row saves the
 * keyword and starts SearchTabActivity with the current index and keyword.
 */
package com.alritro.nest.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.search.activity.adapter.SearchKeywordAdapter;
import com.alritro.nest.search.utils.SPSearchUtil;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * To achieve the search dialog
 *
 */
public class SearchActivity extends SearchBaseActivity implements View.OnClickListener {
	
	private Context context;
	private LinearLayout layout_search_history;
	private LinearLayout layout_search_result;
	/**
	 * A string resource id naming the active search category, compared against the indicator ids
	 * below and forwarded as the "index" extra.
	 */
	private int index = 0;
	/**
	 * Joins and splits the stored history; String.split takes it as a regex, and it has no special
	 * meaning there.
	 */
	private static String splitString = "®";
	
	private Button button_delete_search;
	private EditText editText;
	
	/**
	 * The last keyword searched, passed along when an indicator button opens a category.
	 */
	private String mKeyword = "";
	
	private SearchKeywordAdapter mAdapter;// 搜索历史记录
	private ListView mListView;
	/**
	 * The list the adapter shows; it is cleared and refilled in place so the adapter keeps the
	 * same reference.
	 */
	private List<String> hisList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		context = this;
		
		// getExtras() is dereferenced directly, so this screen must be started with extras; a
		// missing "index" reads as 0.
		index = getIntent().getExtras().getInt("index");
		
		String search_history = SPSearchUtil.getInstance(context).getSearchWords();
		NSMeapLogger.i("search_history :: " + search_history);
		if (!(search_history.equals(""))) {
			String[] hisArrays = search_history.split(splitString);
			hisList.addAll(Arrays.asList(hisArrays));
			
			// Only the ten most recent keywords are shown; saving puts the newest first, so the
			// cap drops the oldest.
			if (hisArrays.length > 10) {
				String[] newArrays = new String[10];
				System.arraycopy(hisArrays, 0, newArrays, 0, 10);
				hisList.clear();
				hisList.addAll(Arrays.asList(newArrays));
			}
		}
		
		editText = (EditText) findViewById(R.id.edittext_search);
		editText.setHint(R.string.hint_search_all);
		editText.requestFocus();
		
		// Shows the soft keyboard after a delay on the timer thread, then cancels the timer so the
		// task runs once.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		};
		// The delay is in milliseconds, about one second.
		long long1 = 998;
		timer.schedule(timerTask, long1);
		editText.setOnClickListener(this);
		editText.setOnEditorActionListener(editTextEditorActionListener);
		editText.addTextChangedListener(watcher);
		button_delete_search = (Button) findViewById(R.id.button_delete_search);
		button_delete_search.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.search_history);
		mAdapter = new SearchKeywordAdapter(SearchActivity.this, hisList,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each delete button carries its keyword as a tag under R.id.menu; the
						// view is disabled before the history reloads.
						String key = (String) v.getTag(R.id.menu);
						v.setEnabled(false);
						delSearchKeyword(getActivity(), key);
						
						String search_history = SPSearchUtil.getInstance(context)
								.getSearchWords();
						NSMeapLogger.i("search_history :: " + search_history);
						hisList.clear();
						// A history holding only a lone separator is also treated as empty.
						if (search_history.equals("")
								|| search_history.trim().equals(splitString)) {
							mAdapter.notifyDataSetChanged();
						} else {
							String[] hisArrays = search_history.split(splitString);
							hisList.addAll(Arrays.asList(hisArrays));
							
							if (hisArrays.length > 10) {
								String[] newArrays = new String[10];
								System.arraycopy(hisArrays, 0, newArrays, 0, 10);
								hisList.clear();
								hisList.addAll(Arrays.asList(newArrays));
							}
							mAdapter.notifyDataSetChanged();
						}
						
					}
				});
		mListView.setAdapter(mAdapter);
		// The activity handles row clicks itself through onItemClick.
		mListView.setOnItemClickListener(this);
		
		View footer = LayoutInflater.from(context).inflate(
				R.layout.activity_search_history_foot, null);
		footer.findViewById(R.id.button_clear_search_history).setOnClickListener(this);
		// The footer row sits at position hisList.size(), which onItemClick skips.
		mListView.addFooterView(footer);
		
		findViewById(R.id.button_search_cancel).setOnClickListener(this);
		
		layout_search_history = (LinearLayout) findViewById(R.id.layout_search_history);
		layout_search_result = (LinearLayout) findViewById(R.id.layout_search_result);
		
		findViewById(R.id.text_indicator_contact).setOnClickListener(this);
		findViewById(R.id.text_indicator_notice).setOnClickListener(this);
		findViewById(R.id.text_indicator_app).setOnClickListener(this);
		findViewById(R.id.text_indicator_document).setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores the footer and any position past the history entries.
		if (position >= hisList.size()) {
			return;
		}
		layout_search_history.setVisibility(View.GONE);
		layout_search_result.setVisibility(View.VISIBLE);
		
		String keyword = mAdapter.getItem(position);
		mKeyword = keyword;
		
		NSMeapLogger.i("keyword :: " + keyword);
		
		editText.setText(keyword);
		editText.setSelection(keyword.length());
		
		// For an empty keyword a category-specific toast is shown; for categories not listed
		// toastId stays 0.
		if (keyword.equals("")) {
			int toastId = 0;
			if (index == R.string.text_indicator_contact) {
				toastId = R.string.toast_search_all_contact;
			} else if (index == R.string.text_indicator_notice) {
				toastId = R.string.toast_search_all_notice;
			} else if (index == R.string.text_indicator_app) {
				toastId = R.string.toast_search_all_app;
			}
			NSMeapToast.showToast(context, toastId);
		} else {
			InputMethodManager imm = (InputMethodManager) (editText.getContext())
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() must be non-null here, since its window token is read directly.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			layout_search_history.setVisibility(View.GONE);
			layout_search_result.setVisibility(View.VISIBLE);
			
			// Saving before leaving moves the chosen keyword to the front of the history.
			saveSearchKeyword(context, keyword);
			
			Intent intent = new Intent(context, SearchTabActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("keyword", keyword);
			AppManager.getAppManager().startActivity(SearchActivity.this, intent, "");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Indicator clicks reuse mKeyword, so they search the last submitted keyword, not unsent
		// text in the box.
		switch (v.getId()) {
		case R.id.edittext_search:
			initSearchHistory();
			layout_search_history.setVisibility(View.VISIBLE);
			layout_search_result.setVisibility(View.GONE);
			break;
		case R.id.text_indicator_contact:
			Intent intentContact = new Intent(context, SearchTabActivity.class);
			intentContact.putExtra("index", R.string.text_indicator_contact);
			intentContact.putExtra("keyword", mKeyword);
			// The context field holds this activity, which makes the BasicActivity cast hold.
			AppManager.getAppManager().startActivity((BasicActivity) context, intentContact, "");
			break;
		case R.id.text_indicator_notice:
			Intent intentNotice = new Intent(context, SearchTabActivity.class);
			intentNotice.putExtra("index", R.string.text_indicator_notice);
			intentNotice.putExtra("keyword", mKeyword);
			AppManager.getAppManager().startActivity((BasicActivity) context, intentNotice, "");
			break;
		case R.id.text_indicator_app:
			Intent intentApp = new Intent(context, SearchTabActivity.class);
			intentApp.putExtra("index", R.string.text_indicator_app);
			intentApp.putExtra("keyword", mKeyword);
			AppManager.getAppManager().startActivity((BasicActivity) context, intentApp, "");
			break;
		case R.id.button_clear_search_history:
			// Clears the stored string as well as the visible list, so the history stays empty on
			// the next load.
			SPSearchUtil.getInstance(context).setSearchWords("");
			hisList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.button_search_cancel:
			finish();
			break;
		case R.id.button_delete_search:
			// Clearing the text also fires the text watcher, which hides this button anyway.
			editText.setText("");
			button_delete_search.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private final TextView.OnEditorActionListener editTextEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Handles both the search action and a plain Enter key (IME_NULL).
			if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
				NSMeapLogger.i("search");
				// The keyword is trimmed, so blank input counts as empty and shows the toast.
				String keyword = editText.getText().toString().trim();
				if (keyword.equals("")) {
					int toastId = 0;
					if (index == R.string.text_indicator_contact) {
						toastId = R.string.toast_search_all_contact;
					} else if (index == R.string.text_indicator_notice) {
						toastId = R.string.toast_search_all_notice;
					} else if (index == R.string.text_indicator_app) {
						toastId = R.string.toast_search_all_app;
					}
					NSMeapToast.showToast(context, toastId);
				} else {
					mKeyword = keyword;
					InputMethodManager imm = (InputMethodManager) (editText.getContext())
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					layout_search_history.setVisibility(View.GONE);
					layout_search_result.setVisibility(View.VISIBLE);
					
					saveSearchKeyword(context, keyword);
					
					Intent intent = new Intent(context, SearchTabActivity.class);
					intent.putExtra("index", index);
					intent.putExtra("keyword", keyword);
					AppManager.getAppManager().startActivity(SearchActivity.this, intent, "");
				}
			}
			// Every editor action is consumed, including ones that did not search.
			return true;
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {
		private int editStart = 0;
		private int editEnd;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// editStart is never changed from 0, so the delete button shows exactly when the
			// trimmed text is not empty.
			editEnd = editText.getText().toString().trim().length();
			// The watcher is removed and re-added around the visibility change so it is not
			// triggered again during the update.
			editText.removeTextChangedListener(watcher);
			if (editEnd - editStart > 0) {
				button_delete_search.setVisibility(View.VISIBLE);
			} else {
				button_delete_search.setVisibility(View.GONE);
			}
			editText.addTextChangedListener(watcher);
		}
	};
	
	/**
	 * These lifecycle overrides only call the base class.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 保存搜索关键字
	 *
	 * @param context
	 * @param keyword
	 */
	public static void saveSearchKeyword(final Context context, String keyword) {
		// The stored history always ends with a separator once a keyword is saved; split drops the
		// trailing empty piece.
		String search_history = SPSearchUtil.getInstance(context).getSearchWords();
		String newKeyword = "";
		if (!(search_history.equals(""))) {
			String[] hisArrays = search_history.split(splitString);
			for (String key : hisArrays) {
				// Drops every earlier copy of the keyword, so it appears only once.
				if (!key.equals(keyword)) {
					newKeyword += key + splitString;
				}
			}
		}
		// With history "a®b®" and keyword "b", the result is "b®a®".
		newKeyword = keyword + splitString + newKeyword;
		SPSearchUtil.getInstance(context).setSearchWords(newKeyword);
	}
	
	/**
	 * 删除搜索关键字
	 *
	 * @param context
	 * @param keywords
	 */
	public static void delSearchKeyword(final Context context, String keywords) {
		// Removes every entry equal to the keyword and rejoins the rest without a trailing
		// separator, so "b®a®" minus "b" becomes "a".
		String search_history = SPSearchUtil.getInstance(context).getSearchWords();
		String newKeyword = "";
		if (!(search_history.equals(""))) {
			String[] hisArrays = search_history.split(splitString);
			for (String key : hisArrays) {
				if (!key.equals(keywords)) {
					// The separator is added only between entries, not before the first.
					if (!newKeyword.equals("")) {
						newKeyword += splitString + key;
					} else {
						newKeyword = key;
					}
				}
			}
		}
		SPSearchUtil.getInstance(context).setSearchWords(newKeyword);
	}
	
	/**
	 * Reloads the history each time the search box is tapped, using the same ten-entry cap as
	 * onCreate.
	 */
	private void initSearchHistory() {
		hisList.clear();
		String search_history = SPSearchUtil.getInstance(context).getSearchWords();
		if (!(search_history.equals(""))) {
			String[] hisArrays = search_history.split(splitString);
			hisList.addAll(Arrays.asList(hisArrays));
			
			if (hisArrays.length > 10) {
				String[] newArrays = new String[10];
				System.arraycopy(hisArrays, 0, newArrays, 0, 10);
				hisList.clear();
				hisList.addAll(Arrays.asList(newArrays));
			}
			// The adapter is notified only when stored history exists.
			mAdapter.notifyDataSetChanged();
		}
	}
}
