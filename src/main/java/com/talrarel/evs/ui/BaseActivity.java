package com.talrarel.evs.ui;

import android.app.Activity;

/**
 * Base of the sign-in pages that have no share board; each keeps its own handler.
 */
public class BaseActivity extends Activity {
}
