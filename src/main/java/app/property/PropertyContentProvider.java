/*
 * Exposes the app's SQLite tables (schools, purchases, property types, property holders, search
 * history, home attributes) through content Uris. A static UriMatcher turns each Uri into an
 * integer code, and query, insert, delete, update and bulkInsert each switch on that code to pick
 * a table and, for item Uris, build the WHERE clause from the path instead of the caller's
 * selection. Property holder Uris carry a holder id and a one-letter type, F or V, as path
 * segments. After a write that changes rows the provider notifies observers, and some cursors are
 * registered on the property holder Uri so they reload when holders change.
 */
package app.property;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.property.PropertyContracts.PropertyHolderContract;
import app.property.PropertyContracts.PropertyTypeContract;
import app.property.PropertyContracts.PurchaseContract;
import app.property.PropertyContracts.SchoolContract;

import java.util.Date;
import java.util.Set;

public class PropertyContentProvider extends ContentProvider {

    private DatabaseHelper database;

    /**
     * Built once when the class loads and shared by all provider instances; an unlisted Uri gives
     * NO_MATCH, which every switch below sends to its default branch.
     */
    private static final UriMatcher matcher = buildMatcher();

    /**
     * UriMatcher for the supported content Uris
     *
     * @return matcher
     */
    private static UriMatcher buildMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // In these patterns # matches one segment of digits and * matches any one segment, so
        // school/12 gets code 0 while school/abc matches nothing.
        matcher.addURI("nz.co.qv.app.AUTHORITY", "school", 1);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "school/#", 0);

        matcher.addURI("nz.co.qv.app.AUTHORITY", "purchase", 2);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "purchase/#", 3);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "purchase/#/*", 4);

        // F and V are literal segments, so only those two holder types match; property_holder/42/F
        // gives code 9 and property_holder/F gives code 5.
        matcher.addURI("nz.co.qv.app.AUTHORITY", "property_holder/#/F", 9);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "property_holder/#/V", 10);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "property_holder/F", 5);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "property_holder/V", 6);

        matcher.addURI("nz.co.qv.app.AUTHORITY", "property_type", 8);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "property_type/#", 7);

        matcher.addURI("nz.co.qv.app.AUTHORITY", "search_historic", 11);
        matcher.addURI("nz.co.qv.app.AUTHORITY", "home_attributes", 12);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        database = new DatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor;
        switch (matcher.match(uri)) {
            case 0:
                // Single-school Uris ignore the caller's selection and select by the id parsed
                // from the last path segment.
                cursor = db.query("school", projection, "_id = ?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, sortOrder);
                break;
            case 1:
                // Every query parameter holds one school id
                Set<String> params = uri.getQueryParameterNames();
                // The loop replaces the caller's selection and arguments with one placeholder per
                // parameter; for school?param0=4&param1=9 it builds "_id IN (?,?)" with arguments
                // "4" and "9". Without parameters the caller's selection is used unchanged.
                if (!params.isEmpty()) {
                    selectionArgs = new String[params.size()];
                    boolean first = true;
                    int i = 0;
                    StringBuilder b = new StringBuilder();
                    for (String param : params) {
                        if (!first) {
                            b.append(",");
                        } else {
                            first = false;
                        }
                        selectionArgs[i++] = uri.getQueryParameter(param);
                        b.append("?");
                    }
                    selection = String.format("%1$s IN (%2$s)", "_id", b);
                }
                cursor = db.query("school", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                String groupBy = uri.getQueryParameter("groupBy");
                // With groupBy present the caller's projection is dropped and only property_id,
                // aliased as _id, is returned, grouped by the given column; groupedByPropertyUri
                // passes property_id, giving one row per property.
                if (groupBy != null) {
                    projection = new String[]{"property_id AS _id"};
                }
                cursor = db.query("purchase", projection, selection, selectionArgs, groupBy, null, sortOrder);
                // The cursor watches the property holder Uri, not the purchase Uri, so it reloads
                // when holder changes are reported there, such as by the holder delete below.
                cursor.setNotificationUri(this.getContext().getContentResolver(), PropertyHolderContract.CONTENT_URI);
                break;
            case 3:
                // purchase/# selects by property_id, not by the row's _id, so it can return
                // several purchases for one property.
                cursor = db.query("purchase", projection, "property_id = ?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, sortOrder);
                break;
            case 4:
                // For purchase/42/<sku>?last_update=<value>, the property id and sku come from
                // path segments 1 and 2 and the upper bound for the date column comes from the
                // last_update query parameter.
                long propertyId = PurchaseContract.propertyIdFromUri(uri);
                String productSku = PurchaseContract.productSkuFromUri(uri);
                String lastUpdate = PurchaseContract.lastUpdateFromUri(uri);
                cursor = db.query("purchase", projection, "property_id = ? AND product_sku = ? AND date <= ?",
                        new String[]{
                        String.valueOf(propertyId), productSku, lastUpdate}, null, null, sortOrder);
                break;
            case 9:
            case 10:
                // Both arguments come from the path: property_holder/42/F gives "42" and "F".
                cursor = db.query("property_holder", projection, idTypeSelection(), idTypeArgs(uri),
                        null, null, sortOrder);
                break;
            case 5:
            case 6:
                // property_holder/F has only two segments, so holderTypeFromUri reads the type
                // from segment 1 and every holder of that type is returned.
                cursor = db.query("property_holder", projection, typeSelection(), typeArgs(uri),
                        null, null, sortOrder);
                // The list cursor watches the base holder Uri, which delete notifies after
                // removing a holder.
                cursor.setNotificationUri(this.getContext().getContentResolver(), PropertyHolderContract.CONTENT_URI);
                break;
            case 7:
                cursor = db.query("property_type", projection, "_id = ?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, sortOrder);
                break;
            case 8:
                cursor = db.query("property_type", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case 11:
                cursor = db.query("search_historic", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 12:
                cursor = db.query("home_attributes", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                // Unmatched Uris fail here rather than returning a null cursor.
                throw new UnsupportedOperationException("Uri not found: " + uri.toString());
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/nz.co.qv.app.AUTHORITY/school";
            case 0:
                return "vnd.android.cursor.item/nz.co.qv.app.AUTHORITY/school";
            case 11:
                return "vnd.android.cursor.dir/nz.co.qv.app.AUTHORITY/search_historic";
            case 3:
                return "vnd.android.cursor.item/nz.co.qv.app.AUTHORITY/purchase";
            case 2:
            case 4:
                return "vnd.android.cursor.dir/nz.co.qv.app.AUTHORITY/purchase";
            case 7:
                return "vnd.android.cursor.item/nz.co.qv.app.AUTHORITY/property_type";
            case 8:
                return "vnd.android.cursor.dir/nz.co.qv.app.AUTHORITY/property_type";
            case 10:
            case 9:
                return "vnd.android.cursor.item/nz.co.qv.app.AUTHORITY/property_holder";
            case 5:
            case 6:
                return "vnd.android.cursor.dir/nz.co.qv.app.AUTHORITY/property_holder";
            case 12:
                return "vnd.android.cursor.dir/nz.co.qv.app.AUTHORITY/home_attributes";
            default:
                throw new UnsupportedOperationException("Uri not found: " + uri.toString());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = database.getWritableDatabase();
        // A null table tells the shared insert below to skip; the holder branch writes its own row
        // and sets id directly.
        String table = null;
        long id = -1;
        switch (matcher.match(uri)) {
            case 1:
                table = "school";
                break;
            case 2:
                table = "purchase";
                break;
            case 8:
                table = "property_type";
                break;
            case 9:
            case 10:
                long holderId = PropertyHolderContract.holderIdFromUri(uri);
                String holderType = PropertyHolderContract.holderTypeFromUri(uri);
                // The caller's values are discarded: the row is built from the Uri's id and type
                // plus the current time in the yyyy-MM-dd HH:mm:ss pattern. replace performs
                // INSERT OR REPLACE, so a row that conflicts with the table's unique constraints
                // is replaced rather than the insert failing.
                contentValues = new ContentValues();
                contentValues.put("_id", holderId);
                contentValues.put("type", holderType);
                contentValues.put("date", PropertyContracts.formatDate(new Date()));
                id = db.replace("property_holder", null, contentValues);
                break;
            case 11:
                table = "search_historic";
                break;
            default:
                throw new UnsupportedOperationException("Uri not found: " + uri.toString());
        }
        if (table != null) {
            id = db.insert(table, null, contentValues);
        }
        // Both insert and replace return -1 on failure, which is turned into an exception so
        // callers never get a Uri for a row that was not stored.
        if (id == -1) {
            throw new UnsupportedOperationException("Fail to insert uri: " + uri);
        }
        // The new row id is appended to the request Uri. For example, search_historic with row 17
        // becomes search_historic/17, and observers are notified on that Uri. A purchase row gets
        // its property id instead, which is what purchase/# selects by.
        uri = ContentUris.appendId(uri.buildUpon(), "purchase".equals(table) ? contentValues.getAsLong("property_id") : id).build();
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        String table;
        switch (matcher.match(uri)) {
            // The single-row Uri becomes an _id match, and uri is switched to the collection Uri
            // so the notification below reaches observers of the whole school table.
            case 0:
                long schoolId = ContentUris.parseId(uri);
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(schoolId)};
                uri = SchoolContract.CONTENT_URI;
                // falls through to the school table
            case 1:
                table = "school";
                break;
            case 2:
                table = "purchase";
                break;
            case 7:
                long typeId = ContentUris.parseId(uri);
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(typeId)};
                uri = PropertyTypeContract.CONTENT_URI;
                // falls through to the property type table
            case 8:
                table = "property_type";
                break;
            case 9:
            case 10:
                // Holders are deleted by id and type together, so removing property_holder/42/F
                // leaves a V row for 42. Notifying the base holder Uri refreshes the holder list
                // cursors and grouped purchase cursors registered on it.
                selection = idTypeSelection();
                selectionArgs = idTypeArgs(uri);
                table = "property_holder";
                uri = PropertyHolderContract.CONTENT_URI;
                break;
            case 11:
                table = "search_historic";
                break;
            default:
                throw new UnsupportedOperationException("Uri not found: " + uri.toString());
        }
        // For collection Uris the caller's selection is passed straight through, so a null
        // selection deletes every row of the table; observers are told only when something was
        // removed.
        int rowsDeleted = db.delete(table, selection, selectionArgs);
        if (rowsDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        String table;
        // Only collection Uris can be updated and the caller's selection decides which rows
        // change; item and holder Uris throw.
        switch (matcher.match(uri)) {
            case 1:
                table = "school";
                break;
            case 2:
                table = "purchase";
                break;
            case 8:
                table = "property_type";
                break;
            case 11:
                table = "search_historic";
                break;
            default:
                throw new UnsupportedOperationException("Uri not found: " + uri.toString());
        }

        int rowsUpdated = db.update(table, values, selection, selectionArgs);
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsAdded = 0;
        // Schools, purchases and property types are written in one transaction by insertRows; any
        // other code falls back to ContentProvider's default, which calls insert once per value,
        // so a non-empty batch for an unsupported Uri throws from insert.
        switch (matcher.match(uri)) {
            case 1:
                rowsAdded = insertRows(uri, "school", values);
                break;
            case 2:
                rowsAdded = insertRows(uri, "purchase", values);
                break;
            case 8:
                rowsAdded = insertRows(uri, "property_type", values);
                break;
            default:
                rowsAdded = super.bulkInsert(uri, values);
        }

        return rowsAdded;
    }

    private int insertRows(Uri uri, String tableName, ContentValues[] values) {
        SQLiteDatabase db = database.getWritableDatabase();
        int rowsAdded = 0;
        // All rows share one transaction: setTransactionSuccessful marks it for commit, and if an
        // exception leaves the loop early, endTransaction rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Only rows that insert stores are counted; it returns -1 for a row it refuses.
                if (db.insert(tableName, null, value) != -1) {
                    rowsAdded++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification covers the whole batch, and none is sent when no row was stored.
        if (rowsAdded > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsAdded;
    }

    /**
     * The where statement used for selecting database column type
     *
     * @return sql String
     */
    private String typeSelection() {
        // Produces "type = ?", matched with the single argument from typeArgs.
        return String.format("%1$s = ?", "type");
    }

    /**
     * The where statement args
     *
     * @param uri Uri of Content
     * @return String arg
     */
    private String[] typeArgs(Uri uri) {
        return new String[]{PropertyHolderContract.holderTypeFromUri(uri)};
    }

    /**
     * The where statement used for selecting database column type and id
     *
     * @return sql String
     */
    private String idTypeSelection() {
        // Produces "_id = ? AND type = ?"; the argument order from idTypeArgs, id first and then
        // type, must match these placeholders.
        return String.format("%1$s = ? AND %2$s = ?", "_id",
                "type");
    }

    /**
     * The where statement args
     *
     * @param uri Uri of Content
     * @return String arg
     */
    private String[] idTypeArgs(Uri uri) {
        // holderIdFromUri gives -1 for paths with fewer than two segments, but only codes 9 and
        // 10, whose paths have three segments, reach this method.
        long holderId = PropertyHolderContract.holderIdFromUri(uri);
        String holderType = PropertyHolderContract.holderTypeFromUri(uri);
        return new String[]{String.valueOf(holderId), holderType};
    }
}
