/*
 * Shows a frameless popup holding a QR code for a file passed as a serializable FileBean under the
 * key "FileBean". Once the activity is created, the file id and the company id from NSIMService
 * are turned into a scan URL. That URL is encoded as a 600 by 600 QR bitmap and set as the image's
 * background. Tapping the image closes the dialog.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatBitmap;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.rmad.R;

public class QRDialog extends DialogFragment implements View.OnClickListener {

	// view
	private ImageView image_qr;

	// data
	private Context context;

	/**
	 * context is captured here because setQRImage and bitmapToDrawable need it later, in
	 * onActivityCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// data
		context = getActivity();

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.QRDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		View view = layoutInflater.inflate(R.layout.dialog_document_qr,
				viewGroup, false);

		// init
		image_qr = (ImageView) view.findViewById(R.id.image_qr);
		image_qr.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// image_qr was set in onCreateView, which runs first. With no arguments or no FileBean,
		// the image stays empty.
		if (getArguments() != null) {
			FileBean model = (FileBean) getArguments().getSerializable("FileBean");
			if (model != null) {
				setQRImage(context,model.getId(),image_qr,600,600);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_qr:
				dismiss();
				break;
		}
	}


	/**
	 * An empty or null id skips all work. Any exception from the service, the URL building or the
	 * encoding is printed, and the image gets no QR background.
	 */
	private void setQRImage(Context context,String filerId, ImageView mQRView,int w,int h){
		if(!TextUtils.isEmpty(filerId)){
			try {
				NSIMService service = NSIMService.getInstance(context);
                String tenantId = service.getCompanyId();
				String qrStr = ScanExpenUtils.getScanUrl("/w",tenantId,filerId);
				NSMeapLogger.i("qrStr :: "+qrStr);
				// w and h are the bitmap size in pixels; the only caller passes 600 for both.
				Bitmap bitmap  = MultiFormatBitmap.Create2DCode(qrStr, BarcodeFormat.QR_CODE, w, h);
				mQRView.setBackground(bitmapToDrawable(context,bitmap));
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	private static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {

		// Passing the resources lets the drawable scale the bitmap for the screen density.
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
		Drawable d = (Drawable) bd;
		return d;
	}
}
