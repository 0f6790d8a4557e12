/*
 * Obtains an image from the gallery or the camera, optionally crops it to a square, scales it and
 * hands the resulting path to a listener. The entry methods set mNeedClip, and capture also sets
 * the target path; each then requests a runtime permission through RxPermissions and starts an
 * activity for a result. onActivityResult dispatches on the request code and may start the crop
 * activity, whose result returns as REQUEST_CODE_IMAGE_CLIP. mImageFilePath and mNeedClip carry
 * state between these callbacks and are kept in the instance state so they survive recreation.
 * Successful results reach the caller only if setImageResultListener was called first.
 */
package com.alritro.nest;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.nest.utils.FileUtil;
import com.alritro.nest.utils.ImageUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

public class PickImageFragment extends BaseFragment {
    /**
     * Crop output size in pixels, sent as outputX/outputY together with a 1:1 aspect ratio.
     */
    private static final int    DEFAULT_CLIP_IMAGE_WIDTH    = 300;
    private static final int    DEFAULT_CLIP_IMAGE_HEIGHT   = 300;
    /**
     * Request codes let onActivityResult tell which launched activity a result belongs to.
     */
    public static final  int    REQUEST_CODE_IMAGE_PICK     = 1;
    public static final  int    REQUEST_CODE_IMAGE_CAPTURE  = 2;
    public static final  int    REQUEST_CODE_IMAGE_CLIP     = 3;
    private static final String STATE_IMAGE_FILE_PATH       = "state_image_file_path";
    private static final String STATE_NEED_CLIP             = "state_need_clip";

    private static final String[] REQUIRED_PERMISSIONS_CAPTURE = {
            Manifest.permission.CAMERA
    };

    private static final String[] REQUIRED_PERMISSIONS_PICK_IMAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Path of the image at the current stage: the camera target, the picked file, the crop output,
     * then the scaled result.
     */
    private String                 mImageFilePath;
    private BasicPickImageActivity.ImageResultListener   mListener;
    /**
     * Chosen by the entry method; it decides whether a picked or captured image goes through the
     * crop step.
     */
    private boolean mNeedClip;

    protected void setImageResultListener(BasicPickImageActivity.ImageResultListener listener) {
        mListener = listener;
    }

