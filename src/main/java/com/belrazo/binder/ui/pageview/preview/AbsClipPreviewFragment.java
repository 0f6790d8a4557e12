/*
 * Shows a preview of a recorded video clip passed in through fragment arguments, with play, save,
 * share and discard buttons. onCreate reads the clip's path, name and length. When an entity is
 * supplied, it also builds a presenter and looks up the matching chat controller for its config.
 * onViewCreated then wires the buttons and hides sharing when branding or that config forbid it.
 * It also reads the clip's duration, size and a frame with MediaMetadataRetriever, writes
 * background and thumbnail JPEGs next to the clip, and shows the thumbnail with a time and size
 * line. Going back or discarding deletes the clip file, and subclasses adjust the action bar
 * through setActionBar.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

public abstract class AbsClipPreviewFragment extends MXFragment
        implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, ClipPreview {

    private static final String TAG = AbsClipPreviewFragment.class.getSimpleName();

    private ImageView thumbnailView;

    private Button saveButton;

    private Button shareButton;

    private Button discardButton;

    private TextView infoView;

    /**
     * Only created when the arguments carry an EntityVO, so every use checks it for null.
     */
    protected ClipPreviewPresenter mPresenter;

    /**
     * Assigned a new VideoClipVO in onCreate before any view exists; generateClipImages later
     * fills in its size and image paths.
     */
    protected VideoClipVO mClipInfo;

    private ChatControllerImpl chatController;

    /**
     * Stays null unless a chat controller is registered for the binder, in which case it can turn
     * sharing off.
     */
    private ChatConfig chatConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadClipInfo();
    }

    /**
     * Pressing back deletes the clip file from disk.
     */
    @Override
    public boolean onBack() {
        deleteClip();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) view.findViewById(R.id.tv_info);
        view.findViewById(R.id.image_play).setOnClickListener(this);
        saveButton = (Button) view.findViewById(R.id.clip_save_button);
        saveButton.setOnClickListener(this);
        shareButton = (Button) view.findViewById(R.id.clip_share_button);
        shareButton.setOnClickListener(this);
        discardButton = (Button) view.findViewById(R.id.clip_discard_button);
        discardButton.setOnClickListener(this);

        // The share button is hidden when branding or the chat config disallows sharing.
        boolean allowShare = Branding.getInstance().hasShareOption();
        if (chatConfig != null) {
            allowShare = allowShare && chatConfig.isShareFileEnabled();
        }
        if (!allowShare) {
            shareButton.setVisibility(View.GONE);
        }
        // Image generation runs here, after the views are looked up, because showClipInfo writes
        // into thumbnailView and infoView; the presenter attaches only afterwards.
        refreshClip();

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter drops its view reference before the fragment's views go away, so late
        // upload callbacks skip the view.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The returned configuration calls back into setActionBar, so a subclass changes the bar
        // by overriding that method.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                AbsClipPreviewFragment.this.setActionBar(actionbar);
            }
        };
    }

    protected void setActionBar(ActionBarView actionbar) {
        actionbar.hideLeftButton();
        actionbar.setTitle(R.string.Preview);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_play) {
            // Play opens the clip path wrapped with the FILE scheme through UIDevice and does
            // nothing when the path is empty; ids other than play and discard are not handled in
            // this method.
            if (!TextUtils.isEmpty(mClipInfo.getPath())) {
                UIDevice.playVideo(ApplicationDelegate.getContext(),
                        Scheme.FILE.wrap(mClipInfo.getPath()));
            }
        } else if (id == R.id.clip_discard_button) {
            // Discard removes the file first, then closes the screen.
            deleteClip();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void deleteClip() {

        // forceDelete throws when the file is missing or cannot be removed, and that IOException
        // is only printed, so deleting an already removed clip just prints a stack trace.
        if (mClipInfo != null && !TextUtils.isEmpty(mClipInfo.getPath())) {
            Log.i(TAG, "deleting clip: {}", mClipInfo.getPath());
            try {
                FileUtils.forceDelete(new File(mClipInfo.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void generateClipImages(VideoClipVO record) {

        // Returns without touching the record when the path is empty or the file no longer exists,
        // leaving its size and image paths unset.
        if (TextUtils.isEmpty(record.getPath())) {
            return;
        }
        File sourceFile = new File(record.getPath());
        if (!sourceFile.exists()) {
            return;
        }
        File parent = sourceFile.getParentFile();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(record.getPath());

            // A missing or non-numeric duration makes parseLong throw NumberFormatException, which
            // keeps the length taken from the arguments.
            String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                record.setLength(Long.parseLong(sDuration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            float fetchTime = record.getLength() / 1000.0f + 3.0f;   // fetch a frame at 3 seconds after the end of the clip
            // getFrameAtTime takes microseconds, so seconds are multiplied by 1,000,000: a 10,000
            // ms clip gives fetchTime 13.0 and a request at 13,000,000 us.
            Bitmap bitmap = retriever.getFrameAtTime((int) (1000.0f * fetchTime * 1000.0f));
            // Each miss steps back one second and retries; the loop ends on the first frame found
            // or after the try at 0 s or below, so the 13.0 example tries 12, 11 and so on down to
            // 0.
            while (bitmap == null) {
                fetchTime -= 1.0f;
                bitmap = retriever.getFrameAtTime((int) (1000.0f * fetchTime * 1000.0f));
                if (fetchTime <= 0 || bitmap != null) {
                    break;
                }
            }
            if (bitmap == null) {
                // fetch the first frame instead
                bitmap = retriever.getFrameAtTime();
            }
            // Without any frame no images are written, and the record's width, height and image
            // paths stay as they were.
            if (bitmap != null) {
                String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    // Integer.valueOf also throws NumberFormatException for a null string, so a
                    // missing or non-numeric width or height falls back to 1024.
                    record.setWidth(Integer.valueOf(sWidth));
                } catch (NumberFormatException e) {
                    record.setWidth(1024);
                }
                String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    record.setHeight(Integer.valueOf(sHeight));
                } catch (NumberFormatException e) {
                    record.setHeight(1024);
                }
                // One timestamp prefixes both outputs, so the background and thumbnail from the
                // same run share a name stem in the clip's folder.
                String timeString = String.valueOf(System.currentTimeMillis());
                File destFile = new File(parent, timeString + "background" + ".jpg");
                // ImageProcessor sizes the frame against a 1024 by 1024 bound from the clip's
                // width and height, and the path returned by createScaledBitmap becomes the
                // background path.
                int[] size = ImageProcessor.getSizeInFrameWithAspect(record.getWidth(),
                        record.getHeight(), 1024, 1024);
                // generate background image
                record.setBackgroundPath(ImageUtil.createScaledBitmap(bitmap, destFile, size[0], size[1], 85));

                destFile = new File(sourceFile.getParentFile(), timeString + "thumbnail" + ".jpg");

                // The thumbnail is written from the same frame and its returned path stored on the
                // record, which save and share in ClipPreviewPresenterImpl pass on with the clip.
                record.setThumbnailPath(ImageUtil.createThumbnail(bitmap, destFile, 380, 336, 90));
            }
        } catch (Exception e) {
            // Any other failure, such as setDataSource rejecting the file, is logged and leaves
            // the record partly filled.
            Log.e(TAG, "createRecord()", e);
        } finally {
            try {
                // The retriever is released on every path, including failures.
                retriever.release();
            } catch (IOException e) {
                // the compile SDK declares release() as throwing (AutoCloseable)
                e.printStackTrace();
            }
        }
    }

    private void loadClipInfo() {
        mClipInfo = new VideoClipVO();

        BinderObject binder = null;
        Bundle args = super.getArguments();
        if (args != null) {
            // Reads the argument keys duration, recordName and path; absent keys give 0 or empty
            // strings.
            mClipInfo.setLength(args.getLong("duration", 0));
            mClipInfo.setName(args.getString("recordName", ""));
            mClipInfo.setPath(args.getString("path", ""));
            Object entity = Parcels.unwrap(args.getParcelable("entity"));
            // A fresh BinderObject carrying just the entity's object id becomes the presenter's
            // binder.
            if (entity instanceof EntityVO) {
                binder = new BinderObject();
                binder.setObjectId(((EntityVO) entity).getObjectId());
            }
        }
        if (binder != null) {
            mPresenter = new ClipPreviewPresenterImpl();
            mPresenter.initialize(binder);
            // The controller is looked up in ActionListenerManager under the binder's id and the
            // key ChatController; if none is registered, chatConfig stays null and only branding
            // decides sharing.
            ChatControllerImpl bindChatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(binder.getUserBinder().getBinderId(), "ChatController");
            if (bindChatController != null) {
                chatController = bindChatController;
                this.chatConfig = chatController.getChatConfig();
            }

        }
    }

    private void refreshClip() {
        generateClipImages(mClipInfo);
        showClipInfo();
    }

    private void showClipInfo() {
        // Skips updating when detached; otherwise thumbnailView gets the generated thumbnail as
        // its background.
        if (mClipInfo == null || super.isDetached()) {
            return;
        }
        thumbnailView.setBackgroundDrawable(Drawable.createFromPath(mClipInfo.getThumbnailPath()));
        String sizeString = null;
        if (!TextUtils.isEmpty(mClipInfo.getPath())) {
            File file = new File(mClipInfo.getPath());
            if (file.exists()) {
                long size = FileUtils.sizeOf(file);
                sizeString = FileUtils.byteCountToDisplaySize(size);
            }
        }
        // Size text falls back to "0" when the path is empty or the file is gone; otherwise
        // commons-io rounds down, so 2,500,000 bytes shows as "2 MB".
        if (TextUtils.isEmpty(sizeString)) {
            sizeString = "0";
        }
        // The line shows the clip time formatted from the length and the size, separated by a bar.
        infoView.setText(String.format("%s | %s",
                AndroidUtils.formatClipTime(mClipInfo.getLength()), sizeString));
    }
}
