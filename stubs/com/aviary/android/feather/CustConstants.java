package com.aviary.android.feather;

/**
 * Stands in for the Aviary photo editor's extra names that ui/PageCompanyProductInfo sends and
 * reads back.
 */
public final class CustConstants {
    public static final String EXTRA_MAX_WIDTH_SIZE = "max-width-size";
    public static final String EXTRA_MAX_HEIGHT_SIZE = "max-height-size";
    public static final String EXTRA_CURRENT_IMAGE_POSITION = "current-image-position";

    private CustConstants() {
    }
}
