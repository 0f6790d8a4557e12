/*
 * Lets a fragment in a live meet pick content to share, and turns each pick into a call on an
 * OnShareFileCallback. showFileSelector opens a chooser whose entries start galleries, the camera,
 * local storage, web note and web clip editors, location, binder page import, remote agent login
 * or cloud storage choosers. Their answers come back through onActivityResult,
 * onRequestPermissionsResult or events on the shared bus. Each answer is reduced to a file path,
 * URL, video info, location bitmap or binder file list before it is passed on. The host must
 * forward its activity and permission results here and call cleanup when done, because the
 * constructor registers this object on the bus.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

public class ShareFileHelper {
    private static final String logTag = ShareFileHelper.class.getSimpleName();
    /**
     * Host fragment that starts every chooser and permission request, so their results return to
     * that fragment and must be forwarded here. A null host, or one with no activity, counts as
     * destroyed.
     */
    private final Fragment originalFragment;
    /**
     * Receiver of every share result. It is cleared by cleanup, and each delivery checks for null,
     * so results that arrive after cleanup are silently dropped.
     */
    private OnShareFileCallback callback;

    /**
     * Created on the first showFileSelector call and reused afterwards, so the same entry listener
     * serves every later showing of the chooser.
     */
    private FileImportFragment fileImportFragment;
    /**
     * Records which flow asked for location permission under request code 111. It is true when
     * autoShareLoction asked and false when openLocation asked, so a grant resumes the right flow.
     */
    private boolean autoShareLocationPending;

    public ShareFileHelper(Fragment originalFragment, OnShareFileCallback callback) {
        this.originalFragment = originalFragment;
        this.callback = callback;
        // Each instance receives bus events from construction until cleanup. A new helper created
        // without cleaning up the old one leaves both subscribed, and both deliver to their own
        // callbacks.
        BusProvider.getInstance().register(this);
    }

    /**
     * Must be paired with the constructor. It unregisters from the bus and drops the callback so
     * that no further shares are delivered.
     */
    public void cleanup() {
        this.callback = null;
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Bus handler for results posted by screens opened elsewhere. Uploaded resources are accepted
     * only when their arguments carry the meet marker; binder page imports and agent file shares
     * are accepted without that check.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent evt) {
        switch (evt.getId()) {
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE:
                if (isRequestFromMeet(evt)) {
                    BinderFolder folder = (BinderFolder) evt.getSource();
                    // The tag holds the uploaded file paths. Each path is shared separately, in
                    // list order, through onShareFile.
                    List<String> list = (List) evt.getTag();
                    for (int i = 0; i < list.size(); i++) {
                        if (callback != null) {
                            callback.onShareFile(list.get(i));
                        }
                    }
                }
                break;
            case ActionEvent.ACTION_LIVE_MEET_IMPORT_BINDER_PAGES:
                // handle import binder files result
                List<DecoratedFile> listFiles = (List<DecoratedFile>) evt.getSource();
                Bundle bundle = (Bundle) evt.getTag();
                // binder_id defaults to null, so a missing key lands in the error branch below
                // instead of sharing files with no binder.
                String binderId = bundle.getString("binder_id", null);

                if (listFiles == null || binderId == null) {
                    Log.e(logTag, "Error, files or binder is null when import pages from binder.");
                    break;
                }

                List<BinderFile> binderFiles = new ArrayList<>();
                // Each DecoratedFile is unwrapped to the BinderFile it decorates, and the files
                // are handed over together with the binder id.
                for (DecoratedFile decoratedFile : listFiles) {
                    binderFiles.add((BinderFile) decoratedFile.getSource());
                }
                if (callback != null) {
                    callback.onShareBinderFiles(binderId, binderFiles);
                }
                break;
            case ActionEvent.ACTION_LIVE_MEET_SHARE_AGENT_FILE:
                XeAgent xeAgent = (XeAgent) evt.getSource();
                Entry entry = (Entry) evt.getTag();
                // The binder comes from XeAgentManager, where chooser entry 8 stored the meet
                // binder before opening the agent login screen.
                UserBinder binder = XeAgentManager.getUserBinder();
                if (callback != null) {
                    callback.onShareRemoteDesktopFile(xeAgent, entry, binder);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle the show file selector event
     *
     * @param fm The FragmentManager
     */
    public void showFileSelector(FragmentManager fm) {
        // Returns early when the host has no activity, since the chooser and its entries all use
        // the host's context.
        if (isFragmentDestroyed()) {
            Log.w(logTag, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        // launch file import UI
        if (fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance(new FileImportFragment.OnFileImportEntryListener() {
                @Override
                public void onFileEntryClick(int entryId, View view, Bundle args) {
                    // Entry ids map to actions as written below. Any id not listed goes to the
                    // cloud storage provider, which receives the id itself.
                    switch (entryId) {
                        case 2:
                            openLocalStorage();
                            break;
                        case 3:
                            if (callback != null) {
                                callback.onShareWhiteboard();
                            }
                            break;
                        case 4:
                            // Request code 300 brings the finished web note back through
                            // onActivityResult.
                            WEditorFragment.createWebNoteForLiveMeet(originalFragment.getContext(), originalFragment, 300, null, null);
                            break;
                        case 6:
                            openLocation();
                            break;
                        case 7:
                            // Request code 301 brings the clip back through onActivityResult,
                            // either as a URL or as a file path.
                            WebClipFragment.showForResult(originalFragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;
                        case 8: {
                            // The meet binder and event id are stored in XeAgentManager before the
                            // login screen opens. When there is no meet binder, this entry does
                            // nothing.
                            UserBinder binder = LiveMeetManager.getInst().getUserBinder();
                            if (binder != null) {
                                XeAgentManager.setUserBinder(binder);
                                XeAgentManager.setEventId(160);
                                Context context = originalFragment.getContext();
                                UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY),
                                        XeAgentLoginFragment.class.getName(), null);
                            }
                            break;
                        }
                        case 9:
                            importBinderPages();
                            break;
                        case 14:
                            // In container mode a single photo is picked with request code 2;
                            // otherwise the multi-photo picker is used with request code 7.
                            if (Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                                GalleryUtil.pickPhoto(originalFragment, 2);
                            } else {
                                GalleryUtil.pickPhotos(originalFragment.getContext(), originalFragment, 7);
                            }
                            break;
                        case 15:
                            pickVideos();
                            break;
                        case 16:
                            takePhoto();
                            break;
                        case 17:
                            takeVideo();
                            break;
                        case 18: {
                            // A sharing action registered by the host takes precedence. The
                            // repositories screen opens only when handleMoreBtnClick reports that
                            // nothing consumed the click.
                            if (!handleMoreBtnClick(originalFragment.getContext(), null)) {
                                Bundle args2 = new Bundle();
                                args2.putString("REQUEST_FROM", "MEET");
                                UIDevice.showAdaptiveUI(originalFragment.getContext(),
                                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                        RepositoriesFragment.class.getName(), args2);
                            }
                            break;
                        }
                        default: {
                            PartnerServiceFactory partnerServiceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                            if (partnerServiceFactory != null) {
                                CloudStorageServiceProvider provider = partnerServiceFactory.getCloudStorageProvider();
                                if (provider != null) {
                                    Bundle args2 = new Bundle();
                                    // The chooser arguments name the app data folder for downloads
                                    // and carry the same REQUEST_FROM marker that
                                    // isRequestFromMeet checks on upload events.
                                    args2.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                                    args2.putString("REQUEST_FROM", "MEET");
                                    args2.putBoolean("flattened", true);
                                    provider.startFileChooser(originalFragment.getContext(), entryId, args2);
                                }
                            }
                            break;
                        }
                    }
                    // The chooser is dismissed after every entry, including entries that only
                    // request a permission or do nothing at all.
                    if (fileImportFragment != null) {
                        fileImportFragment.dismiss();
                    }
                }
            }, true);
        }
        fileImportFragment.show(fm, null);
    }

    /**
     * Handle the activity result event
     *
     * @param requestCode The request code
     * @param resultCode  The result code
     * @param data        The returned data
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Nothing is processed once the host has lost its activity, and that includes the
        // PageSourceHelper hand-off at the end.
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onActivityResult: original fragment is destroyed!!");
            return;
        }
        // Request codes 132, 300, 301 and 302 are handled directly. Every code, whether handled
        // here or not, is then also passed to PageSourceHelper below.
        switch (requestCode) {
            case 132:
                // A cancelled pick or missing data leaves uri null, so nothing is copied or
                // shared.
                Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                if (uri != null) {
                    String fileName = null;
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        fileName = FileUriParser.getFileNameFromContentUri(uri, originalFragment.getActivity().getContentResolver());
                        // A provider's display name may contain path separators, and only the part
                        // after the last one is kept. For example, "docs/report.pdf" splits into
                        // "docs" and "report.pdf", and "report.pdf" is used.
                        if (fileName != null && fileName.contains(File.separator)) {
                            String[] list = fileName.split(File.separator);
                            fileName = list[list.length - 1];
                        }
                    } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                        fileName = uri.getLastPathSegment();
                    }
                    // Schemes other than content and file, or a provider that returns no name,
                    // fall back to a random UUID so the copy still gets a name.
                    if (fileName == null) {
                        Log.d(logTag, "use UUID as file name");
                        fileName = UUID.randomUUID().toString();
                    }
                    // The picked content is copied into the SDK's resource temp folder, and the
                    // absolute path of the copy is shared instead of the URI.
                    File file = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), fileName);
                    CoreFileUtil.copyFile(originalFragment.getContext(), uri, file);
                    Log.d(logTag, "pick file, uri=" + uri + ", name=" + file.getName());
                    if (callback != null) {
                        callback.onShareFile(file.getAbsolutePath());
                    }
                }
                break;
            case 300: {
                if (resultCode == Activity.RESULT_OK) {
                    // Only the web note creation action is accepted. The shared path is a cache
                    // copy of the returned URI, paired with the file_name extra.
                    String action = data.getAction();
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(action)) {
                        Uri fileUri = data.getData();
                        String name = data.getExtras().getString("file_name");
                        if (callback != null) {
                            callback.onShareWebNote(FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), fileUri), name);
                        }
                    }
                }
                break;
            }
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    // A web_url extra wins over web_clip_path when both are present. A URL is
                    // shared with the localized Web Page title, and a clip path is shared as a
                    // plain file.
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.onShareWebUrl(url, ApplicationDelegate.getString(R.string.Web_Page));
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String filePath = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.onShareFile(filePath);
                        }
                    }
                }
                break;
            case 302:
                BinderPage page = null;
                // A minimal BinderPage holding only the item id and object id is rebuilt from the
                // parceled BinderPageVO in the entity extra. Any other payload leaves page null.
                if (data != null) {
                    Parcelable p = data.getParcelableExtra("entity");
                    Object obj = Parcels.unwrap(p);
                    if (obj instanceof BinderPageVO) {
                        page = new BinderPage();
                        page.setId(((BinderPageVO) obj).getItemId());
                        page.setObjectId(((BinderPageVO) obj).getObjectId());
                    }
                }
                // The editor lock is released before the result code is checked, so a cancelled
                // edit unlocks the page as well.
                LiveMeetManager.getInst().lockWebEditor(page, false);
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    // Only an UPDATE_WEB_NOTE result with a data URI writes the edited note back,
                    // using a cache copy of that file.
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                        Uri fileUri = data.getData();
                        if (fileUri != null) {
                            // update the web note to meeting binder
                            LiveMeetManager.getInst().updateWebNote(page, FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), fileUri));
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Every result is offered here, including those already handled above and location results
        // under request code 10. PageSourceHelper reports processed media back through this
        // callback.
        PageSourceHelper.onActivityResult(originalFragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                // Only message 1012 with a data bundle is acted on. arg1 decides how msg.obj is
                // cast and which share method receives it, and unknown arg1 values are ignored.
                switch (msg.what) {
                    case 1012:
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            if (msg.arg1 == 2) {
                                List<ImageProcessor.BitmapInfo> infoList = (List<ImageProcessor.BitmapInfo>) msg.obj;
                                sharePhotos(infoList);
                            } else if (msg.arg1 == 4) {
                                ImageProcessor.VideoInfo vi = (ImageProcessor.VideoInfo) msg.obj;
                                sharePickedVideo(vi);
                            } else if (msg.arg1 == 5) {
                                ImageProcessor.VideoInfo vi = (ImageProcessor.VideoInfo) msg.obj;
                                shareTakenVideo(vi);
                            } else if (msg.arg1 == 1 || msg.arg1 == 6) {
                                ImageProcessor.BitmapInfo bi = (ImageProcessor.BitmapInfo) msg.obj;
                                shareTakenPhoto(bi);
                            } else if (msg.arg1 == 8) {
                                ImageProcessor.BitmapInfo bi = (ImageProcessor.BitmapInfo) msg.obj;
                                shareGeoLocation(bi);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, requestCode, resultCode, data);
    }


    /**
     * The host must forward its permission results here. Code 107 resumes the local storage picker
     * and code 111 resumes location. Only the first grant result is read, an empty array counts as
     * denied, and a denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 107: {
                boolean isAllow = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isAllow) {
                    openLocalStorage();
                }
                break;
            }
            case 111: {
                boolean isAllow = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isAllow) {
                    // The flag set by whichever flow asked decides between sharing the current
                    // location directly and opening the location screen.
                    if (autoShareLocationPending) {
                        autoShareLoction();
                    } else {
                        openLocation();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Open the local storage
     */
    private void openLocalStorage() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "openLocalStorage: original fragment is destroyed!!");
            return;
        }

        // A true answer from AndroidUtils.checkSelfPermission leads to a request under code 107.
        // After a grant, onRequestPermissionsResult calls this method again.
        if (AndroidUtils.checkSelfPermission(originalFragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(logTag, "Request <READ_EXTERNAL_STORAGE> permission");
            originalFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    107);
            return;
        }

        // Container mode uses the system content picker, limited to local openable files of any
        // type and answered under code 132. Otherwise the in-app explorer opens, carrying the meet
        // marker.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            originalFragment.startActivityForResult(intent, 132);
        } else {
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "MEET");
            UIDevice.showAdaptiveUI(originalFragment.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    LocalFileExplorerFragment.class.getName(), args);
        }
    }

    /**
     * Pick videos from the gallery to share
     */
    private void pickVideos() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "pickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "pickVideos()");

        GalleryUtil.pickVideos(originalFragment, 5);
    }

    /**
     * Open the camera to take a photo to share
     */
    private void takePhoto() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "takePhoto: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "takePhoto()");

        // Rotation is locked before the camera opens and is released again in shareTakenPhoto.
        AndroidUtils.lockScreenRotation(true, originalFragment.getActivity());
        CameraUtil.takePhoto(originalFragment, 3);
    }

    /**
     * Open the camera to take a video to share
     */
    private void takeVideo() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "takeVideo: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "takeVideo()");

        // Rotation is locked before the camera opens and is released again in shareTakenVideo.
        AndroidUtils.lockScreenRotation(true, originalFragment.getActivity());
        CameraUtil.takeVideo(originalFragment, 6);
    }

    /**
     * Open the binder selector
     */
    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle arguments = new Bundle();
        // The selector is set to list files, hide binder creation and the current binder, and tag
        // its result with action id 140. It is shown under the select_binder_fragment tag.
        arguments.putBoolean("show_files", true);
        arguments.putBoolean("show_create_binder", false);
        arguments.putBoolean("show_current_binder", false);
        arguments.putInt("action_id", 140);

        UIDevice.showAdaptiveUI(originalFragment.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectBinderFragment.class.getName(), arguments, "select_binder_fragment");
    }

    /**
     * Open the location UI
     */
    private void openLocation() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "openLocation: original fragment is destroyed!!");
            return;
        }

        UserBinder parentBinder = LiveMeetManager.getInst().getBinderObject().getUserBinder();

        // A location callback supplied by the host, when set and when the meet has a binder,
        // replaces the built-in flow entirely and receives the binder id.
        if (MXUICustomizer.getOnLocationClickedCallback() != null && parentBinder != null) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(parentBinder.getBinderId(), null);
            return;
        }

        Log.d(logTag, "openLocation()");

        if (AndroidUtils.checkSelfPermission(originalFragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(logTag, "Request <ACCESS_FINE_LOCATION> permission");
            // Clearing the flag makes a grant of code 111 reopen this screen instead of
            // auto-sharing.
            autoShareLocationPending = false;
            originalFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        }

        // The location screen is opened for result with request code 10 on the host, so its answer
        // returns through onActivityResult.
        UIDevice.showAdaptiveUIForResult(originalFragment.getContext(), originalFragment, 10, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                LocationFragment.class.getName(), null, null);
    }

    /**
     * The callback method for picking photos to share
     *
     * @param pics The picked photos
     */
    private void sharePhotos(List<ImageProcessor.BitmapInfo> pics) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onPickPhotos()");

        // A null list is rejected, while an empty list simply shares nothing. Each photo's path is
        // shared separately, in order.
        if (pics == null) {
            Log.e(logTag, "Invalid parameters pics=" + pics);
            return;
        }

        for (int i = 0; i < pics.size(); i++) {
            ImageProcessor.BitmapInfo info = pics.get(i);
            if (callback != null) {
                callback.onShareFile(info.path);
            }
        }
    }

    /**
     * The callback method for picking videos to share
     *
     * @param vi The video info
     */
    private void sharePickedVideo(ImageProcessor.VideoInfo vi) {
        // Unlike the other share methods, this one rejects a null video before checking the host.
        if (vi == null)
            return;

        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        // A video known only by its URI is copied into the resource temp folder. path is set and
        // uri is cleared on the same object, so the callback gets a file path rather than a URI.
        if ((TextUtils.isEmpty(vi.path)) && vi.uri != null) {
            File file = CoreFileUtil.copyFileToDirectory(originalFragment.getContext(), vi.uri,
                    SdkFactory.getBinderSdk().getResourceTempFolder());
            vi.path = file.getAbsolutePath();
            vi.uri = null;
        }

        Log.d(logTag, "onPickVideos() - succeed");
        if (callback != null) {
            callback.onShareVideoFile(vi);
        }
    }

    /**
     * The callback method for taking video to share
     *
     * @param vi The video info
     */
    private void shareTakenVideo(ImageProcessor.VideoInfo vi) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        // Rotation is unlocked before the null check, so the lock taken in takeVideo is released
        // even when no video came back.
        AndroidUtils.lockScreenRotation(false, originalFragment.getActivity());
        if (vi == null)
            return;

        // The same URI-to-file copy as for picked videos is applied, so both video paths hand over
        // a local file.
        if ((TextUtils.isEmpty(vi.path)) && vi.uri != null) {
            File file = CoreFileUtil.copyFileToDirectory(originalFragment.getContext(), vi.uri,
                    SdkFactory.getBinderSdk().getResourceTempFolder());
            vi.path = file.getAbsolutePath();
            vi.uri = null;
        }
        if (callback != null) {
            callback.onShareVideoFile(vi);
        }
    }

    /**
     * The callback method for taking photo to share
     *
     * @param bi The bitmap info
     */
    private void shareTakenPhoto(ImageProcessor.BitmapInfo bi) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        // Rotation is unlocked before the null check, so the lock taken in takePhoto is released
        // even when no photo came back.
        AndroidUtils.lockScreenRotation(false, originalFragment.getActivity());
        if (bi == null)
            return;

        if (callback != null) {
            callback.onShareFile(bi.path);
        }
    }

    /**
     * The callback method for sharing the location
     *
     * @param bi The bitmap info
     */
    private void shareGeoLocation(ImageProcessor.BitmapInfo bi) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onGeoLocation()");
        if (bi == null) {
            Log.e(logTag, "Invalid parameters info=" + bi);
            return;
        }
        // BinderPageUtil derives the default file name from the bitmap info and the host activity,
        // and the name is handed on together with the bitmap.
        String fileName = BinderPageUtil.getGeoLocationFileDefaultName(bi, originalFragment.getActivity());
        if (callback != null) {
            callback.onShareGeoLocation(bi, fileName);
        }
    }

    private boolean isFragmentDestroyed() {
        // The host counts as destroyed when it is missing or detached from its activity. Entry
        // points such as showFileSelector and onActivityResult check this before touching the
        // host.
        return originalFragment == null || originalFragment.getActivity() == null;
    }

    private boolean isRequestFromMeet(ActionEvent event) {
        boolean result = false;
        // Events without arguments, or with any other REQUEST_FROM value, are treated as not
        // coming from the meet.
        if (event.getArguments() != null) {
            String from = event.getArguments().getString("REQUEST_FROM");
            result = "MEET".equals(from);
        }
        return result;
    }

    /**
     * Registers the meet binder and destination folder as the resource uploader, then looks up the
     * controller stored under the meet id. It returns true only when that controller has an
     * add-sharing-files listener, which is then invoked with null arguments.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder destFolder) {
        MXUICustomizer.setResourceUploader(LiveMeetManager.getInst().getBinderObject(), destFolder);
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        boolean consume = false;
        if (meetSessionController != null && meetSessionController.getAddSharingFilesActionListener() != null) {
            meetSessionController.getAddSharingFilesActionListener().onAction(null, null);
            consume = true;
        }
        return consume;
    }

    /**
     * Shares the device's current location without showing the location screen. If permission is
     * needed, the pending flag is set and the method runs again after a grant of code 111.
     * Otherwise the host's progress indicator shows while the location provider resolves the
     * place.
     */
    public void autoShareLoction() {
        Context context = originalFragment.getContext();
        if (AndroidUtils.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(logTag, "Request <ACCESS_FINE_LOCATION> permission");
            autoShareLocationPending = true;
            originalFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        } else {
            if (originalFragment instanceof MvpView) {
                ((MvpView) originalFragment).showProgress();
            }
            autoShareLocationPending = false;
            LocationServiceFactory provider = ApplicationDelegate.getInstance().getLocationServiceFactory();
            if (provider != null) {
                provider.getLocationProvider().getCurrentLocation(context, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object response) {
                        handleLocationResult((MXPlace) response);
                    }

                    // Hides the progress indicator and replays the place as a successful
                    // request-code-10 result with a place extra. It therefore follows the same
                    // onActivityResult path as an answer from the location screen opened in
                    // openLocation.
                    public void handleLocationResult(final MXPlace response) {
                        if (originalFragment instanceof MvpView) {
                            ((MvpView) originalFragment).hideProgress();
                        }
                        Intent i = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("place", response);
                        i.putExtras(bundle);
                        onActivityResult(10, Activity.RESULT_OK, i);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Errors only log and hide the progress indicator; nothing is shared.
                        Log.e(logTag, "errorCode:" + errorCode + ", message:" + message);
                        if (originalFragment instanceof MvpView) {
                            ((MvpView) originalFragment).hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host to carry out each share. Every method receives a resolved payload:
     * local file paths, a URL with a title, video or bitmap info, remote agent entries, or binder
     * files with their binder id.
     */
    public interface OnShareFileCallback {

        void onShareWebNote(String path, String name);

        void onShareWebUrl(String url, String title);

        void onShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String name);

        void onShareVideoFile(ImageProcessor.VideoInfo vi);

        void onShareFile(String path);

        void onShareWhiteboard();

        void onShareBinderFiles(String binderId, List<BinderFile> files);

        void onShareRemoteDesktopFile(XeAgent xeAgent, Entry entry, UserBinder binder);

    }

}
