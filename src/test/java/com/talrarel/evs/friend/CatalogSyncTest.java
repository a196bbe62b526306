/*
 * Checks that catalog, product, company and image edits made through ServerSync land both on the
 * server and in the device database, and that SyncDataImpl brings the server's copy back. Each
 * test signs up a company with AppTestBase.signUp, writes through ServerSync, then reads the
 * result through LocalDataManager or through a fresh sync. Some tests delete local rows before
 * syncing, so the assertions that follow can only pass from what the server kept. Failed calls
 * leave their error text in the shared errors object, which the failure test reads back.
 */
package com.talrarel.evs.friend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.ProductRank;
import com.talrarel.evs.model.UpdateErrors;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

public class CatalogSyncTest extends AppTestBase {
    /**
     * JUnit 4 builds a new instance for each test method, so every test starts with an empty
     * UpdateErrors.
     */
    private final UpdateErrors errors = new UpdateErrors();

    /**
     * Builds the order entry for one row. A lower rank sorts first: Shoes at 1 and hats at 0 puts
     * the hats catalog before Boots.
     */
    private static ProductRank rank(int id, int rank) {
        ProductRank r = new ProductRank();
        r.id = id;
        r.rank = rank;
        return r;
    }

    /**
     * The description is derived from the name, so "Loafer" gets "Loafer shoe".
     */
    private static ProductObject product(String name, double price, int catalogId) {
        ProductObject p = new ProductObject();
        p.name = name;
        p.description = name + " shoe";
        p.price = price;
        p.catalogId = catalogId;
        return p;
    }

    /**
     * Keeps the array's order, so assertArrayEquals also checks the order of the list.
     */
    private static String[] names(ProductObject[] products) {
        return Arrays.stream(products).map(p -> p.name).toArray(String[]::new);
    }

    @Test
    public void catalogsAddedRenamedReorderedAndSyncedIntoTheDatabase() {
        int company = signUp("13900000001", "Acme");
        ProductObject shoes = ServerSync.addCatalog("Shoes", company, errors);
        // A non-ASCII name has to come back unchanged in every later comparison.
        ProductObject hats = ServerSync.addCatalog("帽子", company, errors);
        // Both catalogs come back from the server. The local root list is then in creation order,
        // before any reordering.
        assertEquals(2, SyncDataImpl.getInstance().syncProductCatalogs(errors, company, 0, true).length);
        assertArrayEquals(new String[]{"Shoes", "帽子"}, names(LocalDataManager.getRootProducts(company)));

        // The row is read from the device and edited there. modifyCatalog must also write inSecBox
        // back into the local row, which the next assertion reads.
        ProductObject row = LocalDataManager.getProduct(shoes.id, company);
        row.name = "Boots";
        row.inSecBox = 1;
        assertTrue(ServerSync.modifyCatalog(row, company, errors));
        assertEquals(1, LocalDataManager.getProduct(shoes.id, company).inSecBox);
        // Shoes gets rank 1 and hats rank 0, so the renamed Boots row now sorts last.
        assertTrue(ServerSync.modifyCatalogOrders(Arrays.asList(rank(shoes.id, 1), rank(hats.id, 0)), errors));
        assertArrayEquals(new String[]{"帽子", "Boots"}, names(LocalDataManager.getRootProducts(company)));

        // what the server kept reaches a device that syncs from scratch
        LocalDataManager.deleteProducts(new int[]{shoes.id, hats.id}, company);
        // Both local rows were deleted just before this sync. The order and the inSecBox value
        // checked below can therefore only come from the server.
        SyncDataImpl.getInstance().syncProductCatalogs(errors, company, 0, true);
        assertArrayEquals(new String[]{"帽子", "Boots"}, names(LocalDataManager.getRootProducts(company)));
        assertEquals(1, LocalDataManager.getProduct(shoes.id, company).inSecBox);
    }

