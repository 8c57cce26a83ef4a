/*
 * Defines the schema of the single download table and opens it through SQLiteOpenHelper, which
 * calls onCreate on a fresh database and onUpgrade when the stored version is below the one passed
 * to the constructor. The column name constants are public so that DownloadDbManager builds its
 * ContentValues and where clauses from the same strings used in the CREATE TABLE statement. The
 * upgrade path adds col_ddurl only when a probe query shows it is missing, so running it on a
 * table that already has the column changes nothing.
 */
package com.melnodex.oldboy.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.oldboy.App;

public class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "melnodex_oldboy.db";
	public static final String TABLE_DLOAD = "download_table";

    public static final String COL_NAME = "col_name";
    public static final String COL_PNAME = "col_pname";
    public static final String COL_RID = "col_rid";
    public static final String COL_PID = "col_pid";
    public static final String COL_RESTYPE = "col_res_type";
    public static final String COL_SOURCE = "col_source";
    public static final String COL_ARTIST = "col_artist";
    public static final String COL_CHILD_COUNT = "col_child_count";
    public static final String COL_CHILD_TYPE = "col_child_type";
    public static final String COL_DLOAD_STATUS = "col_dload_status";
    public static final String COL_DLOAD_LENGTH = "col_dload_length";
    public static final String COL_DLOAD_PROGRESS = "col_dload_progress";
    public static final String COL_FILE_LENGTH = "col_file_length";
    public static final String COL_URL = "col_url";
    public static final String COL_DDURL = "col_ddurl";

    public static final String COL_IMG = "col_img";
    public static final String COL_SUMMARY = "col_summary";
    public static final String COL_THIRD_ID = "col_third_party_id";
    public static final String COL_PLAY_COUNT = "col_play_count";
    public static final String COL_CREATE_YEAR = "col_create_year";
    public static final String COL_AREA = "col_area";
    public static final String COL_LANG = "col_lang";
    public static final String COL_TAGS = "col_tags";
    public static final String COL_SCORE = "col_score";
    public static final String COL_IS_END = "col_is_end";
    public static final String COL_DURATION = "col_duration";

	/**
	 * The database name is fixed and only the version varies; DownloadDbManager passes DB_VERSION,
	 * and raising that value is what makes SQLiteOpenHelper run onUpgrade on an existing file.
	 */
	public DbHelper(int dbVersion) {
		super(App.getInstance(), DB_NAME, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

    /**
     * IF NOT EXISTS makes a repeated call harmless when the table is already present, but it adds
     * no columns to an existing table, which is onUpgrade's job. Rows are looked up by the col_rid
     * and col_pid pair, which has no unique constraint here, so DownloadDbManager.insertIfAbsent
     * is what keeps that pair from repeating.
     */
    public void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_DLOAD)
                .append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
                .append(COL_NAME).append(" varchar(100), ")
                .append(COL_RID).append(" INTEGER, ")
                .append(COL_PID).append(" INTEGER, ")
                .append(COL_THIRD_ID).append(" varchar(100), ")
                .append(COL_PNAME).append(" varchar(100), ")
                .append(COL_SOURCE).append(" varchar(100), ")
                .append(COL_RESTYPE).append(" INTEGER, ")
                .append(COL_ARTIST).append(" varchar(50), ")
                .append(COL_CHILD_COUNT).append(" INTEGER, ")
                .append(COL_CHILD_TYPE).append(" INTEGER, ")
                .append(COL_DLOAD_STATUS).append(" INTEGER, ")
                .append(COL_DLOAD_LENGTH).append(" INTEGER, ")
                .append(COL_DLOAD_PROGRESS).append(" INTEGER, ")
                .append(COL_FILE_LENGTH).append(" INTEGER, ")
                .append(COL_URL).append(" varchar(100), ")
                .append(COL_DDURL).append(" varchar(100),")
                .append(COL_IMG).append(" varchar(100), ")
                .append(COL_SUMMARY).append(" varchar(200), ")
                .append(COL_PLAY_COUNT).append(" INTEGER, ")
                .append(COL_CREATE_YEAR).append(" varchar(50), ")
                .append(COL_AREA).append(" varchar(50), ")
                .append(COL_LANG).append(" varchar(50), ")
                .append(COL_TAGS).append(" varchar(50), ")
                .append(COL_SCORE).append(" varchar(50), ")
                .append(COL_IS_END).append(" INTEGER, ")
                .append(COL_DURATION).append(" INTEGER ")
                .append(" );");
        db.execSQL(builder.toString());
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // With DB_VERSION at 2, a file stored at version 1 arrives with oldVersion 1, 2 > 1
         // holds, and col_ddurl is added; the name check inside addColumn also covers a file that
         // already has it.
         if(DownloadDbManager.DB_VERSION>oldVersion){
             addColumn(db, TABLE_DLOAD, COL_DDURL, " varchar(100) ");
         }
	}

    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still carries the column names, so the table's current
            // columns can be checked without reading any data.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                int colIndex = cursor.getColumnIndex(columnName);
                if (colIndex != -1) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing table, is printed and reported as false.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String des) {
        if (!hasColumn(db, tableName, columnName)) {
            // des supplies its own leading space, as in " varchar(100) ", because it is appended
            // directly after the column name.
            String updateStr = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + des;
            db.execSQL(updateStr);
        }
    }
}