    public PickImageFragment() {
        mImageFilePath = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path and crop choice if the fragment is recreated while the camera or crop
        // activity runs. Without this, the capture branch would build a File from a null path.
        if (savedInstanceState != null) {
            mImageFilePath = savedInstanceState.getString(STATE_IMAGE_FILE_PATH);
            mNeedClip = savedInstanceState.getBoolean(STATE_NEED_CLIP);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_IMAGE_FILE_PATH, mImageFilePath);
        outState.putBoolean(STATE_NEED_CLIP, mNeedClip);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user cancelling, reports failure whatever the request
        // code was, including a cancelled crop.
        if (resultCode != Activity.RESULT_OK) {
            if (mListener != null) {
                mListener.onGetImageFailure();
            }
            return;
        }
        File imageFile = null;
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_PICK:
                // The picked path replaces mImageFilePath; a crop started from here replaces it in
                // turn with its output file, which is read again when its result arrives.
                mImageFilePath = getPickedImageFilePath(data.getData());
                // The path is empty when the result carried no URI or the media query failed.
                if (!TextUtils.isEmpty(mImageFilePath)) {
                    if (mNeedClip) {
                        // The crop goes to a new file of the app's, as a camera shot does, so the
                        // picked photo itself is left as it is.
                        String pickedPath = mImageFilePath;
                        // The crop output path is a timestamped .jpg under the target image
                        // directory, for example "<dir>/1700000000000.jpg".
                        mImageFilePath = UcManager.getInstance(getActivity()).getTargetImagePath() + File.separator
                                + System.currentTimeMillis() + ".jpg";
                        clipImage(pickedPath, DEFAULT_CLIP_IMAGE_WIDTH, DEFAULT_CLIP_IMAGE_HEIGHT);
                    } else {
                        if (mListener != null) {
                            // getScaledImage returns a new path that replaces mImageFilePath, so
                            // the listener receives the scaled file. Scaling only runs when a
                            // listener is set.
                            mImageFilePath = ImageUtils.getScaledImage(getContext(), mImageFilePath);
                            mListener.onGetImageSuccess(mImageFilePath);
                        }
                    }
                } else if (mListener != null) {
                    mListener.onGetImageFailure();
                }
                break;
            case REQUEST_CODE_IMAGE_CAPTURE:
                // mImageFilePath is the path given to captureAvatar/captureImage, or the one
                // restored in onCreate. If the camera wrote no file, neither listener method is
                // called.
                imageFile = new File(mImageFilePath);
                if (imageFile.exists()) {
                    if (mNeedClip) {
                        // mImageFilePath is both the crop input and the crop output here, so the
                        // crop overwrites the captured file.
                        clipImage(mImageFilePath, DEFAULT_CLIP_IMAGE_WIDTH, DEFAULT_CLIP_IMAGE_HEIGHT);
                    } else {
                        if (mListener != null) {
                            mImageFilePath = ImageUtils.getScaledImage(getContext(), mImageFilePath);
                            mListener.onGetImageSuccess(mImageFilePath);
                        }
                    }

                }
                break;
            case REQUEST_CODE_IMAGE_CLIP:
                // The crop writes to the file at mImageFilePath, so mImageFilePath names the result
                // here.
                if (mListener != null) {
                    // Scales the crop output before reporting it.
                    mImageFilePath = ImageUtils.getScaledImage(getContext(), mImageFilePath);
                    mListener.onGetImageSuccess(mImageFilePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The avatar flow crops; pickImage below does not. Both share the same permission request and
     * launch code.
     */
    protected void pickAvatar() {
        mNeedClip = true;
        pickImageInternal();
    }

    protected void pickImage() {
        mNeedClip = false;
        pickImageInternal();
    }

    private void pickImageInternal() {
        // request() emits a single Boolean that is true only if every listed permission is
        // granted. On denial, nothing is launched and the listener is not called.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(REQUIRED_PERMISSIONS_PICK_IMAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // The result intent's data is the content URI of the chosen image,
                            // which getPickedImageFilePath resolves to a file path.
                            Intent picIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(picIntent, REQUEST_CODE_IMAGE_PICK);
                        }

                    }
                });
    }

    /**
     * Resolves a media content URI to a file path by reading the DATA column. It returns null for
     * a null URI and for any exception, such as a null or empty cursor. The caller treats null as
     * a failure. The cursor is closed in every case.
     */
    private String getPickedImageFilePath(Uri mUri) {
        if (mUri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            String[] path = {MediaStore.Images.Media.DATA};
            cursor = getContext().getContentResolver().query(mUri, path, null, null, null);
            // The return value of moveToFirst is ignored; on an empty cursor getString throws and
            // the catch returns null.
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(path[0]);
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The target path is stored before launching so that onActivityResult can find the file the
     * camera writes.
     */
    protected void captureAvatar(String filePath) {
        mNeedClip = true;
        mImageFilePath = filePath;
        captureImageInternal(filePath);
    }

    protected void captureImage(String filePath) {
        mNeedClip = false;
        mImageFilePath = filePath;
        captureImageInternal(filePath);
    }

    private void captureImageInternal(final String filePath){
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(REQUIRED_PERMISSIONS_CAPTURE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            imgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // With EXTRA_OUTPUT set, the camera writes the full image to this URI
                            // instead of returning a thumbnail in the result.
                            imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriFromFile(getContext().getApplicationContext(), filePath));
                            startActivityForResult(imgIntent, REQUEST_CODE_IMAGE_CAPTURE);
                        }

                    }
                });
    }

    /**
     * 跳转到头像裁剪──高清裁剪
     *
     * @param clipFilePath 要裁剪的图片的路径（裁剪结果写入mImageFilePath）
     * @param width 裁剪图片宽度
     * @param height 裁剪图片高度
     */
    protected void clipImage(String clipFilePath, int width, int height) {
        // Reads the image at clipFilePath and writes the crop to mImageFilePath, so callers must
        // set mImageFilePath to the output path first. The extras below are the ones the crop
        // activity reads.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        // pass in image uri
        Uri imageUri = FileUtil.getUriFromFile(getContext(), clipFilePath);
        Uri outputUri = FileUtil.getUriFromFile(getContext(), mImageFilePath);
        // The grant flags cover both the data URI and the clip-data URI, which is how the output
        // URI also becomes writable by the cropper.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        // the output uri is granted to the cropper too
        intent.setClipData(ClipData.newRawUri(null, outputUri));
        // crop
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// set to square crop box
        intent.putExtra("aspectY", 1);
        // set size
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // With return-data false, the result is written to EXTRA_OUTPUT rather than returned as a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        // only return the URI and write corrected  image
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The output goes to mImageFilePath: the captured file itself, or a new file for a picked
        // photo, which stays as it is.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
    }

    /**
     * Success carries the final path, which may be scaled or cropped; failure signals a non-OK
     * result or an unresolved pick.
     */
    public interface ImageResultListener {

        void onGetImageSuccess(String imagePath);

        void onGetImageFailure();
    }
}
