/*
 * Keeps cards in one SQLite table, card, where every row carries three sync flags: is_add,
 * is_update and is_delete. The read methods return rows in different orders or filters, but all of
 * them parse columns by position 0 to 7 and leave out rows whose is_delete is 1. A delete either
 * soft-deletes a row through updateDeleteData, which keeps it so getResults can export it, or
 * removes it at once through deleteCardData. The methods that write rows show a toast, and all but
 * the sync clean-up calls also send an "ItemAdd" or "ItemUpdate" broadcast. After a sync,
 * deleteDuplicateData, deleteDeletedData and updateIsUpdateData clear rows and flags, each as a
 * separate call.
 */
package com.app.e_wallet.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.app.e_wallet.model.CardData;
import com.app.e_wallet.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DatabaseHandler is used to store data in application database.
 * Delete data , update data , fetching data.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * onUpgrade drops and recreates the table, so raising this number erases every stored card,
     * including any with pending flags.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CONTACTS = "card";
    private static final String KEY_ID = "id";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_IMAGE_1 = "image_1";
    private static final String KEY_IMAGE_2 = "image_2";
    /**
     * These columns hold the pending add, update and delete flags that getResults exports; 1 means
     * pending.
     */
    private static final String IS_ADD = "is_add";
    private static final String IS_UPDATE = "is_update";
    private static final String IS_DELETE = "is_delete";
    private static final String DATABASE_NAME = "CardManager";
    /**
     * Used only to show toasts and to send the change broadcasts.
     */
    private Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the indices 0 to 7 that every cursor read uses: id,
        // server_id, category, image_1, image_2, is_add, is_update, is_delete. Inserting a column
        // in the middle would shift all of them.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_SERVER_ID + " INTEGER,"
                + KEY_CATEGORY + " TEXT,"
                + KEY_IMAGE_1 + " BLOB,"
                + KEY_IMAGE_2 + " BLOB,"
                + IS_ADD + " INTEGER,"
                + IS_UPDATE + " INTEGER,"
                + IS_DELETE + " INTEGER"
                + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    /**
     * Every version change discards all rows, including any not yet sent to the server.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        // Create tables again
        onCreate(db);
    }

    // Adding new card
    public void addCard(CardData contact) {

        // id is not put into values, so SQLite assigns the row id. Any exception is only printed,
        // which skips the toast and the broadcast.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_SERVER_ID, contact.getServer_id()); // server id
            values.put(KEY_CATEGORY, contact.getCategory()); // Category name
            values.put(KEY_IMAGE_1, contact.getImage_1()); // image 1
            values.put(KEY_IMAGE_2, contact.getImage_2()); // image 2
            values.put(IS_ADD, contact.is_add());
            values.put(IS_UPDATE, contact.is_update());
            values.put(IS_DELETE, contact.is_delete());

            // Inserting Row
            db.insert(TABLE_CONTACTS, null, values);
            db.close(); // Closing database connection

            Utils.displayToast(context, "Card added successfully", Toast.LENGTH_LONG);

            // The broadcast carries no extras and only signals that a card was added.
            Intent i = new Intent();
            i.setAction("ItemAdd");
            context.sendBroadcast(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Getting all cards not marked as deleted, category Z to A
    public ArrayList<CardData> getZtoACardDatas() {
        // Cards not marked deleted, sorted by category from Z to A. With SQLite's default BINARY
        // collation, uppercase letters sort before lowercase, so in descending order "apple" comes
        // before "Zoo".
        ArrayList<CardData> contactList = new ArrayList<CardData>();

        SQLiteDatabase db = this.getWritableDatabase();

        // Passing null as the column list returns every column in table order, which matches the
        // fixed indices used below.
        Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null, KEY_CATEGORY + " DESC", null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CardData contact = new CardData();
                // A null is_delete makes parseInt throw, and that exception leaves this method,
                // because nothing here catches it.
                if (Integer.parseInt(cursor.getString(7)) != 1) {
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setServer_id(Integer.parseInt(cursor.getString(1)));
                    contact.setCategory(cursor.getString(2));

                    contact.setImage_1(cursor.getBlob(3));

                    contact.setImage_2(cursor.getBlob(4));
                    contact.set_add(Integer.parseInt(cursor.getString(5)));
                    contact.set_update(Integer.parseInt(cursor.getString(6)));
                    contact.set_delete(Integer.parseInt(cursor.getString(7)));


                    // Adding contact to list
                    contactList.add(contact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }

    // Getting all cards not marked as deleted, category A to Z
    public ArrayList<CardData> getAtoZCardDatas() {
        ArrayList<CardData> contactList = new ArrayList<CardData>();

        SQLiteDatabase db = this.getWritableDatabase();

        // Same read as getZtoACardDatas with the category sort reversed; "Zoo" comes before
        // "apple".
        Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null, KEY_CATEGORY + " ASC", null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CardData contact = new CardData();
                if (Integer.parseInt(cursor.getString(7)) != 1) {
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setServer_id(Integer.parseInt(cursor.getString(1)));
                    contact.setCategory(cursor.getString(2));
                    contact.setImage_1(cursor.getBlob(3));
                    contact.setImage_2(cursor.getBlob(4));
                    contact.set_add(Integer.parseInt(cursor.getString(5)));
                    contact.set_update(Integer.parseInt(cursor.getString(6)));
                    contact.set_delete(Integer.parseInt(cursor.getString(7)));


                    // Adding contact to list
                    contactList.add(contact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }

    /**
     * Cards not marked deleted, in ascending id order, so the oldest id comes first.
     */
    public ArrayList<CardData> getReverseCardDatas() {
        ArrayList<CardData> contactList = new ArrayList<CardData>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null, KEY_ID + " ASC", null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CardData contact = new CardData();

                if (Integer.parseInt(cursor.getString(7)) != 1) {
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setServer_id(Integer.parseInt(cursor.getString(1)));
                    contact.setCategory(cursor.getString(2));
                    contact.setImage_1(cursor.getBlob(3));
                    contact.setImage_2(cursor.getBlob(4));
                    contact.set_add(Integer.parseInt(cursor.getString(5)));
                    contact.set_update(Integer.parseInt(cursor.getString(6)));
                    contact.set_delete(Integer.parseInt(cursor.getString(7)));

                    // Adding contact to list
                    contactList.add(contact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }




    // Getting all cards not marked as deleted, newest first
    public ArrayList<CardData> getAllCardDatas() {
        ArrayList<CardData> contactList = new ArrayList<CardData>();

        SQLiteDatabase db = this.getWritableDatabase();
        // Descending id puts the highest id first.
        Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null, KEY_ID + " DESC", null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CardData contact = new CardData();
                if (Integer.parseInt(cursor.getString(7)) != 1) {
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setServer_id(Integer.parseInt(cursor.getString(1)));
                    contact.setCategory(cursor.getString(2));
                    contact.setImage_1(cursor.getBlob(3));
                    contact.setImage_2(cursor.getBlob(4));
                    contact.set_add(Integer.parseInt(cursor.getString(5)));
                    contact.set_update(Integer.parseInt(cursor.getString(6)));
                    contact.set_delete(Integer.parseInt(cursor.getString(7)));


                    // Adding contact to list
                    contactList.add(contact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }

    // Getting all cards of the given category
    public ArrayList<CardData> getCategoryFilter(String category) {
        ArrayList<CardData> contactList = new ArrayList<CardData>();
        // The category is a bound parameter and must match exactly. Rows marked deleted are still
        // returned by the query and are dropped by the loop below.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE " + KEY_CATEGORY + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{category});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CardData contact = new CardData();
                if (Integer.parseInt(cursor.getString(7)) != 1) {
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setServer_id(Integer.parseInt(cursor.getString(1)));
                    contact.setCategory(cursor.getString(2));
                    contact.setImage_1(cursor.getBlob(3));
                    contact.setImage_2(cursor.getBlob(4));
                    contact.set_add(Integer.parseInt(cursor.getString(5)));
                    contact.set_update(Integer.parseInt(cursor.getString(6)));
                    contact.set_delete(Integer.parseInt(cursor.getString(7)));


                    // Adding contact to list
                    contactList.add(contact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }


    // Getting All Contacts filter base on keyword
    public ArrayList<CardData> getSearchData(String category) {
        ArrayList<CardData> contactList = new ArrayList<CardData>();

        String selectQuery = "SELECT  * FROM " +
                TABLE_CONTACTS + " WHERE " + KEY_CATEGORY +
                " LIKE ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // Adding "%" makes this a prefix match: "Ba" finds "Bank" and "bag", because SQLite's LIKE
        // ignores ASCII case by default. A "%" or "_" typed by the user also acts as a wildcard.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{category + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CardData contact = new CardData();
                if (Integer.parseInt(cursor.getString(7)) != 1) {
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setServer_id(Integer.parseInt(cursor.getString(1)));
                    contact.setCategory(cursor.getString(2));
                    contact.setImage_1(cursor.getBlob(3));
                    contact.setImage_2(cursor.getBlob(4));
                    contact.set_add(Integer.parseInt(cursor.getString(5)));
                    contact.set_update(Integer.parseInt(cursor.getString(6)));
                    contact.set_delete(Integer.parseInt(cursor.getString(7)));


                    // Adding contact to list
                    contactList.add(contact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }


    // Deleting single card
    public void deleteCardData(CardData card) {

        // Removes the row outright by local id instead of flagging it, so getResults can never
        // report this delete.
        Log.e("ID :: ", "" + card.getId());
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                    new String[]{String.valueOf(card.getId())});
            db.close();

            Intent i = new Intent();
            i.setAction("ItemUpdate");
            context.sendBroadcast(i);

            Utils.displayToast(context, "Card deleted successfully", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Update a single record
    public int updateCardData(CardData card) {
        // Overwrites every column except id with the card's values, including its three flags as
        // given.
        Log.e("Card_ID 2", "" + card.toString());

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_SERVER_ID, card.getServer_id()); // server id
            values.put(KEY_CATEGORY, card.getCategory()); // Category name
            values.put(KEY_IMAGE_1, card.getImage_1()); // image 1
            values.put(KEY_IMAGE_2, card.getImage_2()); // image 2
            values.put(IS_ADD, card.is_add());
            values.put(IS_UPDATE, card.is_update());
            values.put(IS_DELETE, card.is_delete());

            // The toast and the broadcast come before the update runs, so they appear even when no
            // row matches the id.
            Utils.displayToast(context, "Card updated successfully", Toast.LENGTH_LONG);

            Intent i = new Intent();
            i.setAction("ItemUpdate");
            context.sendBroadcast(i);

            // Returns the number of rows changed: 1 when the id exists, 0 when it does not or when
            // an exception was caught.
            return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(card.getId())});

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Mark a single record as deleted
    public int updateDeleteData(CardData card) {
        // Soft delete. The row stays in the table so getResults can export it, while every read
        // method stops returning it.
        Log.e("Card_ID 2", "" + card.toString());

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_SERVER_ID, card.getServer_id()); // server id
            values.put(KEY_CATEGORY, card.getCategory()); // Category name
            values.put(KEY_IMAGE_1, card.getImage_1()); // image 1
            values.put(KEY_IMAGE_2, card.getImage_2()); // image 2
            // Clearing is_add and is_update makes the row export as a pure delete: is_create "0",
            // is_update "0", is_delete "1".
            values.put(IS_ADD, 0);
            values.put(IS_UPDATE, 0);
            values.put(IS_DELETE, 1);

            Utils.displayToast(context, "Card deleted successfully", Toast.LENGTH_LONG);

            Intent i = new Intent();
            i.setAction("ItemUpdate");
            context.sendBroadcast(i);

            return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(card.getId())});

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    // Delete rows that have no server id
    public int deleteDuplicateData() {
        // Removes every row whose server_id is 0 and shows the sync toast; no broadcast is sent,
        // and the result is 0 whether or not rows were deleted.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_CONTACTS, KEY_SERVER_ID + " = ?",
                    new String[]{String.valueOf(0)});
            db.close();

            Utils.displayToast(context, "Data Synchronized successfully.", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int deleteDeletedData() {
        // Removes every soft-deleted row for good; like deleteDuplicateData it always returns 0.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_CONTACTS, IS_DELETE + " = ?",
                    new String[]{String.valueOf(1)});
            db.close();

            Utils.displayToast(context, "Data Synchronized successfully.", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int updateIsUpdateData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite column names ignore case, so IS_UPDATE names is_update. The text '0' is stored as
        // integer 0 because of the column's INTEGER affinity. is_add and is_delete are left as
        // they are, and every row is changed.
        db.execSQL("UPDATE `" + TABLE_CONTACTS + "` SET `IS_UPDATE` = '0'");
        return 0;
    }

    /**
     * Builds the sync payload from the rows with a pending flag. A row with none adds nothing to
     * the array.
     */
    public JSONArray getResults() {
        // Reads every row, including soft-deleted ones, because a pending delete must be exported.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_CONTACTS, null);

        JSONArray resultSet = new JSONArray();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
        // run and an empty array is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int totalColumn = cursor.getColumnCount();

            JSONObject rowObject = new JSONObject();
            JSONArray imageArray = new JSONArray();

            try {
                // Only rows with a pending add, update or delete are exported
                if (Integer.parseInt(cursor.getString(5)) == 1 ||
                        Integer.parseInt(cursor.getString(6)) == 1 ||
                        Integer.parseInt(cursor.getString(7)) == 1) {

                    // card_id holds the server id, not the local id, which does not appear in the
                    // payload.
                    rowObject.put("card_id", Integer.parseInt(cursor.getString(1)));
                    rowObject.put("category", cursor.getString(2));

                    //Here we get byte array and convert it to string
                    if (cursor.getBlob(3) != null && cursor.getBlob(3).length > 0) {
                        // Each image is added only when its blob is non-empty, so "image" holds 0,
                        // 1 or 2 Base64 strings. NO_WRAP keeps each string on one line.
                        imageArray.put(Base64.encodeToString(cursor.getBlob(3), Base64.NO_WRAP));
                    }

                    if (cursor.getBlob(4) != null && cursor.getBlob(4).length > 0) {
                        imageArray.put(Base64.encodeToString(cursor.getBlob(4), Base64.NO_WRAP));
                    }

                    // The flags are sent as strings, and is_add goes out under the name is_create.
                    rowObject.put("is_create", cursor.getString(5));
                    rowObject.put("is_update", cursor.getString(6));
                    rowObject.put("is_delete", cursor.getString(7));
                    rowObject.put("image", imageArray);
                    Log.e("ROWOBJECT:::", "" + rowObject);
                }
            } catch (Exception e) {
                // A row that fails here is only logged and is still added below when partly
                // filled.
                Log.e("TAG_NAME", e.getMessage());
            }
            // A row with no pending flag leaves rowObject empty and is skipped here.
            if (rowObject.length() > 0) {
                resultSet.put(rowObject);
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("TAG_NAME", resultSet.toString());
        return resultSet;
    }


}
