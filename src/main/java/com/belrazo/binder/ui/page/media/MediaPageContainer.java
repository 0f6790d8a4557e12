/*
 * Builds its views in code: a thumbnail that fills the container and a centred play button over
 * it. When the container is attached with a BinderPage as its tag, it keeps that page and decodes
 * the page's downloaded thumbnail into the image. Play downloads the original file and starts a
 * viewing activity for it with an audio or video MIME type and read permission on the file's URI.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.util.FileUriParser;

import java.io.File;

/**
 * Shows an audio or video page by its picture with a play button; play fetches the recording and
 * hands it to the phone's player.
 */
public class MediaPageContainer extends PageContainer {

    private final ImageView thumbnail;
    private final ImageView playButton;

    public MediaPageContainer(Context context) {
        super(context);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbnail, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a BinderPage tag starts a thumbnail load; with any other tag the image stays empty.
        if (getTag() instanceof BinderPage) {
            mPage = (BinderPage) getTag();
            mPage.downloadThumbnailPath(new Listener() {
                @Override
                public void onComplete(String clientReqId, String path) {
                    // BitmapFactory.decodeFile returns null for a file it can't decode, and
                    // setting a null bitmap leaves the image empty.
                    thumbnail.setImageBitmap(android.graphics.BitmapFactory.decodeFile(path));
                }
            });
        }
    }

    private void play() {
        // If no page has been set, a tap does nothing.
        if (mPage != null) {
            mPage.downloadOriginalImage(new Listener() {
                @Override
                public void onComplete(String clientReqId, String path) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // 40 is the audio page type; 30 and 70 are video
                    intent.setDataAndType(FileUriParser.fileToUri(getContext(), new File(path)),
                            mPage.getType() == 40 ? "audio/*" : "video/*");
                    // NEW_TASK is needed because the activity is started from a view's context,
                    // which need not be an activity; the read grant lets the player open the URI
                    // that FileUriParser built.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Lets each download callback above supply only onComplete. Errors and progress are dropped,
     * so a failed download leaves the thumbnail blank or makes a tap on play do nothing.
     */
    private abstract static class Listener implements EntityBase.OnDownloadListener {
        @Override
        public void onError(String clientReqId, int error, String errorMessage) {
        }

        @Override
        public void onProgressUpdate(String clientReqId, long downloaded, long total) {
        }
    }
}
