/*
 * Creates the app_ad table of link, image and logo URLs with duration and status numbers; every
 * column has a default, so inserts may omit any of them.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class AppAdSchema {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_ad(link_url TEXT DEFAULT '',image_url_full TEXT DEFAULT '',image_url TEXT DEFAULT '',image_url_pad TEXT DEFAULT '',duration INTEGER DEFAULT 0,skip_status INTEGER DEFAULT 0,bg_call INTEGER DEFAULT 0,re_open INTEGER DEFAULT 0,bg_duration INTEGER DEFAULT 0,link_status INTEGER DEFAULT 0,logo_status INTEGER DEFAULT 0,logo_url TEXT DEFAULT '',memo INTEGER DEFAULT 0)");
    }
}
