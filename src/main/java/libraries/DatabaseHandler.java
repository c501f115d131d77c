/*
 * Keeps the app's local SQLite store in three tables: access-token rows, basket items with their
 * crop rectangle, and dated notifications. Most public methods open the database through the
 * helper, run a single insert, update, delete or full-table query, and close it before returning,
 * so calls share no open cursor between them. Readers build fresh model objects from each cursor
 * row, while writers take model fields or plain strings. Android calls onCreate on the first open
 * and onUpgrade when DATABASE_VERSION rises.
 */
package libraries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import models.Basket;
import models.Notification;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes Android call onUpgrade on the next open, which drops every table
     * along with its rows.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "axprint_api";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Holds the access token rows; updateAccessToken rewrites only the row whose uId is 1, the
        // first key this AUTOINCREMENT column issues.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE instagram" +
                "(uId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                "accessToken TEXT" +
                ")";

        // One row per basket item, with x, y, w and h stored as floats; the count column is
        // written only by updateItemCount, since addToBasket does not set it.
        String CREATE_BASKET_TABLE = "CREATE TABLE basket" +
                "(" +
                "uId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                "item_id INTEGER," +
                "service_id INTEGER," +
                "image_size INTEGER," +
                "product_type TEXT," +
                "image_bitmap TEXT," +
                "paper_type INTEGER," +
                "count INTEGER," +
                "x FLOAT," +
                "y FLOAT," +
                "w FLOAT," +
                "h FLOAT" +
                ")";

        // The date column is TEXT, so the DESC order in getNotificationsList compares strings
        // character by character rather than as points in time.
        String CREATE_NOTIFICATION_LIST_TABLE = "CREATE TABLE notification" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                "date TEXT," +
                "content TEXT" +
                ")";

        db.execSQL(CREATE_NOTIFICATION_TABLE);
        db.execSQL(CREATE_BASKET_TABLE);
        db.execSQL(CREATE_NOTIFICATION_LIST_TABLE);

    }

    /**
     * Drops all three tables and rebuilds them through onCreate whatever the old and new versions
     * are, so any upgrade discards saved tokens, basket items and notifications.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS instagram");
        db.execSQL("DROP TABLE IF EXISTS basket");
        db.execSQL("DROP TABLE IF EXISTS notification");
        onCreate(db);

    }

    /**
     * Inserts one basket row from the item's fields; uId is left out so SQLite assigns the next
     * key, which getBasket later reads back into Basket.uId for deletes and count updates.
     */
    public void addToBasket(Basket basket) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues itemValues = new ContentValues();
        itemValues.put("item_id", basket.itemId);
        itemValues.put("service_id", basket.serviceId);
        itemValues.put("image_size", basket.imageSize);
        itemValues.put("product_type", basket.productType);
        itemValues.put("image_bitmap", basket.imageBitmap);
        itemValues.put("paper_type", basket.paperType);
        itemValues.put("x", basket.x);
        itemValues.put("y", basket.y);
        itemValues.put("w", basket.w);
        itemValues.put("h", basket.h);

        db.insert("basket", null, itemValues);

        db.close();
    }

    /**
     * Stores one notification with its date string kept exactly as given; that string only drives
     * the ordering in getNotificationsList.
     */
    public void addToNotification(String date, String content) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("content", content);

        db.insert("notification", null, values);

        db.close();
    }

    /**
     * Removes the basket row whose key matches, with uId bound as a string argument to the
     * placeholder; an unknown key deletes nothing.
     */
    public void deleteFromBasket(String uId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("basket", "uId = ?",
                new String[]{uId});
        db.close();
    }

    public void deleteNotification(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notification", "id = ?",
                new String[]{id});
        db.close();
    }

    /**
     * Returns the token from the first row the query yields, or the empty default when the
     * instagram table has no rows.
     */
    public String getAccessToken() {

        String accessToken = "";

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM instagram";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst positions the cursor before the read, and the count check that follows keeps
        // the code from reading a column on an empty cursor.
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            accessToken = cursor
                    .getString(cursor.getColumnIndex("accessToken"));
        }

        cursor.close();
        db.close();

        return accessToken;
    }

    /**
     * Reads every basket row into a new Basket and returns an empty list when the table is empty;
     * the count column is not copied into the items.
     */
    public ArrayList<Basket> getBasket() {
        ArrayList<Basket> basket = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM basket";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, which skips the do-while loop entirely.
        if (cursor.moveToFirst()) {
            do {

                Basket item = new Basket();
                item.uId = cursor.getInt(cursor.getColumnIndex("uId"));
                item.itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
                item.serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
                item.imageSize = cursor.getInt(cursor.getColumnIndex("image_size"));
                item.productType = cursor.getString(cursor.getColumnIndex("product_type"));
                item.imageBitmap = cursor.getString(cursor.getColumnIndex("image_bitmap"));
                item.paperType = cursor.getInt(cursor.getColumnIndex("paper_type"));
                item.x = cursor.getFloat(cursor.getColumnIndex("x"));
                item.y = cursor.getFloat(cursor.getColumnIndex("y"));
                item.w = cursor.getFloat(cursor.getColumnIndex("w"));
                item.h = cursor.getFloat(cursor.getColumnIndex("h"));

                basket.add(item);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return basket;
    }

    /**
     * Counts rows by loading the whole table and taking the cursor's size; the instagram and
     * notification counts below use the same pattern.
     */
    public int getBasketRowCount() {

        SQLiteDatabase db = this.getReadableDatabase();

        String countQuery = "SELECT * FROM basket";
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        db.close();
        cursor.close();

        return count;
    }

    public int getInstagramRowCount() {

        SQLiteDatabase db = this.getReadableDatabase();

        String countQuery = "SELECT * FROM instagram";
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        db.close();
        cursor.close();

        return count;
    }

    public int getNotificationRowCount() {

        SQLiteDatabase db = this.getReadableDatabase();

        String countQuery = "SELECT * FROM notification";
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        db.close();
        cursor.close();

        return count;
    }

    /**
     * Builds Notification objects newest first by their text date, keeping each id so a caller can
     * pass it on to deleteNotification.
     */
    public ArrayList<Notification> getNotificationsList() {
        ArrayList<Notification> notification = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM notification ORDER BY date DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {

                Notification item = new Notification();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.date = cursor.getString(cursor.getColumnIndex("date"));
                item.content = cursor.getString(cursor.getColumnIndex("content"));

                notification.add(item);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return notification;

    }

    /**
     * True when the instagram table holds any row at all, whatever its token value;
     * resetInstagramTables makes it false again.
     */
    public boolean isSetInstagramAccessToken() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean hav = false;

        String selectQuery = "SELECT * FROM instagram";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int res = cursor.getCount();
        db.close();
        cursor.close();
        if (res > 0)
            hav = true;
        return hav;
    }

    /**
     * A delete with a null where clause removes all rows but keeps the table and its schema, so
     * later inserts need no onCreate.
     */
    public void resetBasketTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("basket", null, null);
        db.close();
    }

    public void resetInstagramTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("instagram", null, null);
        db.close();
    }

    public void resetNotificationTables() {

        // Delete All Rows
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notification", null, null);
        db.close();
    }

    /**
     * Adds a new token row on each call rather than replacing one, and getAccessToken then returns
     * whichever row the query yields first.
     */
    public void setAccessToken(String accessToken) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("accessToken", accessToken);
        db.insert("instagram", null, values);
        db.close();
    }

    /**
     * Rewrites the token in the row with uId 1 and returns how many rows changed, so 0 means no
     * such row exists and setAccessToken has to run first.
     */
    public int updateAccessToken(String accessToken) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("accessToken",
                accessToken);
        return db.update("instagram", values, "uId = ?",
                new String[]{"1"});
    }

    /**
     * Sets the quantity for one basket row; uId is written back with its own value, so the key
     * stays the same, and an unknown uId updates nothing.
     */
    public void updateItemCount(String uId, int count) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uId", uId);
        values.put("count", count);

        db.update("basket", values, "uId = ?",
                new String[]{uId});
        db.close();
    }
}
