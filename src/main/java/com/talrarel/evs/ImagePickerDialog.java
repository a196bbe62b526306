/*
 * Builds a title-less dialog in code with three full-width stacked buttons and hands each click to
 * a listener that is set after construction.
 */
package com.talrarel.evs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Asks where a new image comes from: the camera, the gallery, or nowhere (cancel). Each button
 * only tells the listener; the listener closes the dialog.
 */
public class ImagePickerDialog extends Dialog implements View.OnClickListener {

    public interface ImagePickerListener {
        /** Take a photo with the camera. */
        void takePhoto();

        void openGallery();

        void cancelPicker();
    }

    /**
     * Must be set before any button is tapped, because onClick calls it with no null check.
     */
    private ImagePickerListener listener;
    private final Button cameraButton;
    private final Button galleryButton;

    public ImagePickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only the camera and gallery buttons are kept; onClick tells the cancel button apart by
        // its being neither of them.
        cameraButton = addButton(layout, R.string.image_picker_camera);
        galleryButton = addButton(layout, R.string.image_picker_gallery);
        addButton(layout, R.string.image_picker_cancel);
        setContentView(layout);
    }

    /**
     * Makes a button with the string resource, sets this dialog as its click listener and appends
     * it below the earlier ones, so buttons appear in call order.
     */
    private Button addButton(LinearLayout layout, int textId) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(this);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the kept buttons; any other view, including the unkept
        // cancel button, falls through to cancelPicker.
        if (v == cameraButton) {
            listener.takePhoto();
        } else if (v == galleryButton) {
            listener.openGallery();
        } else {
            listener.cancelPicker();
        }
    }
}
