/*
 * Lets the user set a new avatar by taking a photo or choosing one from the gallery, then returns
 * the resulting file path to the caller as the "fileName" extra with RESULT_OK. A camera shot
 * (request 10) is written to a timestamped file whose path is kept in imgFileName. That file goes
 * to the system crop activity (request 10000), and the path returned afterwards lies in the target
 * image folder. A gallery pick (request 2) resolves the file path through the media store and
 * compresses or scales the image on a background thread before returning. A cancelled result from
 * any request just closes the screen, and a touch outside the buttons closes it as well.
 */
package com.alritro.nest.personalinfo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kevin.crop.UCrop;
import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.rmad.R;
import com.alritro.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.bither.util.NativeUtil;

/**
 * 更改头像
 */
public class SettingHeadImgActivity extends BasicActivity implements
        View.OnClickListener {
    /**
     * Request code for the camera intent, matched by the first case in onActivityResult; the
     * gallery and crop requests use the literals 2 and 10000.
     */
    private static final int REQUEST_CAMERA = 10;
    private TextView tv_take_photo, tv_photo, tv_cancel;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Path of the current photo: the camera output file before capture, or the gallery file after
     * lookup. It is saved in onSaveInstanceState and restored in onCreate so the path survives the
     * activity being recreated while the camera is in front.
     */
    private String imgFileName;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    private AlertDialog mAlertDialog;

    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    private Uri mDestinationUri;

    private String mCurrentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_head_img);
        mCurrentUser = getIntent().getStringExtra("user");
        tv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_take_photo.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        if (savedInstanceState != null) {
            imgFileName = savedInstanceState.getString("fileName");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("fileName", imgFileName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Any touch not consumed by a child view closes the activity, so tapping the area around the
     * buttons acts like cancel.
     */
    public boolean onTouchEvent(MotionEvent event) {
        AppManager.getAppManager().finishActivity(this);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // 返回
            AppManager.getAppManager().finishActivity();
        } else if (v.getId() == R.id.tv_take_photo) {
            NSMeapLogger.e("fff", "照相");
            takePhoto();
        } else if (v.getId() == R.id.tv_photo) {
            Intent picIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(picIntent, 2);
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Below Jelly Bean, or with write permission already granted, the camera starts at once;
        // otherwise this tap only requests the permission and does not launch the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // 申请写入存储权限
            requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_write_storage_rationale),
                    REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
        } else {
            // Names each shot by the current time in milliseconds plus ".jpg" inside the app's
            // target image folder, so successive shots get separate files.
            String filePath = UcManager.getInstance(this).getTargetImagePath() + File.separator + System.currentTimeMillis() + ".jpg";
            imgFileName = filePath;

            File imgFile = new File(filePath);
            Uri uri = Uri.fromFile(imgFile);
            if (imgFile.exists()) {
                NSMeapLogger.e("fff....uri::" + uri);
            }
            Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file URI instead of returning it in the
            // result, which is why onActivityResult reads the path back from imgFileName.
            imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(imgIntent, REQUEST_CAMERA);
        }
    }

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, the request waits behind a dialog and
        // is sent only if the user taps OK; the cancel button has no listener and just closes the
        // dialog.
        if (shouldShowRequestPermissionRationale(permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{permission}, requestCode);
                    }
                }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        mAlertDialog = builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NSMeapLogger.e("fff", "resultCode:" + resultCode + ".requestCode:" + requestCode);
        // Results other than OK and CANCELED, and OK results for an unmatched request code, leave
        // the screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    NSMeapLogger.e("fff", "REQUEST_CAMERA");
                    // 从图片路径中获取文件名称
                    String fileName = FileUtil.getFileName(imgFileName);
                    // The crop output goes to the target image folder under the captured photo's
                    // file name. Case 10000 rebuilds this exact path from imgFileName, so
                    // imgFileName must not change between the camera and crop steps.
                    String destPath = UcManager.getInstance(this).getTargetImagePath() + File.separator + fileName;
                    clipPhoto(Uri.fromFile(new File(imgFileName)), destPath);
                    break;
                case 2:
                    // Runs the media store query and the compression off the main thread;
                    // onPostExecute then returns the path and closes the screen.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String outPath = null;
                            try {
                                Uri selectedImage = data.getData();
                                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(
                                        selectedImage, filePathColumns, null,
                                        null, null);
                                try {
                                    // Takes the data column of the first row as the file path of
                                    // the picked image.
                                    cursor.moveToFirst();
                                    int columnIndex = cursor
                                            .getColumnIndex(filePathColumns[0]);
                                    imgFileName = cursor.getString(columnIndex);
                                } finally {
                                    cursor.close();
                                }
                                //先进行图片压缩
                                File file = new File(UcManager
                                        .getInstance(SettingHeadImgActivity.this)
                                        .getTargetImagePath());
                                // Compresses into the target image folder under the original file
                                // name; an empty result means no compressed file was produced.
                                String path = NativeUtil.autoCompressBitmap(imgFileName, FileUtil.getFileName(imgFileName), file, 50);
                                //没有得到压缩结果时，改用缩放后的图片
                                if (TextUtils.isEmpty(path)) {
                                    outPath = ImageUtils.getScaledImage(SettingHeadImgActivity.this, imgFileName);
                                } else {
                                    outPath = path;
                                }
                            } catch (Exception e) {
                                ToastUtils.shortShowResId(getApplicationContext(),R.string.picture_format_error);
                                e.printStackTrace();
                                outPath=null;
                            }
                            return outPath;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // The result is sent with RESULT_OK even when the path is null, so the
                            // caller must check the fileName extra.
                            Intent intent = new Intent();
                            intent.putExtra("fileName", result);
                            setResult(Activity.RESULT_OK, intent);
                            AppManager.getAppManager().finishActivity();
                        }
                    }.execute();
                    break;
                case 10000:
                    // Returns the same path clipPhoto was given as its crop output, rebuilt from
                    // imgFileName rather than read from the crop result.
                    String fileName2 = FileUtil.getFileName(imgFileName);
                    String takenDestPath = UcManager.getInstance(this).getTargetImagePath() + File.separator + fileName2;
                    Intent intent = new Intent();
                    intent.putExtra("fileName", takenDestPath);
                    setResult(Activity.RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the camera, gallery or crop screen closes this activity without setting a
            // result intent.
            AppManager.getAppManager().finishActivity();
        }
    }

    /**
     * Reads the cropped image URI from a UCrop result. When present it decodes it through the
     * media store and prints any I/O error; otherwise it shows a short toast saying the selected
     * image could not be cropped.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            try {
                MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(SettingHeadImgActivity.this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the UCrop error message as a long toast when one is attached, or the generic
     * crop-failure toast when not.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            NSMeapLogger.e("fff", "handleCropError:" + cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 裁剪图片
     */
    private void clipPhoto(Uri uri, String destPath) {
        // Request code 10000 routes the crop result to the matching case in onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        // Asks the crop app both to return the bitmap in the result data and to write it to
        // destPath; only the written file is used afterwards, via the path rebuilt in case 10000.
        intent.putExtra("return-data",true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(destPath)));
        startActivityForResult(intent, 10000);
    }
}
