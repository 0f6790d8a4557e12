/*
 * Shows a cancelable dialog holding a QR code image and a message. The Builder creates the dialog
 * at once. Its setters then fill the message from a string resource and draw a square QR bitmap
 * whose content depends on TYPE and the given value. show displays the dialog and returns it.
 */
package com.alritro.nest.personalinfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.google.zxing.MultiFormatBitmap;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.rmad.R;

import java.io.UnsupportedEncodingException;

/**
 * 二维码 Dialog
 *
 */
public class QRCodeDialog extends Dialog {

    @BindView(R.id.qrcode_code)
    ImageView mQRView;
    @BindView(R.id.qrcode_message)
    TextView mQRMsg;

    /**
     * Edge length in pixels, used for both the width and the height of every generated code.
     */
    private int mQRSize;

    public QRCodeDialog(@NonNull Context context) {
        this(context, R.style.dialog_style);
    }

    public QRCodeDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(true);
        setContentView(R.layout.dialog_qrcode);
        // Binding follows setContentView so the two view fields resolve against the dialog's
        // inflated layout. Both setters rely on those fields.
        ButterKnife.bind(this);
        mQRSize = context.getResources().getDimensionPixelSize(R.dimen
                .personal_info_qrcode_size);
    }

    private void setQRMsg(String msg) {
        mQRMsg.setText(msg);
    }

    private void setQRImage(TYPE type, String value) {
        // A null or empty value leaves the image view untouched instead of encoding an empty code.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            switch (type) {
                case USER:
                    String companyId = NSIMService.getInstance(getContext())
                            .getCompanyId();
                    // Encodes SCAN_URL + "/c/" + companyId + ":" + value. For company "c9" and
                    // value "u1", the part after SCAN_URL is "/c/c9:u1".
                    Bitmap usercode = MultiFormatBitmap.Create2DCode(
                            ScanExpenUtils.SCAN_URL + "/c/" + companyId + ":" + value,
                            BarcodeFormat.QR_CODE, mQRSize, mQRSize);
                    mQRView.setImageBitmap(usercode);
                    break;
                case APP:
                    // Works like USER but uses "/a/" and no company id, so value "app1" gives
                    // SCAN_URL + "/a/app1".
                    Bitmap appcode = MultiFormatBitmap.Create2DCode(
                            ScanExpenUtils.SCAN_URL + "/a/" + value,
                            BarcodeFormat.QR_CODE, mQRSize, mQRSize);
                    mQRView.setImageBitmap(appcode);
                    break;
                case FILE:
                    // ScanExpenUtils builds the file link from "/w", the company id and the value.
                    String fileUrl = ScanExpenUtils.getScanUrl
                            ("/w", NSIMService.getInstance(getContext()).getCompanyId(), value);
                    Bitmap filecode = MultiFormatBitmap.Create2DCode(fileUrl,
                            BarcodeFormat.QR_CODE, mQRSize, mQRSize);
                    mQRView.setImageBitmap(filecode);
                    break;
            }
        } catch (WriterException e) {
            // Encoding failures are only logged, and the image view keeps whatever it showed
            // before.
            NSMeapLogger.e(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            NSMeapLogger.e(e.getMessage());
        }
    }

    public enum TYPE {
        USER, APP, FILE
    }

    public static class Builder {
        private Context mContext;
        private QRCodeDialog mQRDialog;

        public Builder(Context context) {
            mContext = context;
            mQRDialog = new QRCodeDialog(context);
        }

        public Builder setQRMessage(int id) {
            mQRDialog.setQRMsg(mContext.getString(id));
            return this;
        }

        public Builder setQRImage(TYPE type, String value) {
            mQRDialog.setQRImage(type, value);
            return this;
        }

        public QRCodeDialog show() {
            mQRDialog.show();
            return mQRDialog;
        }
    }
}
