/*
 * Shows a QR code made from a link holding the current company id, and hands this page to
 * QrSaveClickListener for the save button, so the bitmap kept in qrBitmap can be saved.
 */
package com.talrarel.evs.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talrarel.evs.R;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;

public class PageQR extends BaseShareActivity{
	Bitmap qrBitmap;
	private PopupWindow popupWindow;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.page_qr);
		super.onCreate(savedInstanceState);	

		qrBitmap = DataUtil.createQrCode(String.format("http://www.catalog.example/mobile?companyid=%d",AppUtils.getCompanyId()));
		ImageView qrImage = (ImageView) this.findViewById(R.id.img_qr);
		qrImage.setImageBitmap(qrBitmap);
		
		this.findViewById(R.id.save).setOnClickListener(new QrSaveClickListener(this));	
	}
}
