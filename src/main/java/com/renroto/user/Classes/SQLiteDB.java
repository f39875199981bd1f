/*
 * Opens the local taxiuser.db at schema version 1 and creates four tables: user, cardistance,
 * listcategoryitems and rateestimate. Every column is text except cardistance's integer distance.
 */
package com.renroto.user.Classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDB extends SQLiteOpenHelper {

    public SQLiteDB(Context context) {
        super(context, "taxiuser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user(userid text, username text, usermobileno text, useremail text, userpassword text, walletamount text)");
        db.execSQL("create table cardistance(carid text, carname text, cartype text, carcolor text, carno text, latitude text, longitude text, distance integer, driverid text, drivername text, driverimage text, drivermobileno text, firebasetoken text, subcategory text)");
        db.execSQL("create table listcategoryitems(category text, categoryimage text, value text, min text)");
        db.execSQL("create table rateestimate(category text, basefair text, rateperkm text, ridetimerate text, image text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