    @Test
    public void catalogNamesWithQueryCharactersReachTheServerWhole() {
        int company = signUp("13900000001", "Acme");
        // "&" and "%" have meaning inside a query string. If these names were sent unencoded they
        // would come back cut short or altered, and the final comparison would fail.
        ServerSync.addCatalog("Shoes&Socks", company, errors);
        ProductObject hats = ServerSync.addCatalog("Hats", company, errors);
        hats.name = "100%Wool";
        assertTrue(ServerSync.modifyCatalog(hats, company, errors));
        SyncDataImpl.getInstance().syncProductCatalogs(errors, company, 0, true);
        assertArrayEquals(new String[]{"Shoes&Socks", "100%Wool"}, names(LocalDataManager.getRootProducts(company)));
    }

    @Test
    public void failedRequestsReadAsFailures() {
        int company = signUp("13900000001", "Acme");
        int shoes = ServerSync.addCatalog("Shoes", company, errors).id;
        SyncDataImpl.getInstance().syncProductCatalogs(errors, company, 0, true);
        // the stand-in answers 404 to this call of the app's
        assertNull(FileDownloader.get("http://203.0.113.10:80/showroom/sync/customers/getcustomer2user"));

        // Nothing listens on port 1, so the request fails. syncProducts then returns null and
        // records "request error" as the product error.
        FileDownloader.setServerAddress("http://127.0.0.1:1"); // the server out of reach
        assertNull(SyncDataImpl.getInstance().syncProducts(shoes, company, true, errors));
        assertEquals("request error", errors.getProductError());
    }

    @Test
    public void productsAddedModifiedReorderedMovedAndDeleted() {
        int company = signUp("13900000001", "Acme");
        int shoes = ServerSync.addCatalog("Shoes", company, errors).id;
        int hats = ServerSync.addCatalog("帽子", company, errors).id;
        SyncDataImpl.getInstance().syncProductCatalogs(errors, company, 0, true);

        // addProducts returns the rows with their new ids and also stores them under the shoes
        // catalog on the device.
        ProductObject[] added = ServerSync.addProducts(new ProductObject[]{
                product("Loafer", 12, shoes), product("Sneaker", 30, shoes)}, company, errors);
        assertArrayEquals(new String[]{"Loafer", "Sneaker"}, names(LocalDataManager.getChildProducts(shoes, company)));
        added[0].name = "Oxford";
        added[0].price = 15;
        assertTrue(ServerSync.modifyProducts(new ProductObject[]{added[0]}, company, errors));
        // Oxford gets rank 1 and Sneaker gets rank 0, so the local list becomes Sneaker, Oxford.
        assertTrue(ServerSync.modifyProductOrders(Arrays.asList(rank(added[0].id, 1), rank(added[1].id, 0)), errors));
        assertArrayEquals(new String[]{"Sneaker", "Oxford"}, names(LocalDataManager.getChildProducts(shoes, company)));

        // The test does not rely on the order of the synced rows, so it sorts them by rank before
        // comparing.
        ProductObject[] fromServer = SyncDataImpl.getInstance().syncProducts(shoes, company, true, errors);
        Arrays.sort(fromServer, Comparator.comparingInt(p -> p.rank));
        assertArrayEquals(new String[]{"Sneaker", "Oxford"}, names(fromServer));
        // After the sort, index 1 is Oxford, whose price was changed from 12 to 15.
        assertEquals(15, fromServer[1].price, 0);

        // The move updates the local catalogId, and a sync of hats returns only the moved Sneaker.
        assertTrue(ServerSync.moveProduct2Catalog(added[1].id, hats));
        assertEquals(hats, LocalDataManager.getProduct(added[1].id, company).catalogId);
        assertArrayEquals(new String[]{"Sneaker"}, names(SyncDataImpl.getInstance().syncProducts(hats, company, true, errors)));

        // The local row is removed, but the server still returns it with status 1. The following
        // sync leaves the local list empty, so a row with status 1 is not stored again.
        assertTrue(ServerSync.deleteProducts(new int[]{added[0].id}, company, shoes, errors));
        assertEquals(0, LocalDataManager.getChildProducts(shoes, company).length);
        assertEquals(1, SyncDataImpl.getInstance().syncProducts(shoes, company, true, errors)[0].status);
        assertEquals(0, LocalDataManager.getChildProducts(shoes, company).length);
    }

