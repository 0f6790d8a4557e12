/*
 * Feeds a list with two kinds of rows: pending uploads from an optional FileUploadAdapter, always
 * placed first, followed by the FileBean entries. getCount and getItem split positions at the
 * upload count. getView hands upload rows back to the upload adapter and builds document rows
 * itself, from a reused or newly inflated layout. How a document row looks and which controls it
 * offers depend on the show mode fixed at construction, the edit-mode flag, the personal-document
 * flag and the search keyword. enterEditMode and exitEditMode redraw at once, while setKeyword
 * only takes effect on the next redraw. Taps and swipe actions are reported back by position
 * through the listener interfaces declared at the end.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.nest.utils.DateUtil;
import com.alritro.nest.view.SwipeActionView;
import com.alritro.nest.view.SwipeLayout;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Date;

/****
 * 文档管理列表适配器。
 * 
 */
public class FileAdapterEx extends BaseAdapter {
    // 0: 正常显示
    // 1: 仅限阅读
    // 2: 选择文件
    // 3: 清理列表
    public static final int SHOW_MODE_NORMAL = 0;
    /**
     * Values for mShowMode. READONLY, SELECT and DIALOG each turn off swiping in getView, and
     * SELECT and DIALOG also change how the checkbox and clear icon are shown.
     */
    public static final int SHOW_MODE_READONLY = 1;
    public static final int SHOW_MODE_SELECT = 2;
    public static final int SHOW_MODE_DIALOG = 3;

    /**
     * Documents shown after the upload rows. The list is kept by reference, so changes made to it
     * appear after notifyDataSetChanged.
     */
    private ArrayList<FileBean> mFileBeans;

    /**
     * Null until initFileUploadAdapter runs. While it is null there are no upload rows, and every
     * position maps straight into mFileBeans.
     */
    private FileUploadAdapter mFileUploadAdapter;

    /**
     * Chooses the swipe actions a row offers. When true: move, rename and delete, plus share for
     * files. When false: only save-to, and only for files.
     */
    private boolean mIsPersonalDocument;

    /**
     * When true, every row shows its checkbox and swiping is disabled, whatever the show mode.
     */
    private boolean mIsEditMode;
    /**
     * 关键字
     */
    private String mKeyword = "";

    /**
     * 展示模式
     */
    private int mShowMode;

    private DocumentItemClickListener mItemClickListener;

    public FileAdapterEx(ArrayList<FileBean> fileBeans, boolean isPersonalDocument, int showMode) {
        this.mFileBeans = fileBeans;
        this.mIsPersonalDocument = isPersonalDocument;
        this.mShowMode = showMode;
    }

