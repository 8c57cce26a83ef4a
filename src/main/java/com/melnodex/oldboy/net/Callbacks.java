/*
 * Groups the callback interfaces through which list, detail, toggle and record operations report
 * results; the class holds no state. Only ResultCallback and ItemPairCallback have a separate
 * onError(code, msg) path, so users of the others learn of failure only through the values passed,
 * such as a false flag. ExtendedResultCallback adds no methods and can be passed wherever a
 * ResultCallback is expected.
 */
package com.melnodex.oldboy.net;

import com.melnodex.oldboy.model.DownloadRecord;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.ExtendedDownloadTask;
import com.melnodex.oldboy.model.TaskList;

import java.util.List;

public class Callbacks {
    public interface ListCallback {
        void onList(List<DownloadTask> list);
    }

    public interface PagedListCallback {
        void onList(List<DownloadTask> list, boolean hasMore);
    }

    public interface DetailCallback {
        void onResult(TaskList res, List<DownloadTask> list,
                Boolean flag1, Boolean flag2, DownloadTask info);
    }

    public interface BooleanCallback {
        void onResult(boolean ok);
    }

    public interface ToggleCallback {
        void onResult(boolean enabled);
    }

    public interface FlagCallback {
        void onResult(boolean flag);
    }

    public interface StatusCallback {
        void onResult(boolean hasState);
    }

    public interface ResultCallback {
        void onResult(TaskList items, TaskList types,
                TaskList extra, DownloadTask task);

        void onError(int code, String msg);
    }

    public interface ExtendedResultCallback extends ResultCallback {
    }

    /**
     * Reports through two methods, onResult for an outcome flag and onItem for a single record, so
     * implementers must provide both.
     */
    public interface ItemCallback {
        void onResult(boolean ok);

        void onItem(DownloadRecord record);
    }

    public interface ItemsCallback {
    	void onItems(List<DownloadRecord> records);
    }

    public interface ItemPairCallback {
        void onResult(DownloadTask list, TaskList entry);

        void onError(int code, String msg);
    }

    public interface SimpleListCallback {
        void onList(List<DownloadTask> list);
    }

    public interface FileListCallback {
        void onList(List<ExtendedDownloadTask> list);
    }
}
