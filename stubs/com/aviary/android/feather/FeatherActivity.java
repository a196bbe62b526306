package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the Aviary photo editor's screen: it edits nothing and returns at once with
 * RESULT_OK, the image it was given (the intent's data) and the extras it was given, so
 * "bitmap-changed" is absent (false).
 */
public class FeatherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.setData(getIntent().getData());
        result.putExtras(getIntent());
        setResult(RESULT_OK, result);
        finish();
    }
}
