package com.alritro.nest.market.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alritro.rmad.R;

/**
 * 文件上传按钮：与下载按钮外观相同，状态为上传、上传中、继续上传
 */
public class RoundProgressBarForUpload extends RoundProgressBar {

    /** 上传状态 */
    public enum ProgressStatus {
        UPLOAD, UPLOADING, UPLOAD_GO_ON
    }

    private ProgressStatus uploadStatus = ProgressStatus.UPLOAD;

    public RoundProgressBarForUpload(Context context) {
        super(context);
    }

    public RoundProgressBarForUpload(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBarForUpload(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatus(ProgressStatus status) {
        this.uploadStatus = status;
        postInvalidate();
    }

    public ProgressStatus getUploadStatus() {
        return uploadStatus;
    }

    @Override
    protected boolean isProgressShown() {
        return uploadStatus != ProgressStatus.UPLOAD;
    }

    @Override
    protected String getLabel() {
        switch (uploadStatus) {
            case UPLOADING:
                return getPercent() + "%";
            case UPLOAD_GO_ON:
                return getResources().getString(R.string.button_upload_continue);
            case UPLOAD:
            default:
                return getResources().getString(R.string.button_upload);
        }
    }
}
