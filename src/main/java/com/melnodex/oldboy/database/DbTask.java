/*
 * One unit of database work that DownloadDbManager runs inside a transaction.
 */
package com.melnodex.oldboy.database;

import android.database.sqlite.SQLiteDatabase;

public interface DbTask {

    void execute(SQLiteDatabase db);

}
