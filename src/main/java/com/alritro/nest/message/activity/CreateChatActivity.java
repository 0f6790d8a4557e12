/*
 * Screen for creating a group chat from the users that the application object holds as the current
 * selection. onCreate copies those users. initView then builds the id list and a comma-joined
 * default title, shows them in an editable title field and a member grid, and wires the title bar.
 * The left button cancels, and the right button sends the edited title and the ids to
 * ImUtils.createGroupChat. On success the new chat's details open and this screen closes; on
 * failure a toast is shown and the screen stays.
 */
package com.alritro.nest.message.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.obvivex.betalksdk.chat.model.Chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群聊
 * 
 */
public class CreateChatActivity extends BasicActivity {

	private TitleView mTitleView;
	private EditText mChatTitle;
	private ImageView mClear;
	private TextView mMemberCount;
	private GridView mGridView;
	private SelectedLinkmanGridViewAdapter mAdapter;
	/**
	 * Local copy of the selected users. The grid adapter, the member count, and the id and name
	 * loop all read this list.
	 */
	private List<User> mSelectedUser = new ArrayList<User>();
	/** 默认群聊名称：所选成员名称，以逗号分隔 */
	private String names = "";
	/** 所选成员id */
	private List<String> ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chat);
		// A null list leaves mSelectedUser empty, which gives a blank default title, no ids and a
		// member count of 0.
		List<User> users = ((RmadApplication) getApplication()).getUsers();
		if (users != null) {
			mSelectedUser.addAll(users);
		}
		
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftText(R.string.button_title_cancel);
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(CreateChatActivity.this);
			}
		});
		mTitleView.setTitle(getString(R.string.parade));
		mTitleView.setRightText(R.string.create);
		mTitleView.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is read when the button is tapped, so the user's edits or a cleared
				// field are what get sent. ids is already filled because the loop below runs
				// during initView, before any tap can happen.
				ImUtils.getInstance().createGroupChat(mChatTitle.getText().toString(), ids, new ImUtils.ChatUpdateListener() {
					@Override
					public void onSuccess(Chat chat) {
						ChatDetailsActivity.launch(CreateChatActivity.this, chat);
						AppManager.getAppManager().finishActivity(CreateChatActivity.this);
					}

					@Override
					public void onFailure(int errorCode) {
						NSMeapToast.showToast(CreateChatActivity.this, R.string.create_chat_failed);
					}
				});
			}
			
		});
		// Each name is appended with a trailing comma, and the last comma is then removed. For
		// example, users A and B give "A,B," and then "A,B".
		for(User u : mSelectedUser) {
			ids.add(u.getUserNID());
			names += u.getName() + ",";
		}
		// The length check stops substring from running with an end of -1 when no users were
		// selected.
		if (names.length() > 0)
			names = names.substring(0, names.length() - 1);
		
		mChatTitle = (EditText) findViewById(R.id.create_chat_title);
		mChatTitle.setText(names);
		mClear = (ImageView) findViewById(R.id.create_chat_clear);
		mClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChatTitle.setText("");
				// setText("") also triggers the TextWatcher below, which hides the button as well;
				// this line hides it directly.
				mClear.setVisibility(View.INVISIBLE);
			}
		});
		
		mChatTitle.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
				boolean handled = false;
				// Go or Done hides the keyboard and consumes the action. Any other action returns
				// false, so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_GO  || actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE );
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		
		mChatTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the title field holds text, and this
				// includes the prefilled names.
				if(s.length() > 0) {
					mClear.setVisibility(View.VISIBLE);
				} else {
					mClear.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mMemberCount = (TextView) findViewById(R.id.create_chat_count);
		// The count is the number followed directly by the members string; for example, 3 users
		// give "3" plus that text.
		mMemberCount.setText(mSelectedUser.size() + getString(R.string.members));
		mGridView = (GridView) findViewById(R.id.create_chat_gridview);
		mAdapter = new SelectedLinkmanGridViewAdapter(this, mSelectedUser);
		mAdapter.setShowDelete(false);
		mGridView.setAdapter(mAdapter);
	}

}
