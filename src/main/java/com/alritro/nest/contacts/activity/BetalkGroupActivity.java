/*
 * Shows the group chats, with a toggle between all groups and starred groups only. onCreate first
 * fills the list from the local chat repository's group chats. fetchGroupList then replaces that
 * list with the server's binder list when the call succeeds, and session create, update and delete
 * events trigger the same refetch. mAllGroupList holds the full set and mGroupList holds the
 * filtered copy the adapter reads, so every refresh goes through updateGroupList. Tapping a row
 * opens chat details for a result, and RESULT_OK from there closes this screen with RESULT_OK as
 * well.
 */
package com.alritro.nest.contacts.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belrazo.isdk.util.TextUtils;
import com.obvivex.betalksdk.ChatClient;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.repo.ChatRepo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.im.ImUtils.RestfulBinders;
import com.alritro.nest.message.im.ImUtils.RestfulData;
import com.alritro.nest.message.im.ImUtils.Result;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BetalkGroupActivity extends BasicActivity {
	public static final String TAG = "BetalkGroupActivity";

	/**
	 * Request code for ChatDetailsActivity; onActivityResult reacts only to this code combined
	 * with RESULT_OK.
	 */
	private static final int REQUEST_CODE_SHOW_CHAT_DETAIL = 1;

	@BindView(R.id.titleview) TitleView mTitleView;
	@BindView(R.id.group_list) RecyclerView mGroupView;
	@BindView(R.id.group_no_item_view) TextView mEmptyView;

	/**
	 * When true, only items whose isFavorite is set are shown. The title bar's right text toggles
	 * it.
	 */
	private boolean mShowFavoritesOnly = false;

	/**
	 * Full group list. It is first built from the local repo, then replaced by each successful
	 * server fetch.
	 */
	private List<MessageItem> mAllGroupList = new ArrayList<>();
	/**
	 * Visible list read by the adapter. updateGroupList refills it in place, so the adapter always
	 * reads this same list instance.
	 */
	private List<MessageItem> mGroupList = new ArrayList<>();
	private GroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_betalk_group);

		initTitleView();

		// get all group sessions
		final ChatRepo cr = ChatClient.getClientDelegate().createChatRepo();
		// The repo and its chat list may each be null; either case leaves mAllGroupList empty
		// until the server fetch returns.
		if (cr != null) {
			List<Chat> chats = cr.getList();
			if (chats != null) {
				for (Chat chat : chats) {
					// Only non-individual chats are kept. The Chat goes in the tag so a row click
					// can open its details.
					if (!chat.isIndividualChat()) {
						MessageItem item = new MessageItem();
						item.setModule(chat.getTopic());
						item.setTag(chat);
						mAllGroupList.add(item);
					}
				}
			}
		}

		mGroupView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new GroupAdapter();
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Reads from the filtered list, so the position matches the row shown. An item
				// without a Chat tag does nothing.
				final MessageItem item = mGroupList.get(position);
				if (item.getTag() instanceof Chat) {
					ChatDetailsActivity.launchForResult(BetalkGroupActivity.this, (Chat)item.getTag(), REQUEST_CODE_SHOW_CHAT_DETAIL);
				}
			}
		});
		mGroupView.setAdapter(mAdapter);

		// Shows the local groups at once, before the asynchronous fetch. The favorites flag is
		// false at this point, so this matches updateGroupList().
		updateGroupList(mAllGroupList);
		fetchGroupList();
		// Registered here and removed in onDestroy, so session events stop triggering refetches
		// once the screen is gone.
		ImUtils.getInstance().registerSessionChangeListener(mSessionChangeListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When chat details finish with RESULT_OK, this screen passes RESULT_OK up and closes too.
		if (requestCode == REQUEST_CODE_SHOW_CHAT_DETAIL && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImUtils.getInstance().unregisterSessionChangeListener(mSessionChangeListener);
	}

	private void initTitleView() {
		mTitleView.setTitle(R.string.contact_title_group);
		mTitleView.setLeftIconAsBack(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		setTitleViewRightText();
		mTitleView.setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the mode, then refreshes both the label and the filtered list to match.
				mShowFavoritesOnly = !mShowFavoritesOnly;

				setTitleViewRightText();
				updateGroupList();
			}
		});
	}

	private void setTitleViewRightText() {
		// The label names the mode a tap switches to: the starred label while all groups are
		// shown, and the all label while only starred ones are shown.
		mTitleView.setRightText(mShowFavoritesOnly ? R.string.all_betalk_group : R.string.starred_betalk_group);
	}

	/**
	 * Rebuilds the visible list from mAllGroupList under the current filter. For example, with
	 * five groups of which two are favorites and the filter on, the adapter gets those two.
	 */
	private void updateGroupList() {
		if (mShowFavoritesOnly) {
			List<MessageItem> groupList = new ArrayList<>();
			for (MessageItem item : mAllGroupList) {
				if (item.isFavorite()) {
					groupList.add(item);
				}
			}
			updateGroupList(groupList);
		} else {
			updateGroupList(mAllGroupList);
		}
	}

	private void fetchGroupList() {
		// If createGetBindersCall returns null, no fetch is made and the current list stays.
		Call<Result<RestfulData>> getBindersCall = ImUtils.getInstance().createGetBindersCall("binder");
		if (getBindersCall != null) {
			getBindersCall.enqueue(new Callback<Result<RestfulData>>() {
				@Override
				public void onResponse(Call<Result<RestfulData>> call, Response<Result<RestfulData>> response) {
					final Result<RestfulData> result = response.body();
					// Only a body with code RESPONSE_SUCCESS and non-null data replaces the list.
					// A success with null data is silently ignored, and any other result is
					// logged.
					if (result != null && "RESPONSE_SUCCESS".equals(result.code)) {
						final RestfulData data = result.data;
						if (data != null) {
							final RestfulBinders[] binders = data.binders;
							// The server result replaces the local-repo list entirely, and then
							// the current filter is applied again.
							mAllGroupList = ImUtils.getInstance().getSessionList(binders, false);
							updateGroupList();
						}
					} else {
						NSMeapLogger.w(TAG, "Fetch chat list fail!!!" +
								(result == null ? "result is null" : "result code is " + result.code));
					}
				}

				@Override
				public void onFailure(Call<Result<RestfulData>> call, Throwable t) {
					// A network failure is only logged; the list on screen stays as it was.
					NSMeapLogger.w(TAG, "Fetch chat list fail!!!, " + t.toString());
				}
			});
		}
	}

	/**
	 * Copies into mGroupList instead of reassigning it, so the adapter sees the change in place. A
	 * null argument is treated as an empty list.
	 */
	private void updateGroupList(List<MessageItem> groupList) {
		mGroupList.clear();
		if (groupList != null) {
			mGroupList.addAll(groupList);
		}
		// An empty list hides the recycler and shows the empty text. notifyDataSetChanged runs
		// only in the non-empty branch.
		if (mGroupList.isEmpty()) {
			mGroupView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mGroupView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every session change triggers a full refetch; the items passed in are only logged.
	 */
	private ImUtils.SessionChangeListener mSessionChangeListener = new ImUtils.SessionChangeListener() {

		@Override
		public void onCreate(List<MessageItem> items) {
			NSMeapLogger.d(TAG, "add session, items " + items);
			fetchGroupList();
		}

		@Override
		public void onUpdate(List<MessageItem> items) {
			NSMeapLogger.d(TAG, "update session, items " + items);
			fetchGroupList();
		}

		@Override
		public void onDelete(List<MessageItem> items) {
			NSMeapLogger.d(TAG, "delete session, items " + items);
			fetchGroupList();
		}
	};

	/**
	 * Adapter over mGroupList. Each row shows the group name, its icon and a star that reflects
	 * isFavorite.
	 */
	class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
		private OnItemClickListener mOnItemClickListener;

		/**
		 * Icon options use the group placeholder for an empty url, a failure and while loading.
		 * Images are cached in memory and on disk, with corners rounded by 20.
		 */
		private DisplayImageOptions mGroupOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_group_im).showImageOnFail(R.drawable.icon_group_im)
				.showImageOnLoading(R.drawable.icon_group_im).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
				.build();

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}

		@Override
		public int getItemCount() {
			return mGroupList.size();
		}

		@Override
		public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new GroupViewHolder(LayoutInflater.from(BetalkGroupActivity.this).inflate(R.layout.betalk_group_item_view, parent, false));
		}

		@Override
		public void onBindViewHolder(GroupViewHolder holder, int position) {
			final MessageItem item = mGroupList.get(position);
			holder.tvName.setText(item.getModule());
			// An empty head url still goes through the loader, with null, so the placeholder
			// replaces any image left over from a recycled row.
			if (!TextUtils.isEmpty(item.getHeadUrl())) {
				ImageLoader.getInstance().displayImage(item.getHeadUrl(), holder.ivIcon, mGroupOptions);
			} else {
				ImageLoader.getInstance().displayImage(null, holder.ivIcon, mGroupOptions);
			}
			holder.ivStar.setImageResource(item.isFavorite() ? R.drawable.icon_group_starred : R.drawable.icon_group_unstarred);
		}

		class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			@BindView(R.id.group_name) TextView tvName;
			@BindView(com.alritro.meap.R.id.icon) ImageView ivIcon;
			@BindView(R.id.star) ImageView ivStar;

			GroupViewHolder(View itemView) {
				super(itemView);

				ButterKnife.bind(this, itemView);

				// A click anywhere on the row goes to the item listener; the star has its own
				// click, bound through ButterKnife.
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if (null != mOnItemClickListener) {
					mOnItemClickListener.onItemClick(v, getAdapterPosition());
				}
			}

			@OnClick({ R.id.star}) void starGroup() {
				// When offline, a failure hint is shown and dismissed after a second, and no
				// request is made.
				if (!NSMeapNetWorkUtil.isNetworkConnected(BetalkGroupActivity.this)) {
					SimpleHintDialog dialog = SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable);
					dismissDialogAfterOneSecond(dialog);
				} else {
					final MessageItem item = mGroupList.get(getAdapterPosition());
					if (item.getTag() instanceof Chat) {
						final Chat chat = (Chat)item.getTag();
						// Requests the opposite of the item's current favorite state. Neither the
						// local item nor the star icon is changed here; a successful response is
						// only logged.
						Call<Result<Void>> favoriteBinderCall = ImUtils.getInstance().createFavoriteBinderCall(chat.getId(), !item.isFavorite());
						if (favoriteBinderCall != null) {
							favoriteBinderCall.enqueue(new Callback<Result<Void>>() {
								@Override
								public void onResponse(Call<Result<Void>> call, Response<Result<Void>> response) {
									final Result<Void> result = response.body();
									if (result != null && "RESPONSE_SUCCESS".equals(result.code)) {
										NSMeapLogger.i(TAG, "Favorite chat successful");
									} else {
										NSMeapLogger.w(TAG, "Favorite chat fail!!!" +
												(result == null ? "result is null" : "result code is " + result.code));
									}
								}

								@Override
								public void onFailure(Call<Result<Void>> call, Throwable t) {
									NSMeapLogger.w(TAG, "Favorite chat fail!!!, " + t.toString());
								}
							});
						}
					}
				}
			}
		}
	}
}
