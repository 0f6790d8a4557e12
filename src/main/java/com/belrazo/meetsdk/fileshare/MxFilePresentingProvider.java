/*
 * Extends FilePresentingProvider with the calls needed to share content in a meet: existing files,
 * agent and binder files, whiteboards, web notes, URLs, videos, geolocations and single pages.
 * Most of these calls report through an ApiCallback. It also exposes the presenting view and
 * fragment, laser pointer notices and the page being shared. Two extra listeners are kept apart:
 * the internal event listener carries UI requests such as image picking, context menus, bubbles
 * and text styles, while the lifecycle listener only hears that presenting stopped.
 */
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import java.util.List;
import java.util.Map;

/**
 * The SDK's side of presenting files and pages in a meet.
 */
public interface MxFilePresentingProvider extends FilePresentingProvider {
    void init();
    void postLogToServer(String log);
    void setOnIFilePresentingEventListener( MxFilePresentingProvider.OnInternalFilePresentingEventListener mFilePresentingEventListener);
    void shareExistedFile(ApiCallback<Void> callback);
    void shareAgentFiles(XeAgent xeAgent, Entry folder, UserBinder binder, ApiCallback<Void> callback);
    /**
     * Whiteboard width and height are passed as long values; shareWhiteBoard also takes a file
     * name.
     */
    void addWhiteBoard(long width, long height, ApiCallback<Void> callback);
    void shareWhiteBoard(long width, long height, String fileName, ApiCallback<Void> callback);
    void addFile(String filePath, ApiCallback<Void> callback);
    void shareBinderFiles(String binderId, List<BinderFile> files, ApiCallback<Void> callback);
    void shareWebNote(String filePath, String fileName, ApiCallback<Void> callback);
    void shareUrlFile(String filePath, String fileName, ApiCallback<Void> callback);
    /**
     * Besides the path and name, a video share carries its width, height, the backgroupPath and
     * thumbnailPath paths, and a length.
     */
    void shareVideoFile(String filePath, String fileName, long width, long height, String backgroupPath, String thumbnailPath, long length, ApiCallback<Void> callback);
    /**
     * tags is a string-to-string map passed along with the location's path, name, size and
     * thumbnail.
     */
    void shareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath, Map<String, String> tags, ApiCallback<Void> callback);
    void quitShare(ApiCallback<Void> callback);
    ViewGroup getPresentingView();
    void onPresenterChanged();
    Fragment createFilePresentingFragment();
    /**
     * Redeclared with the same signature as in FilePresentingProvider.
     */
    AnnotationToolProvider getToolProvider();
    void startShareWithPage(BinderPage curPage, ApiCallback<Void> callback);
    void setLifecycleListener(MxFilePresentingProvider.OnLifecycleEventListener listener);
    /**
     * Unlike the other calls, this callback receives a Boolean result rather than Void.
     */
    void deleteCurrentPage(ApiCallback<Boolean> callback);
    boolean isSharingStarted();
    void notifyLaserPointerCleared(String pageId);
    /**
     * Laser pointer positions are whole-number coordinates tied to a page id; clearing needs only
     * the page id.
     */
    void notifyLaserPointerMoved(String pageId, long x, long y);
    BinderPage getSharingPage();
    void endShare(ApiCallback<Void> callback);
    void forceEndShare(ApiCallback<Void> callback);

    interface OnInternalFilePresentingEventListener {
        void onSharingPageSwitched();

        void onPickImage(FilePresentingProvider filePresentingProvider);

        void onEditSignature(FilePresentingProvider filePresentingProvider);

        /**
         * Passes the anchor rectangle, the selected shape's draw style and whether the shape can
         * be edited.
         */
        void onShowSelectContextMenu(FilePresentingProvider filePresentingProvider, RectF anchor, ShapeDrawStyle drawStyle, boolean isCanEdit);

        void onHideSelectContextMenu(FilePresentingProvider filePresentingProvider);

        /**
         * The bubble is passed as a plain Object, so listeners cannot rely on its type from this
         * signature.
         */
        void onCreateAudioBubble(FilePresentingProvider filePresentingProvider, Object reference);

        void onEditAudioBubble(FilePresentingProvider filePresentingProvider, Object reference);

        void onShowBubblePlayIndicator(FilePresentingProvider filePresentingProvider, boolean show, RectF anchor);

        /**
         * Carries everything needed to draw the text. fontColor and strokeColor are boxed
         * Integers, so unlike the other arguments they can be null.
         */
        void onShowBubbleText(FilePresentingProvider filePresentingProvider, String text, float x, float y, Integer fontColor, float absoluteSize, Integer strokeColor, float strokeWidth, Typeface typeface);

        void onShowTextStyleSelectView(FilePresentingProvider filePresentingProvider);

        void onHideTextStyleSelectView(FilePresentingProvider filePresentingProvider);
    }

    /**
     * Narrower than OnFilePresentingEventListener: its stop notice takes no provider argument.
     */
    interface OnLifecycleEventListener {
        void onFilePresentingStopped();
    }
}