    @Test
    public void companyModifiedAndReadBack() {
        int company = signUp("13900000001", "Acme");
        // The first sync puts the company row on the device, so getCompany has something to
        // return.
        assertTrue(SyncDataImpl.getInstance().syncCompany(company, errors));
        CompanyInfo info = LocalDataManager.getCompany(company);
        assertEquals("Acme", info.name);

        info.address = "1 Main St";
        info.wechatId = "acme wx";
        // modifyCompany updates the local row, and searchCompany reads the server's copy by name.
        // Both must show the new address.
        assertTrue(ServerSync.modifyCompany(info, errors));
        assertEquals("1 Main St", LocalDataManager.getCompany(company).address);
        assertEquals("1 Main St", SyncDataImpl.searchCompany("Acme").address);
        assertTrue(SyncDataImpl.getInstance().syncCompany(company, errors));
        // The value was sent with a space. After a fresh sync, the device holds it without the
        // space.
        assertEquals("acmewx", LocalDataManager.getCompany(company).wechatId);
    }

    @Test
    public void imagesUploadedThenSyncedBackIntoFiles() throws Exception {
        int company = signUp("13900000001", "Acme");
        int shoes = ServerSync.addCatalog("Shoes", company, errors).id;
        SyncDataImpl.getInstance().syncProductCatalogs(errors, company, 0, true);
        int loafer = ServerSync.addProducts(new ProductObject[]{product("Loafer", 12, shoes)}, company, errors)[0].id;
        // Two distinct byte arrays make it possible to tell the original image from the edited
        // one.
        byte[] photo = {1, 2, 3, 4}, edited = {5, 6, 7};

        // uploadImages returns the new media id. syncMedias lists the product's media rows, and
        // syncMediaImage writes the bytes to the path derived from mediaName.
        int mediaId = ServerSync.uploadImages(loafer, new String[]{"photo"},
                new String[]{Base64.getEncoder().encodeToString(photo)}, new int[]{0}, 11, errors);
        MediaObject[] medias = SyncDataImpl.getInstance().syncMedias(loafer, "icon_product_schema", errors);
        assertEquals(mediaId, medias[0].id);
        SyncDataImpl.getInstance().syncMediaImage(mediaId, errors);
        assertArrayEquals(photo, Files.readAllBytes(Paths.get(LocalDataManager.getImagePath(medias[0].mediaName))));

        // After the edit, the product's logoImageKey names a file on the image host that holds the
        // edited bytes rather than the original ones.
        assertTrue(ServerSync.uploadEditedImages(loafer, mediaId, new String[]{"photo"},
                new String[]{Base64.getEncoder().encodeToString(edited)}, 11, errors));
        String key = SyncDataImpl.getInstance().syncProducts(shoes, company, true, errors)[0].logoImageKey;
        String path = LocalDataManager.getImagePath(key);
        assertTrue(FileDownloader.downloadFile("http://storage1.catalog.example/" + key, path));
        assertArrayEquals(edited, Files.readAllBytes(Paths.get(path)));

        // The company is synced first. uploadCoverImages then leaves a coverImageKey on the local
        // company row, which the next line reads.
        SyncDataImpl.getInstance().syncCompany(company, errors);
        assertTrue(ServerSync.uploadCoverImages(company, 0, "cover",
                Base64.getEncoder().encodeToString(photo), 1, errors));
        String cover = LocalDataManager.getCompany(company).coverImageKey;
        assertTrue(FileDownloader.downloadFile("http://storage.example/" + cover, LocalDataManager.getImagePath(cover)));
        assertArrayEquals(photo, Files.readAllBytes(Paths.get(LocalDataManager.getImagePath(cover))));
    }
}
