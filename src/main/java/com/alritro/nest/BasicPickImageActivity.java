/*
 * Gets an image from the gallery or the camera, optionally crops it to a square, scales it, and
 * reports the final path to an ImageResultListener. pickImage, pickAvatar, captureImage and
 * captureAvatar set whether cropping is needed, request the matching permission through
 * RxPermissions, and start the external activity. onActivityResult then routes each request code
 * to the next step. mImageFilePath and mNeedClip carry state between these steps and are saved and
 * restored with the instance state, so a result can still be handled after the activity is
 * recreated.
 */
package com.alritro.nest;

import android.Manifest;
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

public class BasicPickImageActivity extends BasicActivity {

    /**
     * The three request codes must stay consecutive from pick to clip, because onActivityResult
     * checks for failures with a range test from REQUEST_CODE_IMAGE_PICK to
     * REQUEST_CODE_IMAGE_CLIP.
     */
    public static final int REQUEST_CODE_IMAGE_PICK = 1;
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 2;
    public static final int REQUEST_CODE_IMAGE_CLIP = 3;
    /**
     * Crop output is 300 by 300 pixels, which matches the 1:1 aspect ratio the crop intent asks
     * for.
     */
    private static final int DEFAULT_CLIP_IMAGE_WIDTH = 300;
    private static final int DEFAULT_CLIP_IMAGE_HEIGHT = 300;
    private static final String STATE_IMAGE_FILE_PATH = "state_image_file_path";
    private static final String STATE_NEED_CLIP = "state_need_clip";

    private static final String[] REQUIRED_PERMISSIONS_CAPTURE = new String[]{
            Manifest.permission.CAMERA
    };
    private static final String[] REQUIRED_PERMISSIONS_PICK_IMAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * One path is shared across steps. Capture sets it first, picking overwrites it, and cropping
     * writes into it: the captured file itself, or a new file in place of a picked photo.
     */
    private String mImageFilePath = null;
    /**
     * Not saved with the instance state, and while it is null, results produce no callback.
     */
    private ImageResultListener mListener;
    private boolean mNeedClip;

    public interface ImageResultListener {
        void onGetImageSuccess(String imagePath);

        void onGetImageFailure();
    }

