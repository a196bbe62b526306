/*
 * Robolectric test of the company edit page opened with detail_company_or_product 0. It checks
 * that a blank name is refused, that a phone typed on the company card page comes back as an
 * activity result and is saved with the new name to the device and the server, and that the QR
 * page writes qr.png into the app folder.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CompanyEditTest extends CatalogTestBase {

    @Test
    public void companyNameAndCardPhoneSavedAndQrCodeSaved() throws Exception {
        PageCompanyProductInfo page = open(PageCompanyProductInfo.class, new Intent(
                RuntimeEnvironment.getApplication(), PageCompanyProductInfo.class).putExtra("detail_company_or_product", 0));
        settle();
        assertEquals("Acme", page.companyNameEdit.getText().toString());

        // A name made only of a space is rejected with a toast and is not saved.
        page.companyNameEdit.setText(" ");
        page.findViewById(R.id.btn_finish_edit).performClick();
        assertEquals("您的公司名称无效", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.detail_company_card).performClick();
        Intent cardIntent = shadowOf(page).getNextStartedActivity();
        PageCompanyCard card = open(PageCompanyCard.class, cardIntent);
        ((EditText) card.findViewById(R.id.detail_company_phone_et)).setText("010-5550100");
        card.finish();
        // The card page is finished by hand, and its result is delivered back to the edit page the
        // way the system would deliver it.
        shadowOf(page).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        page.companyNameEdit.setText("Acme Shoes");
        page.findViewById(R.id.btn_finish_edit).performClick();
        // Saving runs in the background, so the test waits for the phone to reach the device. The
        // name is then checked locally, and both are checked on the server by the new name.
        waitFor(() -> "010-5550100".equals(LocalDataManager.getCompany(company).phone));
        assertEquals("Acme Shoes", LocalDataManager.getCompany(company).name);
        assertEquals("010-5550100", SyncDataImpl.searchCompany("Acme Shoes").phone);

        page.findViewById(R.id.company_show_qr).performClick();
        PageQR qr = next(PageQR.class);
        qr.findViewById(R.id.save).performClick();
        // A non-empty file proves the image was written, and the toast confirms the save.
        assertTrue(new File(AppUtils.getAppFolder(), "qr.png").length() > 0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
