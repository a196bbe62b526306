/*
 * Robolectric tests of LocalDataManager's store and read methods against the app's real SQLite
 * database. Each test writes model objects through a sync or add method, reads them back through
 * the matching getter and checks the fields. It also checks that a DataListener heard the change
 * type the write should announce. The base class gives each test a fresh database and an empty
 * ListenerRegistry, so the listeners registered here are the only ones.
 */
package com.talrarel.evs.database;

import static org.junit.Assert.*;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.EvsApp;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.ContactInfo;
import com.talrarel.evs.model.FileInfo;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.PropertyObject;
import com.talrarel.evs.model.ServerProductCatalog;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local data jobs on the app's real SQLite database, EvsApp made from the manifest. */
public class LocalDataManagerTest extends AppTestBase {

    private final List<String> changes = new ArrayList<>();
    /**
     * Every notification the registry sends to it is recorded in changes, in order.
     */
    private final DataListener listener = changes::add;

    @Before
    public void setUp() {
        // Guards the premise that the manifest's application class was the one created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof EvsApp);
        for (String type : new String[]{"icon_company", "icon_product_schema", "icon_media", "message", "friend"}) {
            // Registered for every change type the tests check, right after AppTestBase has
            // cleared the registry.
            ListenerRegistry.addListener(type, listener);
        }
    }

    @Test
    public void companyStoredAndReadBack() {
        CompanyInfo company = new CompanyInfo();
        company.companyId = 7;
        company.name = "Acme";
        company.mail = "a@b.c";
        company.coverImageKey = "cover7";
        company.longitude = 116.4;
        assertTrue(LocalDataManager.syncCompanies(new CompanyInfo[]{company}));

        CompanyInfo read = LocalDataManager.getCompany(7);
        assertEquals("Acme", read.name);
        assertEquals("a@b.c", read.mail);
        assertEquals("cover7", read.coverImageKey);
        // Longitude is a double read back from the database, so it is compared with a tolerance of
        // 1e-9.
        assertEquals(116.4, read.longitude, 1e-9);
        assertTrue(changes.contains("icon_company"));
    }

    @Test
    public void catalogsAndProductsStoredAndReadBack() {
        ServerProductCatalog catalog = new ServerProductCatalog();
        catalog.id = 11;
        catalog.name = "Chairs";
        catalog.lastUpdateTime = "20240101000000";
        // The catalog is first turned into ProductObjects and stored under company 7, the id the
        // later getters pass.
        assertTrue(LocalDataManager.syncProducts(DataUtil.convertProducts(new ServerProductCatalog[]{catalog}), 7));

        ProductObject product = new ProductObject();
        product.id = 21;
        product.name = "Stool";
        product.price = 12;
        product.catalogId = 11;
        product.setType(0);
        product.lastUpdateTime = "20240202000000";
        assertTrue(LocalDataManager.syncProducts(new ProductObject[]{product}, 7));

        // Catalogs come back as root products, and the product is found as a child of catalog 11
        // for the same company.
        ProductObject[] roots = LocalDataManager.getRootProducts(7);
        assertEquals(1, roots.length);
        assertEquals("Chairs", roots[0].name);
        ProductObject[] children = LocalDataManager.getChildProducts(11, 7);
        assertEquals(1, children.length);
        assertEquals("Stool", children[0].name);
        // a deleted product's time is kept under the key the next sync of its catalog reads
        product.status = 1;
        product.lastUpdateTime = "20240303000000";
        // Status 1 with a newer time is sent as an ordinary sync. The product must then vanish
        // from catalog 11, and its time must come back through getSubProductUpdateTime for the
        // catalog id, not the product id.
        assertTrue(LocalDataManager.syncProducts(new ProductObject[]{product}, 7));
        assertEquals(0, LocalDataManager.getChildProducts(11, 7).length);
        assertEquals("20240303000000", LocalDataManager.getSubProductUpdateTime(11));
        assertTrue(changes.contains("icon_product_schema"));
    }

