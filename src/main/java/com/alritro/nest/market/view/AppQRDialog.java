/*
 * Frameless dialog fragment: onCreateView inflates the layout and wires the click,
 * onActivityCreated reads an AppBean from the "appkey" argument, shows its name and renders a
 * 600×600 QR bitmap of the scan URL built from the company id and app key as the image's
 * background, and a click on the image dismisses it.
 */
package com.alritro.nest.market.view;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatBitmap;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.rmad.R;

/**
 * 应用二维码对话框：参数 "appkey" 为 AppBean，二维码内容为应用扫码地址（/a），点击图片关闭
 */
public class AppQRDialog extends DialogFragment implements View.OnClickListener {

    private ImageView image_qr;
    private TextView text_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.QRDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_qr, container, false);
        image_qr = (ImageView) view.findViewById(R.id.image_qr);
        text_name = (TextView) view.findViewById(R.id.text_app_qr_name);
        image_qr.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments, a null bean or an empty key leave the dialog showing no name and no
        // code.
        if (getArguments() == null) {
            return;
        }
        // The "appkey" argument holds the whole AppBean, not only its key.
        AppBean app = (AppBean) getArguments().getSerializable("appkey");
        if (app == null || TextUtils.isEmpty(app.getAppKey())) {
            return;
        }
        text_name.setText(app.getAppName());
        try {
            // getActivity() is available here because onActivityCreated runs after the fragment is
            // attached.
            String tenantId = NSIMService.getInstance(getActivity()).getCompanyId();
            String qrStr = ScanExpenUtils.getScanUrl(ScanExpenUtils.SCAN_APP, tenantId, app.getAppKey());
            NSMeapLogger.i("qrStr :: " + qrStr);
            // Encoding runs on the main thread while the dialog is being set up.
            Bitmap bitmap = MultiFormatBitmap.Create2DCode(qrStr, BarcodeFormat.QR_CODE, 600, 600);
            // Used as the background, so the bitmap is stretched to the view's size.
            image_qr.setBackground(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_qr) {
            dismiss();
        }
    }
}