    public void setDocumentItemClickListener(DocumentItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    private DocumentItemSwipeStateListener mSwipeStateListener;

    public void setDocumentItemSwipeStateListener(DocumentItemSwipeStateListener listener) {
        this.mSwipeStateListener = listener;
    }

    /**
     * 设置关键字
     */
    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    /**
     * Replaces any earlier upload adapter. Since getCount changes with it, a list that is already
     * drawn needs notifyDataSetChanged afterwards.
     */
    public void initFileUploadAdapter(Context context, FileUploadAdapter.Callback callback) {
        mFileUploadAdapter = new FileUploadAdapter(context, callback);
    }

    public FileUploadAdapter getFileUploadAdapter() {
        return this.mFileUploadAdapter;
    }

    /**
     * 进入编辑模式，该模式下列表项可选择
     */
    public void enterEditMode() {
        mIsEditMode = true;
        notifyDataSetChanged();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        mIsEditMode = false;
        notifyDataSetChanged();
    }

    /**
     * 是否处于编辑模式
     */
    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Returns -1 when there is no upload adapter, otherwise whatever the upload adapter reports.
     * Upload rows take the first positions, so an index in the upload adapter is also the list
     * position.
     */
    public int getUploadPosition(NSMeapUploadBean uploadBean) {
        return mFileUploadAdapter != null ? mFileUploadAdapter.getUploadPosition(uploadBean) : -1;
    }

    @Override
    public int getCount() {
        // Upload rows plus documents, counting a missing adapter or list as zero. For example, 2
        // uploads and 5 documents give 7 rows.
        return (mFileUploadAdapter != null ? mFileUploadAdapter.getCount() : 0)
                + (mFileBeans != null ? mFileBeans.size() : 0);
    }

    @Override
    public Object getItem(int i) {
        int uploadCount;
        Object obj = null;
        // Positions below the upload count go to the upload adapter; the rest are shifted down by
        // that count. With 2 uploads, position 3 reads mFileBeans.get(1).
        if (mFileUploadAdapter != null && i < mFileUploadAdapter.getCount()) {
            return mFileUploadAdapter.getItem(i);
        } else {
            uploadCount = mFileUploadAdapter != null ? mFileUploadAdapter.getCount() : 0;
            obj = mFileBeans.get(i - uploadCount);
        }
        return obj;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        Object fileBean = getItem(position);
        // Upload rows are drawn entirely by the upload adapter, which gets the list position and
        // no convert view.
        if (fileBean instanceof NSMeapUploadBean) {
            return mFileUploadAdapter.getView(position, null, viewGroup);
        }

        View itemView = null;
        // A recycled view is reused only if its tag is a ViewHolder, meaning it came from this
        // layout; anything else leads to a fresh inflation.
        if (view != null) {
            Object viewTag = view.getTag();
            if (viewTag instanceof ViewHolder) {
                itemView = view;
            }
        }

        ViewHolder viewHolder = null;
        if (itemView == null) {
            itemView = View.inflate(viewGroup.getContext(), R.layout.item_document_list, null);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        final ViewHolder itemHolder = viewHolder;

        FileBean file = (FileBean) fileBean;
        // New files get their own background colour. In edit mode or select mode the background is
        // set again further down from the selection state, overriding this one.
        itemHolder.mItemLayout.setBackgroundColor(viewGroup.getContext().getResources()
                .getColor(file.isNew() ? R.color.document_item_new_background_color : R.color.document_item_normal_background_color));

        itemHolder.mIconType.setBackgroundResource(file.getIcon());
        CharSequence showText = file.getName();
        // With a non-empty keyword, the name is replaced by KeywordUtil's highlighted text in the
        // search highlight colour; otherwise the plain name is shown.
        if(!TextUtils.isEmpty(mKeyword)){
            showText = KeywordUtil.matcherSearchTitle(viewGroup.getContext().getResources().getColor(R.color.search_result_highlight), file.getName(), mKeyword);
            itemHolder.mName.setText(showText);
        }else{
            itemHolder.mName.setText(showText);
        }

        Date currentTime = file.getTime2();
        // The text is cleared explicitly because a recycled row may still show the previous item's
        // time.
        if (currentTime != null) {
            String currentFormatTime = DateUtil.getFormatTime(viewGroup.getContext(), currentTime);
            itemHolder.mTime.setText(currentFormatTime);
        } else {
            itemHolder.mTime.setText("");
        }

        // With no user name the owner line is GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(file.getUserName())) {
            itemHolder.mFrom.setText(file.getUserName());
            itemHolder.mFrom.setVisibility(View.VISIBLE);
        } else {
            itemHolder.mFrom.setText("");
            itemHolder.mFrom.setVisibility(View.GONE);
        }

        if (file.isFolder()) {
            itemHolder.mSize.setVisibility(View.GONE);
            String childrenCount = file.getChildrenCount();
            itemHolder.mChildrenCount.setText(viewGroup.getResources().getString(R.string.document_folder_children_count, TextUtils.isEmpty(childrenCount) ? "0" : childrenCount));
            itemHolder.mChildrenCount.setVisibility(View.GONE);
        } else {
            // If size formatting throws, the row shows "0" instead of failing.
            try {
                itemHolder.mSize.setText(DocumentUtils.convertStorage(file.getSize()));
            } catch (Exception e) {
                itemHolder.mSize.setText("0");
            }
            itemHolder.mSize.setVisibility(View.VISIBLE);
            itemHolder.mChildrenCount.setVisibility(View.GONE);
        }

        // Edit mode takes priority over the show mode. In edit mode folders get a visible checkbox
        // too, unlike in select mode.
        if (mIsEditMode) {
            itemHolder.mItemLayout.setBackgroundColor(file.isSelected() ? viewGroup.getResources().getColor(R.color.color_F5F9FF) : Color.WHITE);
            itemHolder.mCheckbox.setChecked(file.isSelected());
            itemHolder.mCheckbox.setVisibility(View.VISIBLE);
        } else {
            if (mShowMode == SHOW_MODE_SELECT) {
                itemHolder.mItemLayout.setBackgroundColor(file.isSelected() ? viewGroup.getResources().getColor(R.color.color_F5F9FF) : Color.WHITE);
                itemHolder.mCheckbox.setChecked(file.isSelected());
                // 文件夹不可选，保留占位但不显示复选框
                itemHolder.mCheckbox.setVisibility(file.isFolder() ? View.INVISIBLE : View.VISIBLE);
            } else if (mShowMode == SHOW_MODE_DIALOG) {
                // Dialog mode swaps the checkbox for a clear icon. Tapping the icon sends the row
                // position to onDelete, the same callback as the swipe delete action.
                itemHolder.mCheckbox.setVisibility(View.GONE);
                itemHolder.mClearView.setVisibility(View.VISIBLE);
                itemHolder.mClearView.setTag(Integer.valueOf(position));
                itemHolder.mClearView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionListener != null) {
                            mActionListener.onDelete((Integer) v.getTag());
                        }
                    }
                });
            } else {
                itemHolder.mCheckbox.setChecked(false);
                itemHolder.mCheckbox.setVisibility(View.GONE);
            }
        }

        // Swiping to reveal the action buttons is allowed only in normal mode, and only outside
        // edit mode.
        if (mIsEditMode || mShowMode == SHOW_MODE_READONLY || mShowMode == SHOW_MODE_SELECT || mShowMode == SHOW_MODE_DIALOG) {
            itemHolder.mSwipeLayout.enableSwipe(false);
        } else {
            itemHolder.mSwipeLayout.enableSwipe(true);
        }

        // The position is stored in the tag when the row is bound and read back on click, so the
        // callback gets the position of the item the row is showing now.
        itemHolder.mItemLayout.setTag(Integer.valueOf(position));
        itemHolder.mItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open swipe panel is closed before the tap is reported.
                itemHolder.mSwipeLayout.closeSwipeView();
                if (mItemClickListener != null) {
                    mItemClickListener.onDocumentItemClick(itemHolder.mItemLayout, (Integer) v.getTag());
                }
            }
        });

        // Each swipe state change is forwarded to the optional listener; with no listener set, the
        // change is dropped.
        itemHolder.mSwipeLayout.setOnSwipeStateListener(new SwipeLayout.OnSwipeStateListener() {
            @Override
            public void onSwipeState(boolean isSwiping) {
                if (mSwipeStateListener != null) {
                    mSwipeStateListener.onSwipeState(isSwiping);
                }
            }
        });

        // All five action buttons follow this pattern: tag with the position, close the swipe
        // panel on click, then call the matching DocumentActionListener method if one is set.
        itemHolder.mActionSaveTo.setTag(Integer.valueOf(position));
        itemHolder.mActionSaveTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.mSwipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    mActionListener.onSaveTo((Integer) view.getTag());
                }
            }
        });

        itemHolder.mActionShare.setTag(Integer.valueOf(position));
        itemHolder.mActionShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.mSwipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    mActionListener.onShare((Integer) view.getTag());
                }
            }
        });

        itemHolder.mActionMove.setTag(Integer.valueOf(position));
        itemHolder.mActionMove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.mSwipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    mActionListener.onMove((Integer) view.getTag());
                }
            }
        });

        itemHolder.mActionRename.setTag(Integer.valueOf(position));
        itemHolder.mActionRename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.mSwipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    mActionListener.onRename((Integer) view.getTag());
                }
            }
        });

        itemHolder.mActionDelete.setTag(Integer.valueOf(position));
        itemHolder.mActionDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.mSwipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    mActionListener.onDelete((Integer) view.getTag());
                }
            }
        });

        // Personal documents hide save-to and offer share only for files. Other documents show
        // only save-to, and only for files.
        if (mIsPersonalDocument) {
            itemHolder.mActionSaveTo.setVisibility(View.GONE);
            itemHolder.mActionShare.setVisibility(file.isFolder() ? View.GONE : View.VISIBLE);
            itemHolder.mActionMove.setVisibility(View.VISIBLE);
            itemHolder.mActionRename.setVisibility(View.VISIBLE);
            itemHolder.mActionDelete.setVisibility(View.VISIBLE);
        } else {
            if (file.isFolder()) {
                itemHolder.mActionSaveTo.setVisibility(View.GONE);
            } else {
                itemHolder.mActionSaveTo.setVisibility(View.VISIBLE);
            }
            itemHolder.mActionShare.setVisibility(View.GONE);
            itemHolder.mActionMove.setVisibility(View.GONE);
            itemHolder.mActionRename.setVisibility(View.GONE);
            itemHolder.mActionDelete.setVisibility(View.GONE);
        }

        return itemView;
    }

    /**
     * Holds one row's widgets, filled by ButterKnife.bind in the constructor. Every id below must
     * exist in the inflated row layout.
     */
    static class ViewHolder {
        @BindView(R.id.document_swipe_layout)
        SwipeLayout mSwipeLayout;

        @BindView(R.id.item_layout)
        LinearLayout mItemLayout;

        @BindView(R.id.item_document_checkbox)
        CheckBox mCheckbox;

        @BindView(R.id.item_document_image)
        ImageView mIconType;

        @BindView(R.id.item_document_name)
        TextView mName;

        @BindView(R.id.item_document_modified_time)
        TextView mTime;

        @BindView(R.id.item_document_from)
        TextView mFrom;

        @BindView(R.id.item_document_size)
        TextView mSize;

        @BindView(R.id.item_document_children_count)
        TextView mChildrenCount;

        @BindView(R.id.item_document_clear)
        ImageView mClearView;

        @BindView(R.id.document_actions)
        LinearLayout mActionLayout;

        @BindView(R.id.document_action_saveto)
        SwipeActionView mActionSaveTo;

        @BindView(R.id.document_action_share)
        SwipeActionView mActionShare;

        @BindView(R.id.document_action_move)
        SwipeActionView mActionMove;

        @BindView(R.id.document_action_rename)
        SwipeActionView mActionRename;

        @BindView(R.id.document_action_delete)
        SwipeActionView mActionDelete;

        public ViewHolder(View view) {
            // The returned Unbinder is not kept, so the holder keeps its view references for as
            // long as it lives.
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Receives the row's item layout view and its list position; the position counts upload rows
     * too.
     */
    public interface DocumentItemClickListener {
        void onDocumentItemClick(View view, int position);
    }

    /**
     * Called with the swipe state that a row's SwipeLayout reports.
     */
    public interface DocumentItemSwipeStateListener {
        void onSwipeState(boolean isSwiping);
    }

    /**
     * Optional. While it is null, a swipe action tap only closes the panel, and a tap on the clear
     * icon does nothing.
     */
    private DocumentActionListener mActionListener;

    public void setDocumentActionListener(DocumentActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Each callback gets the list position, which includes any upload rows before it. To index
     * mFileBeans, callers must subtract the upload count.
     */
    public interface DocumentActionListener {
        void onSaveTo(int position);

        void onShare(int position);

        void onMove(int position);

        void onRename(int position);

        void onDelete(int position);
    }
}
