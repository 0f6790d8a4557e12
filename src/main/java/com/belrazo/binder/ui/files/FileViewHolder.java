/*
 * Binds one row of a file list to a DecoratedFile and turns taps on that row into callbacks on
 * FilesAdapter.OnFileItemClickListener or into multi-select toggles. The constructor looks up each
 * child view once and attaches click handlers. bind() stores the file and view mode, then sets
 * text, visibility and images in a fixed order. setSubtitle and loadThumbnail fill the details
 * line and the images, and bindSignees builds the signee rows for signature files. onClick and
 * loadThumbnail read the file and viewMode fields that bind() stores, so taps and image loads only
 * make sense after a bind.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BitmapBorderTransformation;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;

public class FileViewHolder extends SwappingHolder implements View.OnClickListener {

    private static final String TAG = FileViewHolder.class.getSimpleName();

    /**
     * Gets every tap on the row, the info, cancel and view-mode icons, and the sign and decline
     * buttons. Every call site checks it for null first, so a holder built without a listener
     * ignores those taps.
     */
    private FilesAdapter.OnFileItemClickListener itemClickListener;

    /**
     * Stays null until the first bind(). onClick returns early while it is null, so taps before
     * binding do nothing.
     */
    private DecoratedFile file;
    private static Transformation borderTransformation = new BitmapBorderTransformation();
    /**
     * Set by bind() and read by loadThumbnail(). TILE mode loads page images, and any other mode
     * shows a file-type icon.
     */
    private FilesAdapter.FileViewMode viewMode;

    private final TextView pageNumsView;

    public final ImageView icon;

    private final CheckBox checkBox;
    private RelativeLayout fileLayout;
    public final ImageView thumbnail;
    private final ImageView groupIndicator;
    private final TextView nameView;

    private final ImageView infoIcon;
    private final ImageView viewModeIcon;
    private final TextView detailsView;
    private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MM yyyy");
    private final ProgressBar uploadProgress;
    private final TextView commentCountView;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    private final ImageView cancelIcon;
    private final ImageView mediaPlayIcon;
    /**
     * folderSelectable decides whether a folder row shows its checkbox and joins selection on tap.
     * fileSelectable only gates the file checkbox's visibility.
     */
    private final boolean folderSelectable;
    private final boolean fileSelectable;
    private ImageView gifPlayButton;
    private final TextView statusView;
    private final View actionContainer;
    private final LinearLayout signeeList;
    private final Button declineButton;
    private final Button signButton;
    private final ImageView signIndicator;

    /**
     * Delegates to the four-argument constructor with folderSelectable false. That constructor
     * then passes fileSelectable true.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector,
            FilesAdapter.OnFileItemClickListener itemClickListener,
            View.OnCreateContextMenuListener menuListener) {
        this(itemView, multiSelector, false, itemClickListener);
    }

    public FileViewHolder(View itemView, MultiSelector multiSelector, boolean isFolderSelectable,
            boolean isFileSelectable, FilesAdapter.OnFileItemClickListener itemClickListener) {
        // Every child view except nameView is null-checked before use. A layout that lacks one of
        // them still binds, and the missing part is skipped.
        super(itemView, multiSelector);

        folderSelectable = isFolderSelectable;
        fileSelectable = isFileSelectable;
        this.itemClickListener = itemClickListener;
        // A tap anywhere on the row that no child view consumes reaches onClick with the row's own
        // id. onClick then routes it to a cell click or a selection toggle.
        itemView.setOnClickListener(this);
        fileLayout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        pageNumsView = (TextView) itemView.findViewById(R.id.file_page_nums);
        viewModeIcon = (ImageView) itemView.findViewById(R.id.iv_view_mode);
        if (viewModeIcon != null) {
            viewModeIcon.setOnClickListener(this);
        }
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        infoIcon = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoIcon != null) {
            infoIcon.setOnClickListener(this);
        }
        detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);
        uploadProgress = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        commentCountView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        if (commentCountView != null) {
            // Tints the comment badge background with the organisation's branding color filter,
            // once per holder rather than on every bind.
            commentCountView.getBackground()
                    .setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        // bind() never changes these two indicators, so they stay hidden for the holder's
        // lifetime.
        if (webIndicator != null)
            webIndicator.setVisibility(View.GONE);

        whiteboardIndicator = (ImageView) itemView.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null)
            whiteboardIndicator.setVisibility(View.GONE);

        cancelIcon = (ImageView) itemView.findViewById(R.id.iv_cancel);
        if (cancelIcon != null) {
            cancelIcon.setOnClickListener(this);
        }
        mediaPlayIcon = (ImageView) itemView.findViewById(R.id.iv_media_play);

        gifPlayButton = (ImageView) itemView.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }

        statusView = (TextView) itemView.findViewById(R.id.tv_file_status);
        actionContainer = itemView.findViewById(R.id.action_container);
        signeeList = (LinearLayout) itemView.findViewById(R.id.list_signee);
        declineButton = (Button) itemView.findViewById(R.id.btn_decline);
        signButton = (Button) itemView.findViewById(R.id.btn_sign);

        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }
        signIndicator = (ImageView) itemView.findViewById(R.id.iv_sign_indicator);
        if (signIndicator != null) {
            // Starts hidden. bind() shows it only for a sign folder whose isShowSignIndicator() is
            // true.
            signIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates with fileSelectable fixed to true.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector, boolean isFolderSelectable,
            FilesAdapter.OnFileItemClickListener itemClickListener) {
        this(itemView, multiSelector, isFolderSelectable, true, itemClickListener);
    }

    /**
     * Builds the details line in one buffer and writes it only at the end. This lets the view be
     * hidden when nothing was appended.
     */
    public void setSubtitle(DecoratedFile file) {
        StringBuffer buf = new StringBuffer();
        // With the flag off, the line is only the Modified string wrapped around the formatted
        // update time. With it on, the bare time comes first and creator and size may follow.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_show_file_creator_size)) {
            buf.append(ApplicationDelegate.getString(R.string.Modified,
                    AndroidUtils.formatFileModifiedTimeAddYear(ApplicationDelegate.getContext(),
                            file.getUpdatedTime())));
        } else {
            buf.append(AndroidUtils.formatFileModifiedTimeAddYear(ApplicationDelegate.getContext(),
                    file.getUpdatedTime()));
            // Creator name and size are added only for non-folder rows whose source is a
            // BinderFile. Folders and other sources get just the time.
            if (!file.isFolder()) {
                EntityBase object = file.getSource();
                if (object instanceof BinderFile) {
                    BinderFile binderFile = (BinderFile) object;
                    UserObject creator = binderFile.getCreator();
                    if (creator != null) {
                        String name = UserNameUtil.getDisplayName(creator);
                        if (!TextUtils.isEmpty(name)) {
                            buf.append("  ");
                            buf.append(name);
                        }
                    }

                    // Size comes from the original resource's content length when a resource
                    // exists. Otherwise it falls back to the first page's vector size, and with
                    // neither it stays 0.
                    BinderResource resource = binderFile.getOriginalResource();
                    BinderPage page = binderFile.getFirstPage();
                    long length = 0;
                    if (resource != null) {
                        length = resource.getContentLength();
                    } else if (page != null) {
                        length = page.getVectorSize();
                    }
                    // A length of 0, from no resource and no page, appends nothing. The line then
                    // has no trailing separator.
                    if (length > 0) {
                        // Two spaces separate each part, e.g. time, then two spaces, the creator
                        // name, two spaces and the formatted size.
                        buf.append("  "); //$NON-NLS-1$
                        buf.append(Formatter.formatFileSize(ApplicationDelegate.getContext(),
                                length));
                    }
                }
            }
        }

        if (detailsView != null) {
            detailsView.setText(buf.toString());
            detailsView.setVisibility(TextUtils.isEmpty(buf.toString()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fills the row in a fixed order. The stored file and viewMode are needed by loadThumbnail.
     * The checkbox visibility decided here is later read back for the comment badge, and the
     * signature-status block runs last so it can override the info icon.
     */
    public void bind(DecoratedFile file, int position, boolean canEdit,
            FilesAdapter.FileViewMode viewMode) {
        this.file = file;
        this.viewMode = viewMode;
        EntityBase src = this.file.getSource();
        nameView.setText(file.getName());
        // The page count needs a page with a parent file. Without one, the count view is hidden so
        // a recycled row does not keep an old value.
        if (pageNumsView != null && file.getPage() != null && file.getPage().getFile() != null) {
            int pageNums = file.getPage().getFile().getPageCount();
            // A count of 2 or more shows the _Pages text at 60% opacity, e.g. 5 shows the
            // formatted text for 5. A single page hides the view.
            if (pageNums >= 2) {
                pageNumsView.setText(ApplicationDelegate.getContext()
                        .getString(R.string._Pages, pageNums));
                pageNumsView.setAlpha(0.6f);
                pageNumsView.setVisibility(View.VISIBLE);
            } else {
                pageNumsView.setVisibility(View.GONE);
            }
        } else if (pageNumsView != null) {
            pageNumsView.setVisibility(View.GONE);
        }

        setSubtitle(file);

        if (viewModeIcon != null) {
            // Shows file_action_collection while in LIST mode and file_action_list in any other
            // mode.
            viewModeIcon.setImageResource(this.viewMode == FilesAdapter.FileViewMode.LIST
                    ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }

        if (checkBox != null) {
            // A folder's checkbox shows only when folders are selectable and the selector is in
            // selectable mode.
            if (file.isFolder()) {
                checkBox.setVisibility(
                        folderSelectable && mMultiSelector.isSelectable() ? View.VISIBLE
                                : View.GONE);
            } else {
                boolean isVisible = mMultiSelector.isSelectable();
                // A file still in progress never shows its checkbox, even in selection mode.
                if (!file.isProgressDone()) {
                    isVisible = false;
                }
                checkBox.setVisibility(isVisible && fileSelectable ? View.VISIBLE : View.GONE);
                if (fileLayout != null) {
                    // The row border follows the selector's state for this position (second
                    // argument 0), so selected files get the selected border.
                    fileLayout.setBackgroundResource(
                            mMultiSelector.isSelected(position, 0)
                                    ? R.drawable.file_item_border_selected
                                    : R.drawable.item_border);
                }
            }
            // The checked state is set for folders and files alike, from the same
            // isSelected(position, 0) query.
            checkBox.setChecked(mMultiSelector.isSelected(position, 0));
        }
        if (infoIcon != null) {
            // isGone starts true in selection mode and becomes true for in-progress items and sign
            // folders. It only affects folders; a file's info icon is always made visible here.
            boolean isGone = mMultiSelector.isSelectable();
            if (!file.isProgressDone()) {
                isGone = true;

            }
            if (file.isSignFolder()) {
                isGone = true;
            }
            if (file.isFolder()) {
                infoIcon.setVisibility(canEdit && !isGone ? View.VISIBLE : View.GONE);
            } else {
                infoIcon.setVisibility(View.VISIBLE);
            }

        }
        if (viewModeIcon != null) {
            // In selection mode the view-mode icon is hidden. Otherwise the file's
            // isViewModeIconVisible() decides.
            viewModeIcon.setVisibility(mMultiSelector.isSelectable() ? View.GONE
                    : file.isViewModeIconVisible() ? View.VISIBLE : View.GONE);
        }

        if (mediaPlayIcon != null) {
            // The media play overlay appears only once the file's progress is done.
            mediaPlayIcon.setVisibility(file.isProgressDone() ? View.VISIBLE : View.GONE);
        }

        // Folders get a fixed folder icon, with a separate one for sign folders, and never load a
        // thumbnail. Files load both the icon and the thumbnail through loadThumbnail.
        if (file.isFolder()) {
            if (icon != null) {
                if (file.isSignFolder()) {
                    icon.setImageResource(R.drawable.sign_folder);
                    signIndicator.setVisibility(file.isShowSignIndicator() ? View.VISIBLE
                            : View.GONE);
                } else {
                    icon.setImageResource(R.drawable.file_folder_indicator_large);
                    signIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            if (signIndicator != null) {
                signIndicator.setVisibility(View.GONE);
            }
            // Both images go through loadThumbnail. The GIF play button's tags end up pointing at
            // the last image loaded, which is the thumbnail when the layout has both.
            if (icon != null) {
                loadThumbnail(icon, true);
            }

            if (thumbnail != null) {
                loadThumbnail(thumbnail, false);
            }
        }

        if (uploadProgress != null) {
            // A deleted file always hides the bar. Otherwise the progress value is narrowed to int
            // and the bar shows only while uploading.
            if (!file.isDeleted()) {
                uploadProgress.setProgress((int) file.getTotalProgress());
                uploadProgress.setVisibility(file.isFileUploading() ? View.VISIBLE : View.GONE);
            } else {
                uploadProgress.setVisibility(View.GONE);
            }
        }

        if (cancelIcon != null) {
            // Cancelling is offered only while an upload runs, matching the progress bar.
            cancelIcon.setVisibility(file.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (commentCountView != null) {
            // Reads the checkbox visibility set earlier in this method. The comment badge is
            // hidden whenever the row shows a checkbox.
            boolean selectable = checkBox != null && checkBox.getVisibility() == View.VISIBLE;

            if (selectable) {
                commentCountView.setVisibility(View.GONE);
            } else {
                // A file source uses its first page's count and a page source uses its own. A
                // count of 0 or no page hides the badge.
                BinderPage page = null;
                if (src instanceof BinderFile) {
                    page = ((BinderFile) src).getFirstPage();
                } else if (src instanceof BinderPage) {
                    page = (BinderPage) src;
                }
                if (page != null && page.getCommentCount() > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    commentCountView.setText(String.valueOf(page.getCommentCount()));
                } else {
                    commentCountView.setVisibility(View.GONE);
                }
            }
        }

        // Runs after the general info-icon logic, so for signature files the status switch below
        // decides the final visibility of the info icon, status text, signee list and action
        // buttons.
        if (file.isSignFile()) {
            SignatureFile signatureFile = (SignatureFile) file.getSource();
            // Statuses 0 and 40 share the VOID layout. 20 shows the signee list and actions, and
            // 30 shows the Signed layout.
            switch (signatureFile.getSignStatus()) {
                case 0:
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.VOID);
                    }

                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }

                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }

                    break;
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        bindSignees(signatureFile);
                    }
                    if (statusView != null) {
                        // INVISIBLE rather than GONE keeps the status text's space in the layout
                        // while the signee list is shown.
                        statusView.setVisibility(View.INVISIBLE);
                    }

                    if (infoIcon != null) {
                        // The info icon appears only when the current user created the signature
                        // file and can edit. Otherwise it is INVISIBLE, which keeps its space.
                        infoIcon.setVisibility(
                                signatureFile.getCreator().isMyself() && canEdit ? View.VISIBLE
                                        : View.INVISIBLE);
                    }

                    if (actionContainer != null) {
                        // Sign and decline actions appear only when the current signee is the
                        // current user. canEdit then enables both buttons and picks the decline
                        // text color, the danger color when enabled and mxCommon5 when not.
                        actionContainer.setVisibility(
                                signatureFile.getCurrentSignee().getActor().isMyself()
                                        ? View.VISIBLE : View.GONE);
                        if (signatureFile.getCurrentSignee().getActor().isMyself()) {
                            signButton.setEnabled(canEdit);
                            declineButton.setEnabled(canEdit);
                            declineButton.setTextColor(
                                    ContextCompat.getColor(declineButton.getContext(),
                                            canEdit ? R.color.mxColorDanger : R.color.mxCommon5));
                        }
                    }
                    break;
                // Status 30 hides the signee list and action buttons, shows the Signed label and
                // always shows the info icon.
                case 30:
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.Signed);
                    }

                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }

                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }

                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the signee rows from getOrderedSigneesToSign(), one inflated layout_signee_item per
     * signee, in that order.
     */
    private void bindSignees(SignatureFile signatureFile) {
        // Clears rows from a previous bind first. Without this a recycled holder would append a
        // second copy of the list.
        signeeList.removeAllViews();
        for (BinderSignee signee : signatureFile.getOrderedSigneesToSign()) {
            // Inflated with attachToRoot false so the row can be filled in before the addView call
            // at the end of the loop.
            View convertView = LayoutInflater.from(signeeList.getContext())
                    .inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView iconView = (MXAvatarImageView) convertView.findViewById(R.id.iv_icon);
            iconView.setShapeType(0);

            iconView.setAvatarPicture(signee.getActor().getPicture(),
                    UserNameUtil.getInitials(signee.getActor()));
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(UserNameUtil.getActorFullName(signee.getActor()));

            TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            TextView tvSubTitle = (TextView) convertView.findViewById(R.id.tv_sub_title);
            TextView tvDeclineReason = (TextView) convertView.findViewById(R.id.tv_decline_reason);

            // Subtitle and decline reason start hidden. Only the declined and signed cases turn
            // them back on.
            tvSubTitle.setVisibility(View.GONE);
            tvDeclineReason.setVisibility(View.GONE);

            // Picks the status label. Status 2 says YOUR_TURN for the current user and SIGNING for
            // others. 3 adds the decline subtitle and reason, and 4 adds a signed subtitle.
            switch (signee.getStatus()) {
                case 2:
                    if (signee.getActor().isMyself()) {
                        tvStatus.setText(R.string.YOUR_TURN);
                    } else {
                        tvStatus.setText(R.string.SIGNING);
                    }
                    break;
                case 3:
                    tvStatus.setText(R.string.DECLINED);
                    tvSubTitle.setVisibility(View.VISIBLE);
                    tvDeclineReason.setVisibility(View.VISIBLE);

                    // Subtitle reads the Declined_to_sign text, a space, then the signee's update
                    // time as a relative timestamp.
                    String msg = signeeList.getContext().getString(R.string.Declined_to_sign) + " "
                            + AndroidUtils.formatRelativeTimeStampString(tvSubTitle.getContext(),
                            signee.getUpdatedTime());
                    tvSubTitle.setText(msg);

                    // The decline reason is shown wrapped in double quotes.
                    tvDeclineReason.setText("\"" + signee.getDeclineReason() + "\"");
                    break;
                case 4:
                    tvStatus.setText(R.string.Signed);
                    tvSubTitle.setVisibility(View.VISIBLE);

                    msg = signeeList.getContext().getString(R.string.Signed) + " "
                            + AndroidUtils.formatRelativeTimeStampString(tvSubTitle.getContext(),
                            signee.getUpdatedTime());
                    tvSubTitle.setText(msg);
                    break;
                case 1:
                    tvStatus.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 5:
                    tvStatus.setText(R.string.CANCELED);
                    break;
                case 0:
                    tvStatus.setText(R.string.VOID);
                    break;
            }
            signeeList.addView(convertView);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps until bind() has stored a file.
        if (file == null)
            return;

        int id = v.getId();

        // Child views are routed by id first. Each branch returns, so only a tap on the row itself
        // reaches the selection logic below.
        if (id == R.id.iv_info) {
            if (itemClickListener != null) {
                itemClickListener.onFileInfoClick(infoIcon, super.getLayoutPosition(), getItemId());
            }
            return;
        } else if (id == R.id.iv_cancel) {
            if (itemClickListener != null) {
                itemClickListener.onFileUploadCanceled(itemView, super.getLayoutPosition(),
                        getItemId());
            }
            return;
        } else if (id == R.id.iv_gif_play_btn) {
            // Hides the play button and loads the full GIF into the image view that loadThumbnail
            // stored in the button's tags.
            v.setVisibility(View.GONE);
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView pic = (ImageView) v.getTag(R.id.tag_key_2);
            BinderPageUtil.showOriginalResource(page, pic);
            return;
        } else if (id == R.id.iv_view_mode) {
            if (itemClickListener != null) {
                itemClickListener.onViewModeClick(viewModeIcon, super.getLayoutPosition(),
                        getItemId());
            }
            return;
        } else if (id == R.id.btn_decline) {
            if (itemClickListener != null) {
                itemClickListener.declineSignFile(getLayoutPosition());
            }
            return;
        } else if (id == R.id.btn_sign) {
            if (itemClickListener != null) {
                itemClickListener.signFile(getLayoutPosition());
            }
            return;
        }

        // Folders that are not selectable always open through onFileCellClick. Everything else
        // first offers the tap to the multi-selector.
        if (file.isFolder() && !folderSelectable) {
            if (itemClickListener != null) {
                itemClickListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
            }
        } else {
            // When tapSelection reports it handled the tap, the checkbox and border are updated to
            // match the holder's activated state, and the listener gets that state. Otherwise the
            // tap is a normal cell click.
            if (mMultiSelector.tapSelection(this)) {
                if (checkBox != null) {
                    checkBox.setChecked(super.isActivated());
                }
                if (fileLayout != null) {
                    fileLayout.setBackgroundResource(
                            super.isActivated() ? R.drawable.file_item_border_selected
                                    : R.drawable.item_border);
                }
                if (itemClickListener != null) {
                    itemClickListener.onFileCellSelected(itemView, super.getLayoutPosition(),
                            getItemId(), super.isActivated());
                }
            } else if (itemClickListener != null) {
                itemClickListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
            }
        }
    }

    /**
     * Picks a color by wrapping index over GROUP_PAGE_COLORS, e.g. with four colors, index 5 gives
     * the color at slot 1. The index must be non-negative, because % keeps the sign of a negative
     * index.
     */
    public void setGroupBackgroundColor(int index) {
        int color = AppDefs.GROUP_PAGE_COLORS[index % AppDefs.GROUP_PAGE_COLORS.length];
        if (file != null) {
            // Stores the color on the bound file as well as painting the indicator. With no file
            // bound yet, only the indicator changes.
            file.setFlagColor(color);
        }
        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(color);
        }
    }

    private void loadThumbnail(ImageView img, boolean isCenterCrop) {
        // Reads the file and viewMode stored by bind(), so it must only run after them.
        BinderPage page = file.getPage();
        // The play button is reset first so a recycled row never keeps one from an earlier GIF.
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }
        boolean isTileMode = viewMode == FilesAdapter.FileViewMode.TILE;

        // TILE mode loads real page content. Without a page it falls back to a large file-type
        // icon for BinderFile sources or the default large icon.
        if (isTileMode) {
            if (page == null) {
                EntityBase src = file.getSource();
                if (src instanceof BinderFile) {
                    // show file extension type icon
                    img.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) src, true));
                } else {
                    img.setImageResource(R.drawable.file_type_default_large);
                }
                return;
            }

            // A type 0 page is loaded through Glide with a whiteboard drawable from
            // createWhiteboardHolder as its placeholder.
            if (page.getType() == 0) {
                final Drawable drawable = BinderPageUtil.createWhiteboardHolder(page);
                RequestBuilder<Drawable> requestBuilder = Glide.with(
                        ApplicationDelegate.getContext()).asDrawable().load(page);
                // Disk caching is turned off for page loads. The PageThumbKey signature is folded
                // into Glide's cache key for the request.
                requestBuilder = requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                requestBuilder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerInside()
                                .placeholder(drawable)).transition(
                        DrawableTransitionOptions.withCrossFade()).into(img);
            } else if (page.isGif()) {
                // large GIF on a non-Wi-Fi connection: show a play button instead of loading it
                if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage()
                        && page.getOriginalResource() != null
                        && page.getOriginalResource().getContentLength() > 2 * 1024 * 1024) {
                    // Shows the play button only when all four conditions hold: no Wi-Fi, no local
                    // original image, an original resource exists, and that resource is over 2 *
                    // 1024 * 1024 = 2,097,152 bytes. Otherwise the GIF is shown at once.
                    if (gifPlayButton != null) {
                        gifPlayButton.setVisibility(View.VISIBLE);
                        // keep binder page and thumb image view for the play button click
                        gifPlayButton.setTag(R.id.tag_key_1, page);
                        // Both tags are read back by onClick when the play button is tapped.
                        gifPlayButton.setTag(R.id.tag_key_2, img);
                    }
                } else {
                    if (gifPlayButton != null) {
                        gifPlayButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, img);
                }
            } else {
                // Other page types load the same way but with no placeholder.
                RequestBuilder<Drawable> requestBuilder = Glide.with(
                        ApplicationDelegate.getContext()).asDrawable().load(page);
                requestBuilder = requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                requestBuilder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page))
                                .centerInside()).transition(
                        DrawableTransitionOptions.withCrossFade()).into(img);
            }
        } else {
            // Outside TILE mode no page is loaded. The image shows only the small file-type icon,
            // or the default icon for non-file sources.
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }

            if (img != null) {
                EntityBase entity = file.getSource();

                if (entity instanceof BinderFile) {
                    // show file extension type icon
                    img.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) entity, false));
                } else {
                    img.setImageResource(R.drawable.file_type_default);
                }
            }
        }
    }
}
