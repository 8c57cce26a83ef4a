/*
 * Stores download tasks in the download table and reads them back, turning DownloadTask fields
 * into ContentValues on write and cursor rows back into DownloadTask objects on read. Each public
 * operation wraps its work in a DbTask and passes it to runTask. runTask submits a Runnable to
 * TaskRunner; when that Runnable runs, it holds the shared helper as a lock and wraps the task in
 * one transaction, so work from this manager is serialized and each task commits or rolls back as
 * a whole. Rows are identified by the pair of resource id and parent id. Reads return their
 * results only through a ResultCallback, which is called from inside that Runnable.
 */
package com.melnodex.oldboy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.melnodex.base.callback.ResultCallback;
import com.melnodex.base.task.TaskRunner;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.MediaType;
import com.melnodex.oldboy.model.SourceType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadDbManager {

	private static final String DOWNLOAD_TABLE = DbHelper.TABLE_DLOAD;

	private static DownloadDbManager instance;

	/**
	 * Passed to DbHelper as the requested schema version and compared again in DbHelper.onUpgrade.
	 */
	public static final int DB_VERSION = 2;

	/**
	 * Shared by every call and also used as the lock in runTask, so only one DbTask from this
	 * manager touches the database at a time.
	 */
	private static DbHelper helper;

	private DownloadDbManager() {

	}

	/**
	 * Both fields are set together on the first call, and later calls return the same instance.
	 */
	public static DownloadDbManager getInstance() {
		if (instance == null && helper == null) {
			helper = new DbHelper(DB_VERSION);
			instance = new DownloadDbManager();
		}
		return instance;
	}

	/**
	 * Closes the helper's open database but keeps the instance and the helper, so a later runTask
	 * reopens the database through getWritableDatabase.
	 */
	public void close() {
		if (helper != null) {
			helper.close();
		}
	}

	private void runTask(final DbTask task) {
		TaskRunner.submit(TaskRunner.TaskPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				synchronized (helper) {
					SQLiteDatabase db = helper.getWritableDatabase();
					// The transaction is marked successful only if execute returns normally. On an
					// exception, the error is printed and endTransaction rolls back everything the
					// task wrote, and the caller receives no error.
					db.beginTransaction();
					try {
						task.execute(db);
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				}
			}
		});
	}

    public void addChild(DownloadTask parent, DownloadTask child) {
        addChildToTable(DOWNLOAD_TABLE, parent, child);
    }

    public void addChildren(DownloadTask parent, List<DownloadTask> children) {
        addChildrenToTable(DOWNLOAD_TABLE, parent, children);
    }

    /**
     * A null child does nothing; otherwise it takes the same path as a one-element list.
     */
    public void addChildToTable(String tableName, DownloadTask parent, DownloadTask child) {
        if (child != null) {
            List<DownloadTask> array = new ArrayList<DownloadTask>();
            array.add(child);
            addChildrenToTable(tableName, parent, array);
        }
    }

    public void updateResource(final String tableName, final DownloadTask task) {
        if (task != null) {
            // The values are taken now; the task may change before the write runs.
            final ContentValues values = toContentValues(task);
            // Each row keeps its own parent.
            values.remove(DbHelper.COL_PID);
            runTask(new DbTask() {
                @Override
                public void execute(SQLiteDatabase db) {
                    // Updates every row with this rid, whatever its pid.
                    String where = DbHelper.COL_RID + "=" + task.resourceId;
                    // If no row has this rid, zero rows change and nothing is inserted.
                    db.update(tableName, values, where, null);
                }
            });
        }
    }

    /**
     * Keys are resource ids and values are their parent ids, and each pair deletes only the rows
     * that match both: an entry mapping 7 to 3 removes rid 7 under pid 3 and leaves rid 7 under
     * pid 4. The array is read when the task runs, not when this method is called, and all
     * deletions share one transaction.
     */
    public final void deleteResources(final SparseIntArray resources) {
        if (resources != null && resources.size() > 0) {
            runTask(new DbTask() {
                @Override
                public void execute(SQLiteDatabase db) {
                    for (int i = 0; i < resources.size(); i++) {
                        int key = resources.keyAt(i);
                        int parentId = resources.get(key);
                        String where = DbHelper.COL_RID + "=" + key
                                + " and " + DbHelper.COL_PID + "=" + parentId;
                        db.delete(DOWNLOAD_TABLE, where, null);
                    }
                }
            });
        }
    }

	/**
	 * A null or empty children list does nothing, and the parent is not inserted either. The
	 * parent row is inserted first, keyed by its own rid and pid. A null parent throws inside the
	 * task, which rolls back the whole batch.
	 */
	public void addChildrenToTable(final String tableName, final DownloadTask parent,
	                               final List<DownloadTask> children) {
		if (children != null && children.size() > 0) {
			runTask(new DbTask() {
				@Override
				public void execute(SQLiteDatabase db) {
					insertIfAbsent(db, tableName, parent);
					// query returns null instead of an empty cursor, so when the parent has no
					// children yet, rids stays empty and every child reaches insertIfAbsent.
					Cursor cursor = query(db, tableName, DbHelper.COL_PID + "=" + parent.resourceId);
					Set<Integer> rids = new HashSet<Integer>();
					if (cursor != null) {
						while (cursor.moveToNext()) {
							rids.add(getInt(cursor, DbHelper.COL_RID));
						}
						cursor.close();
					}
					for (DownloadTask child : children) {
						// Skips children already listed under parent.resourceId; insertIfAbsent checks
						// again using the child's own pid.
						if (!rids.contains(child.resourceId)) {
							insertIfAbsent(db, tableName, child);
						}
					}
				}
			});
		}
	}

	/**
	 * A null where clause selects every row. When a callback is given, it receives the list from
	 * inside the task, while the transaction and the lock are still held, and it gets an empty
	 * list when the table has no rows. If reading fails, runTask catches the exception and the
	 * callback is never called.
	 */
	public void queryAll(final String tableName, final ResultCallback<List<DownloadTask>> callback) {
		runTask(new DbTask() {
			@Override
			public void execute(SQLiteDatabase db) {
				Cursor cursor = query(db, tableName, (String) null);
				List<DownloadTask> array = new ArrayList<DownloadTask>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						array.add(fromCursor(cursor));
					}
					cursor.close();
				}
				if (callback != null) {
					callback.onResult(array);
				}
			}
		});
	}

	/**
	 * A row counts as present only when both rid and pid match: rid 7 under pid 3 blocks a second
	 * insert of rid 7 with pid 3, but rid 7 with pid 4 is inserted as a separate row. A null
	 * cursor from queryWithArgs means there is no match.
	 */
	private void insertIfAbsent(SQLiteDatabase db, String tableName, DownloadTask resource) {
		String selection = DbHelper.COL_RID + "=" + resource.resourceId
				           + " and " + DbHelper.COL_PID + "=" + resource.parentId;
		Cursor cursor = queryWithArgs(db, tableName, selection, null);
		if (cursor == null || cursor.getCount() <= 0) {
			db.insert(tableName, null, toContentValues(resource));
		} else {
			cursor.close();
		}
	}

	private Cursor query(SQLiteDatabase db, String tableName, String where) {
		return queryWithArgs(db, tableName, where, null);
	}

	private Cursor queryWithArgs(SQLiteDatabase db, String tableName, String sql,
	                             String[] params) {
		// Returns null instead of an empty cursor when no rows match, closing it first; callers
		// treat null as "no rows".
		Cursor cursor = db.query(tableName, null, sql, params, null, null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		return cursor;
	}

	// Convert object to contentValues
	private ContentValues toContentValues(DownloadTask task) {
		// source and resourceType must be non-null, since both are read without a check. mediaType
		// and status are left out when null, so on insert those columns stay NULL and on update
		// they keep their stored value. isEnd is stored as 1 or 0.
		ContentValues values = new ContentValues();

		values.put(DbHelper.COL_NAME, task.title);
		values.put(DbHelper.COL_RID, task.resourceId);
		values.put(DbHelper.COL_PID, task.parentId);
		values.put(DbHelper.COL_THIRD_ID, task.thirdPartyId);
		values.put(DbHelper.COL_PNAME, task.programName);
		values.put(DbHelper.COL_SOURCE, task.source.toString());
		values.put(DbHelper.COL_RESTYPE, task.resourceType.getCode());
		values.put(DbHelper.COL_ARTIST, task.artist);
		values.put(DbHelper.COL_CHILD_COUNT, task.childCount);

		if (task.mediaType != null) {
			values.put(DbHelper.COL_CHILD_TYPE, task.mediaType.getCode());
		}

		if (task.status != null) {
			values.put(DbHelper.COL_DLOAD_STATUS, task.status.getCode());
		}

		values.put(DbHelper.COL_DLOAD_LENGTH, task.downloadedBytes);
		values.put(DbHelper.COL_DLOAD_PROGRESS, task.progressPercent);
		values.put(DbHelper.COL_FILE_LENGTH, task.totalBytes);
		values.put(DbHelper.COL_URL, task.url);
		values.put(DbHelper.COL_IMG, task.imageUrl);
		values.put(DbHelper.COL_SUMMARY, task.summary);
		values.put(DbHelper.COL_PLAY_COUNT, task.playCount);
		values.put(DbHelper.COL_CREATE_YEAR, task.createYear);
		values.put(DbHelper.COL_AREA, task.area);
		values.put(DbHelper.COL_LANG, task.language);
		values.put(DbHelper.COL_TAGS, task.tags);
		values.put(DbHelper.COL_SCORE, task.score);
		values.put(DbHelper.COL_IS_END, task.isEnd ? 1 : 0);
		values.put(DbHelper.COL_DURATION, task.duration);
        values.put(DbHelper.COL_DDURL, task.downloadUrl);

		return values;
	}

	// Convert cursor to DownloadTask
	private DownloadTask fromCursor(Cursor cursor) {
		// Fields are read by column name, so the column order in the table does not matter. isEnd
		// becomes true for any stored value above 0.
		DownloadTask task = new DownloadTask();
		task.title = getString(cursor, DbHelper.COL_NAME);
		task.resourceId = getInt(cursor, DbHelper.COL_RID);
		task.parentId = getInt(cursor, DbHelper.COL_PID);
		task.thirdPartyId = getString(cursor, DbHelper.COL_THIRD_ID);
		task.programName = getString(cursor, DbHelper.COL_PNAME);
		task.source = SourceType.fromString(getString(cursor, DbHelper.COL_SOURCE));
		task.resourceType = MediaType.fromCode(getInt(cursor, DbHelper.COL_RESTYPE));
		task.artist = getString(cursor, DbHelper.COL_ARTIST);
		task.childCount = getInt(cursor, DbHelper.COL_CHILD_COUNT);
		task.mediaType = MediaType.fromCode(getInt(cursor, DbHelper.COL_CHILD_TYPE));
		task.status = DownloadStatus.fromCode(getInt(cursor, DbHelper.COL_DLOAD_STATUS));
		task.downloadedBytes = getInt(cursor, DbHelper.COL_DLOAD_LENGTH);
		task.progressPercent = getInt(cursor, DbHelper.COL_DLOAD_PROGRESS);
		task.totalBytes = getInt(cursor, DbHelper.COL_FILE_LENGTH);
		task.url = getString(cursor, DbHelper.COL_URL);
		task.imageUrl = getString(cursor, DbHelper.COL_IMG);
		task.summary = getString(cursor, DbHelper.COL_SUMMARY);
		task.playCount = getInt(cursor, DbHelper.COL_PLAY_COUNT);
		task.createYear = getString(cursor, DbHelper.COL_CREATE_YEAR);
		task.area = getString(cursor, DbHelper.COL_AREA);
		task.language = getString(cursor, DbHelper.COL_LANG);
		task.tags = getString(cursor, DbHelper.COL_TAGS);
		task.score = getString(cursor, DbHelper.COL_SCORE);
		task.isEnd = getInt(cursor, DbHelper.COL_IS_END) > 0;
		task.duration = getInt(cursor, DbHelper.COL_DURATION);
        task.downloadUrl = getString(cursor, DbHelper.COL_DDURL);
		return task;
	}

	/**
	 * A null cursor yields an empty string, while a column absent from the cursor yields null.
	 */
	private static String getString(Cursor cursor, String col) {
		if (cursor == null) {
			return "";
		}
		final int index = cursor.getColumnIndex(col);
		if (index == -1) {
			return null;
		}
		return cursor.getString(index);
	}

	/**
	 * A null cursor yields 0, while a column absent from the cursor yields -1. fromCursor passes
	 * that value on unchanged, for example to MediaType.fromCode.
	 */
	private int getInt(Cursor cursor, String col) {
		if (cursor == null) {
			return 0;
		}
		final int index = cursor.getColumnIndex(col);
		if (index == -1) {
			return -1;
		}
		return cursor.getInt(index);
	}

}
