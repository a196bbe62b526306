/*
 * Unit checks, under Robolectric, of the DataUtil helpers and of ProductObject parsing: stamp
 * comparison, lenient integer parsing, phone normalising, price text, image compression to Base64
 * text and QR code creation. The image and QR tests decode their output back, the Base64 with
 * BitmapFactory and the QR bitmap with the ZXing reader, instead of comparing bytes.
 */
package com.talrarel.evs.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.model.ProductObject;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The rules of DataUtil and the product model that the sync, contacts, price and image jobs rest on. */
public class DataUtilTest extends AppTestBase {

    @Test
    public void isDateNotBeforeComparesStampsAndTreatsBlankAsOldest() {
        assertTrue(DataUtil.isDateNotBefore("20240102000000", "20240101235959"));
        // Equal stamps count as not before.
        assertTrue(DataUtil.isDateNotBefore("20240101000000", "20240101000000"));
        assertFalse(DataUtil.isDateNotBefore("20101000000000", "20240101000000"));
        // A blank second stamp counts as older than any stamp, so this is true.
        assertTrue(DataUtil.isDateNotBefore("20101000000000", ""));
        // A null first stamp gives false, even against an old stamp.
        assertFalse(DataUtil.isDateNotBefore(null, "20101000000000"));
    }

    @Test
    public void parseIntGivesZeroForBlankOrBadText() {
        assertEquals(0, DataUtil.parseInt(""));
        // Text that does not parse as a whole gives 0 rather than a partial number or an
        // exception, while a negative number still comes through.
        assertEquals(0, DataUtil.parseInt("x1"));
        assertEquals(-1, DataUtil.parseInt("-1"));
    }

    @Test
    public void normalizePhoneNumberDropsSeparatorsAndCountryPrefix() {
        // Spaces, dashes and the +86 prefix are dropped, as is a bare 86 in front of an 11-digit
        // number; null gives the empty string.
        assertEquals("13812345678", DataUtil.normalizePhoneNumber("+86 138-1234-5678"));
        assertEquals("13812345678", DataUtil.normalizePhoneNumber("8613812345678"));
        assertEquals("", DataUtil.normalizePhoneNumber(null));
    }

    @Test
    public void formatDecimalGivesStablePriceText() {
        // Whole values lose the trailing .0, which matches the price text shown in the product
        // grid.
        assertEquals("12", DataUtil.formatDecimal(12.0));
        assertEquals("12.5", DataUtil.formatDecimal(12.5));
    }

    @Test
    public void productWithBlankPriceFromTheServerParsesWithPriceZero() throws Exception {
        // A blank price string parses to price 0 instead of failing.
        ProductObject product = new ProductObject(new JSONObject("{\"id\":5,\"name\":\"Tie\",\"price\":\"\"}"));
        assertEquals("Tie", product.name);
        assertEquals(0, product.price, 0);
    }

    @Test
    public void compressedImageTextDecodesBackToTheImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String text = DataUtil.compressImageFile(file.getPath()).get();
        byte[] bytes = new Base64().decode(text);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, which is enough to show that the 40 by 30
        // picture came back unscaled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        assertEquals(40, options.outWidth);
        assertEquals(30, options.outHeight);

        // A missing file gives the empty string rather than an error.
        assertEquals("", DataUtil.compressImageFile(file.getPath() + ".missing").get());
    }

    @Test
    public void createQrCodeEncodesTheUrl() throws Exception {
        String url = "http://www.catalog.example/mobile/company?id=7";
        Bitmap qr = DataUtil.createQrCode(url);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The pixels go through ZXing's luminance source and binarizer so that the reader can
        // decode the QR code back to the same URL.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }
}
