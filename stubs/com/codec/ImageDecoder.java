package com.codec;

import java.util.Base64;

/**
 * Stands in for the outside codec library's ImageDecoder (not served by any registry): turns the
 * image text the server sends, Base64, back into the image bytes.
 */
public class ImageDecoder {

	public ImageDecoder() {
	}

	public byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
