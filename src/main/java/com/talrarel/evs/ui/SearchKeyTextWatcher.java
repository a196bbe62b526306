/*
 * Watches the map page's search box and turns each edit into a suggestion request, so every change
 * of the text sends one request. Only onTextChanged does any work.
 */
package com.talrarel.evs.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.talrarel.evs.R;

class SearchKeyTextWatcher implements TextWatcher {
    final PageMapView page;
    
    SearchKeyTextWatcher(PageMapView act) {
        page = act;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Asks for suggestions of the key in the city; onGetSuggestionResult fills the list.
        if (s.length() <= 0) {
            return;
        }
        // The city is read again on each change, so editing it affects only the next request.
        EditText editCity = (EditText) page.findViewById(R.id.city);
        page.suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .keyword(s.toString())
                .city(editCity.getText().toString()));
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }
}
