/*
 * Keeps the captcha button enabled only while the watched text is not blank, checking after each
 * edit. The two other callbacks do nothing. Which field it watches is set by where the watcher is
 * attached, not by this class.
 */
package com.talrarel.evs.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrarel.evs.util.StringUtils;

class RegisterTextWatcher implements TextWatcher {
    final PageRegister page;
    
    RegisterTextWatcher(PageRegister act) {
        page = act;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isBlank(s.toString())) {
            page.captchaButton.setEnabled(false);
        }
        else {
            page.captchaButton.setEnabled(true);
        }
    }
}
