/*
 * Saves page.qrBitmap as qr.png in the app folder and shows a success toast. The toast appears
 * only if saveBitmap returns without an IOException. On that exception only the stack trace is
 * printed, and the user sees no message.
 */
package com.talrarel.evs.ui;

import android.view.View;
import android.widget.Toast;

import com.talrarel.evs.util.AppUtils;

import java.io.File;
import java.io.IOException;

// Listener for the save button
class QrSaveClickListener implements View.OnClickListener {
    final PageQR page;
    
    QrSaveClickListener(PageQR act) {
        page = act;
    }
    
    @Override
    public void onClick(View v) {
        String fileName = AppUtils.getAppFolder() + File.separator + "qr.png";
        try {
            AppUtils.saveBitmap(fileName, page.qrBitmap);
            Toast.makeText(page, "保存成功", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