    @Test
    public void deletedCatalogTakesItsProductsAndTheirProperties() {
        ServerProductCatalog catalog = new ServerProductCatalog();
        catalog.id = 11;
        catalog.name = "Chairs";
        assertTrue(LocalDataManager.syncProducts(DataUtil.convertProducts(new ServerProductCatalog[]{catalog}), 7));
        ProductObject product = new ProductObject();
        product.id = 21;
        product.name = "Stool";
        product.catalogId = 11;
        product.serialNumber = "S-21";
        product.setType(0);
        assertTrue(LocalDataManager.syncProducts(new ProductObject[]{product}, 7));
        product.setType(1); // synced again under another type: its first property row stays
        assertTrue(LocalDataManager.syncProducts(new ProductObject[]{product}, 7));
        assertEquals(1, LocalDataManager.getProperties(21, PropertyObject.PropertyType.PropertyTypeProduct).length);

        // Deleting by the catalog id 11 must also empty its children and remove the product's
        // properties.
        assertTrue(LocalDataManager.deleteProducts(new int[]{11}, 7));
        assertEquals(0, LocalDataManager.getChildProducts(11, 7).length);
        assertEquals(0, LocalDataManager.getProperties(21, PropertyObject.PropertyType.PropertyTypeProduct).length);
    }

    @Test
    public void imageMediaStoredAndReadBackAsImage() {
        MediaObject media = new MediaObject();
        media.id = 31;
        media.productId = 21;
        media.iconName = "icon_product_schema";
        media.mediaName = "m31.jpg";
        media.setMediaType(1);
        assertTrue(LocalDataManager.syncMedias(new MediaObject[]{media}));

        // The media was stored with type 1 and must be found by the MediaTypeImage filter with the
        // same product and icon name.
        MediaObject[] read = LocalDataManager.getMediaList(21, MediaObject.MediaType.MediaTypeImage, "icon_product_schema");
        assertEquals(1, read.length);
        assertEquals("m31.jpg", read[0].mediaName);
        assertEquals(MediaObject.MediaType.MediaTypeImage, read[0].mediaType);
        assertTrue(changes.contains("icon_media"));
    }

    @Test
    public void messagesAddedMarkedReadAndDeleted() {
        FileInfo msg = new FileInfo();
        msg.msgId = "m1";
        msg.title = "Hello";
        msg.text = "World";
        msg.isRead = 0;
        assertTrue(LocalDataManager.addMessage(msg));
        // The last change heard must be message, so the add itself announced it.
        assertEquals("message", changes.get(changes.size() - 1));

        // Marked read by msgId; the getter must then show isRead as 1.
        LocalDataManager.updateMessageStatus("m1", 1);
        List<FileInfo> read = LocalDataManager.getMessages();
        assertEquals(1, read.size());
        assertEquals("Hello", read.get(0).title);
        assertEquals(1, read.get(0).isRead);

        LocalDataManager.deleteMessage("m1");
        // Deleting the only message leaves an empty list, not null.
        assertTrue(LocalDataManager.getMessages().isEmpty());
    }

    @Test
    public void friendsStoredExceptTheUserHimself() {
        // The saved Username is the user's own phone, so updateFriends must leave out the contact
        // with that phone and store only the other one.
        AppUtils.saveString("Username", "13800000000");
        ContactInfo me = new ContactInfo();
        me.phone = "13800000000";
        ContactInfo friend = new ContactInfo();
        friend.phone = "13900000000";
        friend.name = "Li";
        friend.status = 2;
        assertTrue(LocalDataManager.updateFriends(new ContactInfo[]{me, friend}, true));

        ContactInfo[] read = LocalDataManager.getFriends();
        assertEquals(1, read.length);
        assertEquals("13900000000", read[0].phone);
        assertTrue(changes.contains("friend"));
    }
}
