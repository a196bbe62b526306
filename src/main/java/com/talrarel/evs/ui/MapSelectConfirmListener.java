package com.talrarel.evs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

class MapSelectConfirmListener implements View.OnClickListener {
    final PageMapView page;
    
    MapSelectConfirmListener(PageMapView act) {
        page = act;
    }
    
    @Override
    public void onClick(View v) {
        // Only the save button acts. Longitude goes under "x" and latitude under "y". With no
        // point it shows a toast and finishes without calling setResult.
        if (v.equals(page.saveScreenButton)) {
            
            if (page.currentPoint != null) {
                Intent intent = new Intent();
                Bundle bun = new Bundle();
                bun.putDouble("x", page.currentPoint.longitude);
                bun.putDouble("y", page.currentPoint.latitude);
                intent.putExtras(bun);
                page.setResult(Activity.RESULT_OK, intent);
            }
            else {
                Toast.makeText(page, "选取位置失败", Toast.LENGTH_SHORT).show();
            }
            
            page.finish();
        }
    }
}
