/*
 * Checks the app's content provider and the helpers built on it under Robolectric. It covers plain
 * insert, query, update and delete on the school, property type, search history and purchase
 * tables, and purchases grouped per property and read back as bookmarks. It also covers favourites
 * kept apart from recorded views, the first-run imports that the search screen starts, and
 * AssetReader decoding UTF-8 across a buffer boundary. column() and values() are small helpers the
 * tests share, and purchase() builds a minimal purchase row. Rows are read back ordered by _id, so
 * list comparisons are stable.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import app.property.PropertyContracts.PropertyHolderContract;
import app.property.PropertyContracts.PropertyTypeContract;
import app.property.PropertyContracts.PurchaseContract;
import app.property.PropertyContracts.SchoolContract;
import app.property.PropertyContracts.SearchHistoricContract;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nz.co.qv.app.ui.PropertySearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content provider's tables, favourites and recent views, and the first-run imports. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    static List<String> column(ContentResolver resolver, Uri uri, String name) {
        List<String> values = new ArrayList<>();
        // The "_id" sort order makes the returned list follow row id order, which every list
        // equality check relies on. Values come back as strings whatever the column type, and
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
        try (Cursor c = resolver.query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        // Arguments alternate key then value, and each value is stored in its String.valueOf form,
        // so 7 becomes "7". An odd argument count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return v;
    }

    static ContentValues purchase(long propertyId, String sku) {
        // Every purchase is marked consumed, with fixed payload and checksum values; only the sku
        // and the property id vary.
        return values("product_sku", sku, "property_id", propertyId, "consumed", 1, "payload", "p", "checksum", "c");
    }

    @Test
    public void eachTableInsertsQueriesAndDeletes() {
        resolver.insert(SchoolContract.CONTENT_URI, values("_id", 7, "Description", "Seven"));
        resolver.insert(SchoolContract.CONTENT_URI, values("_id", 8, "Description", "Eight"));
        resolver.insert(SchoolContract.CONTENT_URI, values("_id", 9, "Description", "Nine"));
        // uriForIds(7, 9) selects just those ids, so row 8 is left out. Deleting by the id
        // appended to the table URI then removes exactly that one row.
        assertEquals(List.of("Seven", "Nine"), column(resolver, SchoolContract.uriForIds(7, 9), "Description"));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(SchoolContract.CONTENT_URI, "8"), null, null));
        assertEquals(List.of("Seven", "Nine"), column(resolver, SchoolContract.CONTENT_URI, "Description"));

        resolver.insert(PropertyTypeContract.CONTENT_URI, values("_id", 1, "description", "House"));
        assertEquals(List.of("House"), column(resolver, Uri.withAppendedPath(PropertyTypeContract.CONTENT_URI, "1"), "description"));
        // A delete with no selection clears the whole table and returns the row count, here the
        // single House row.
        assertEquals(1, resolver.delete(PropertyTypeContract.CONTENT_URI, null, null));

        Uri row = resolver.insert(SearchHistoricContract.CONTENT_URI, values("query", "12 Kowhai Road"));
        // The insert URI ends in the new row's id. The assertion expects 1, so the table must
        // start empty in each test.
        assertEquals(SearchHistoricContract.CONTENT_URI + "/1", row.toString());
        // update returns the number of rows matched by the _id selection, and the count reads back
        // as the string "2".
        assertEquals(1, resolver.update(SearchHistoricContract.CONTENT_URI, values("count", 2), "_id = ?", new String[]{"1"}));
        assertEquals(List.of("2"), column(resolver, SearchHistoricContract.CONTENT_URI, "count"));
        assertEquals(1, resolver.delete(SearchHistoricContract.CONTENT_URI, null, null));

        resolver.insert(PurchaseContract.CONTENT_URI, purchase(1001, "current_price"));
        // purchaseUri(1001) narrows the query to that property's purchases.
        assertEquals(List.of("current_price"), column(resolver, PurchaseContract.purchaseUri(1001), "product_sku"));
        assertEquals(1, resolver.delete(PurchaseContract.CONTENT_URI, null, null));
        assertTrue(column(resolver, PurchaseContract.CONTENT_URI, "_id").isEmpty());
    }

    @Test
    public void purchasesGroupByProperty() {
        resolver.bulkInsert(PurchaseContract.CONTENT_URI, new ContentValues[]{
                purchase(1002, "last_sale_price"), purchase(1002, "natural_hazard"), purchase(1006, "certificate_title")});
        // Three purchases for two properties collapse to one row per property, with the property
        // id as _id.
        assertEquals(List.of("1002", "1006"), column(resolver, PurchaseContract.groupedByPropertyUri(), "_id"));
        // isBookmarked is true for a property with any purchase and false for a property with
        // none.
        assertTrue(FavouriteUtils.isBookmarked(context, 1006));
        assertFalse(FavouriteUtils.isBookmarked(context, 1001));
    }

    @Test
    public void favouriteTogglesAndViewsAreKeptApart() {
        // A toggle adds a favourite when it is absent and removes it when present, as the second
        // toggle of 1001 below shows.
        FavouriteUtils.toggleFavourite(context, 1001);
        FavouriteUtils.toggleFavourite(context, 1002);
        assertTrue(FavouriteUtils.isFavourite(context, 1001));
        // A view, as the overview screen records it, is no favourite.
        resolver.insert(PropertyHolderContract.recentViewUri(1003), null);
        // Recording the same view twice still yields a single recent-view row for 1003.
        resolver.insert(PropertyHolderContract.recentViewUri(1003), null);
        assertFalse(FavouriteUtils.isFavourite(context, 1003));
        assertEquals(List.of("1003"), column(resolver, PropertyHolderContract.recentViewsUri(), "_id"));

        FavouriteUtils.toggleFavourite(context, 1001);
        assertFalse(FavouriteUtils.isFavourite(context, 1001));
        // After 1001 is toggled off, only 1002 remains in the favourites listing.
        assertEquals(List.of("1002"), column(resolver, PropertyHolderContract.favouritesUri(), "_id"));
    }

    @Test
    public void firstRunImportsFillBothTablesAndSetTheirFlags() throws Exception {
        // The search screen starts both imports on its own threads on first run.
        Robolectric.buildActivity(PropertySearchActivity.class).create();
        // Waits up to 20 seconds for both import flags. The assertion inside the loop fails the
        // test on timeout rather than letting it continue against half-filled tables.
        long end = System.currentTimeMillis() + 20000;
        while (!PrefUtils.isSchoolImported(context) || !PrefUtils.isPropertyTypesImported(context)) {
            assertTrue("imports not done in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // School ids are the ones the stand-in server's zone answers name.
        try (Cursor c = resolver.query(SchoolContract.uriForIds(301), null, null, null, null)) {
            // uriForIds(301) must return the imported row with that id, with its name and
            // coordinates as imported.
            assertTrue(c.moveToFirst());
            assertEquals("Kowhai Heights School", c.getString(c.getColumnIndex("Description")));
            assertEquals(-36.8805, c.getDouble(c.getColumnIndex("Latitude")), 1e-9);
            assertEquals(174.76, c.getDouble(c.getColumnIndex("Longitude")), 1e-9);
        }
        // Read in _id order, the four property types must match this sequence.
        assertEquals(List.of("House", "Unit", "Townhouse", "Section"), column(resolver, PropertyTypeContract.CONTENT_URI, "description"));
        // A second run replaces the rows rather than adding to them.
        new SchoolImporter().importSchools(context);
        assertEquals(4, column(resolver, SchoolContract.CONTENT_URI, "_id").size());
    }

    @Test
    public void anAssetIsDecodedWholeWhenACharacterSpansTwoReads() throws Exception {
        // The two bytes of the first "ā" fall on both sides of the first 8096-byte read.
        String text = "x".repeat(8094) + "Māori, Ōtāhuhu";
        // The text is packed as assets/text.txt in a temporary zip, so a new AssetManager can load
        // it as an asset path.
        File apk = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/text.txt"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The wrapper gives AssetReader only this AssetManager, while everything else still comes
        // from the application context.
        Context withAssets = new ContextWrapper(context) {
            @Override public AssetManager getAssets() { return assets; }
        };
        // Equality with the source string shows no character was split or replaced at the read
        // boundary.
        assertEquals(text, AssetReader.readAsset(withAssets, "text.txt"));
    }
}