    /**
     * 设置选择结果监听器
     */
    protected void setImageResultListener(ImageResultListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_IMAGE_FILE_PATH, mImageFilePath);
        outState.putBoolean(STATE_NEED_CLIP, mNeedClip);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored so that a capture or crop result arriving after recreation still finds the path
        // and the crop choice.
        mImageFilePath = savedInstanceState.getString(STATE_IMAGE_FILE_PATH);
        mNeedClip = savedInstanceState.getBoolean(STATE_NEED_CLIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result for these requests is reported as a failure, including a cancelled crop.
        if (resultCode != RESULT_OK) {
            if (mListener != null && requestCode >= REQUEST_CODE_IMAGE_PICK
                    && requestCode <= REQUEST_CODE_IMAGE_CLIP) {
                mListener.onGetImageFailure();
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_PICK:
                // If the picked URI cannot be resolved to a path, a failure is reported.
                mImageFilePath = getPickedImageFilePath(data.getData());
                if (!TextUtils.isEmpty(mImageFilePath)) {
                    if (mNeedClip) {
                        // The crop goes to a new file of the app's, as a camera shot does, so the
                        // picked photo itself is left as it is.
                        String pickedPath = mImageFilePath;
                        mImageFilePath = UcManager.getInstance(this).getTargetImagePath() + File.separator
                                + System.currentTimeMillis() + ".jpg";
                        clipImage(pickedPath, DEFAULT_CLIP_IMAGE_WIDTH, DEFAULT_CLIP_IMAGE_HEIGHT);
                    } else {
                        if (mListener != null) {
                            // Without a listener, the picked path is neither scaled nor reported.
                            mImageFilePath = ImageUtils.getScaledImage(this, mImageFilePath);
                            mListener.onGetImageSuccess(mImageFilePath);
                        }
                    }
                } else if (mListener != null) {
                    mListener.onGetImageFailure();
                }
                break;
            case REQUEST_CODE_IMAGE_CAPTURE:
                // mImageFilePath was set by captureImage or captureAvatar before the camera
                // started, or it was restored from saved state.
                File file = new File(mImageFilePath);
                // If the camera left no file at that path, neither callback fires.
                if (file.exists()) {
                    if (mNeedClip) {
                        // Here the crop's input and output are the same file, because clipImage
                        // writes to mImageFilePath.
                        clipImage(mImageFilePath, DEFAULT_CLIP_IMAGE_WIDTH, DEFAULT_CLIP_IMAGE_HEIGHT);
                    } else {
                        if (mListener != null) {
                            mImageFilePath = ImageUtils.getScaledImage(this, mImageFilePath);
                            mListener.onGetImageSuccess(mImageFilePath);
                        }
                    }
                }
                break;
            case REQUEST_CODE_IMAGE_CLIP:
                if (mListener != null) {
                    // The crop result was written to the file at mImageFilePath, so that same path
                    // is scaled.
                    mImageFilePath = ImageUtils.getScaledImage(this, mImageFilePath);
                    mListener.onGetImageSuccess(mImageFilePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用户头像
     */
    protected void pickAvatar() {
        // Avatars are always cropped, so mNeedClip is set before the picker starts and is read
        // again in onActivityResult.
        mNeedClip = true;
        pickImageInternal();
    }

    /**
     * 选择图片
     */
    protected void pickImage() {
        mNeedClip = false;
        pickImageInternal();
    }

    private void pickImageInternal() {
        RxPermissions rxPermissions = new RxPermissions(BasicPickImageActivity.this);
        rxPermissions
                .request(REQUIRED_PERMISSIONS_PICK_IMAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        // If the permission is refused, no picker opens and the listener hears
                        // nothing.
                        if (granted) {
                            Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(picIntent, REQUEST_CODE_IMAGE_PICK);
                        }
                    }
                });
    }

    private String getPickedImageFilePath(Uri pickedUri) {
        if (pickedUri == null) {
            return null;
        }
        String picturePath = null;
        Cursor cursor = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the media provider for the file path column of the picked item. A null cursor,
            // an empty cursor or a missing column throws inside the try and leaves the result
            // null.
            cursor = getContentResolver().query(
                    pickedUri, filePathColumn, null, null, null
            );
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
        } catch (Exception e) {
            // do nothing
        } finally {
            // The cursor is closed whether or not the lookup succeeded.
            if (cursor != null) {
                cursor.close();
            }
        }
        return picturePath;
    }

    /**
     * 通过拍照获取用户头像
     *
     * @param filePath 拍照保存的文件
     */
    protected void captureAvatar(String filePath) {
        mNeedClip = true;
        // The path is stored before the permission request, because the result handler reads it
        // from this field and not from the returned intent.
        mImageFilePath = filePath;
        captureImageInternal(filePath);
    }

    /**
     * 通过拍照获取图片
     *
     * @param filePath 拍照保存的文件
     */
    protected void captureImage(String filePath) {
        mNeedClip = false;
        mImageFilePath = filePath;
        captureImageInternal(filePath);
    }

    private void captureImageInternal(final String filePath) {
        RxPermissions rxPermissions = new RxPermissions(BasicPickImageActivity.this);
        rxPermissions
                .request(REQUIRED_PERMISSIONS_CAPTURE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            imgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // EXTRA_OUTPUT tells the camera app to write the full photo to this
                            // file URI.
                            imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriFromFile(getApplicationContext(), filePath));
                            startActivityForResult(imgIntent, REQUEST_CODE_IMAGE_CAPTURE);
                        }
                    }
                });
    }

    /**
     * 裁切图片，裁切结果写入mImageFilePath（拍照时即原文件）
     */
    protected void clipImage(String filePath, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri imageUri = FileUtil.getUriFromFile(this, filePath);
        // The output goes to mImageFilePath, so callers set that field before calling. The
        // filePath argument is only the input.
        Uri outputUri = FileUtil.getUriFromFile(this, mImageFilePath);
        // The cropper reads the input URI and writes the output URI; both are granted to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        // Placing the output URI in ClipData makes the grant flags above apply to it, because
        // those flags cover the intent's data URI and its ClipData URIs.
        intent.setClipData(ClipData.newRawUri(null, outputUri));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);// 输出图片大小
        intent.putExtra("outputY", outputY);
        // With return-data false, the cropper returns no bitmap in the intent, so the result is
        // read only from the output file.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
    }
}
