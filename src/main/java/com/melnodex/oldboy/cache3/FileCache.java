/*
 * Stores each cached value as a file under a per-category directory and keeps an in-memory index
 * from key hash to a BaseListAdapter built from the expiry seconds and version. The index is
 * persisted as an ordinary cache entry in the "expireTime" category, one "hash*formatted" line per
 * entry, through saveIndex and loadIndex. Until loadIndex has run, removeExpired and isExpired
 * treat every file as expired, because a missing index entry counts as expired. When a delete
 * fails, deletePath renames the file with the ".delay" suffix, and removeDelayed later removes
 * such files.
 */
package com.melnodex.oldboy.cache3;

import android.util.SparseArray;

import com.melnodex.app.file.FileUtils;
import com.melnodex.common.strings.BaseListAdapter;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.resource.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Each entry is stored as a file named by key.hashCode() and DATA_SUFFIX under cacheDir/category,
 * so two keys with the same hash in one category share a file.
 */
public class FileCache {
    /**
     * Ends with a separator so category names and file names can be appended directly.
     */
    private static String cacheDir = StoragePaths.getDir(StoragePaths.DIR_CACHE) + File.separator;
    private static String DATA_SUFFIX = ".dat";
    private static String DELAY_SUFFIX = ".delay";
    private static String[] DATA_SUFFIXES = {DATA_SUFFIX};
    private static String[] DELAY_SUFFIXES = {DELAY_SUFFIX};
    /**
     * Because the index is itself a cache file, removeExpired also sweeps it, and it survives that
     * sweep only if its own key hash has a live entry.
     */
    private static String INDEX_CATEGORY = "expireTime";
    private static String INDEX_KEY = "expireTime";
    /**
     * Keyed by key.hashCode() alone, without the category, so equal keys in different categories
     * share one index entry.
     */
    private SparseArray<BaseListAdapter> entries = new SparseArray<BaseListAdapter>();
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Overwrites entries for hashes found in the file and keeps the others. For example, the line
     * "-42*X" puts key -42 with an entry built from "X".
     */
    public void loadIndex() {
        byte[] bytes = getBytes(INDEX_CATEGORY, INDEX_KEY);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // Decodes with the platform default charset, the same one saveIndex encodes with.
        String[] lines = new String(bytes).split("\r\n");
        if (lines == null) {
            return;
        }
        int length = lines.length;
        for (int i = 0; i < length; ++i) {
            String line = lines[i];
            String[] items = null;
            try {
                items = line.split("\\*");
            } catch (Exception e) {
                continue;
            }
            // A line without '*' yields a single item and is skipped; pieces after the second are
            // ignored.
            if (items == null || items.length <= 1) {
                continue;
            }
            try {
                int key = Integer.parseInt(items[0]);
                BaseListAdapter entry = new BaseListAdapter(items[1]);
                entries.put(key, entry);
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * An empty index writes nothing, so an index file already on disk is left untouched.
     */
    public void saveIndex() {
        if (entries.size() == 0)
            return;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entries.size(); ++i) {
            int key = entries.keyAt(i);
            BaseListAdapter entry = entries.get(key);
            if (entry == null) {
                continue;
            }
            sb.append(key);
            sb.append("*");
            sb.append(entry.format());
            sb.append("\r\n");
        }
        // 31536000 seconds is 365 days, so the index file outlives normal entries. Its own index
        // entry is added only after this text has been built.
        saveBytes(INDEX_CATEGORY, 31536000, 2, INDEX_KEY, sb.toString().getBytes());
    }

    /**
     * If encoding runs out of memory, nothing is written and the index is left unchanged.
     */
    public void saveText(String category, int expiredSec, int version, String key, String data) {
        try {
            saveBytes(category, expiredSec, version, key, data.getBytes());
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * The old file is deleted first so createNewFile starts empty. The index entry is replaced
     * only after a successful write; on IOException the new file is deleted and the previous index
     * entry for that hash is left as it was.
     */
    public void saveBytes(String category, int expiredSec, int version, String key, byte[] bytes) {
        // ensure path
        String path = cacheDir + category;
        FileUtils.createDir(path);
        // remove old cache file
        File oldFile = findFile(category, key);
        if (oldFile != null && FileUtils.exists(oldFile.getPath())) {
            deletePath(oldFile.getPath());
        }
        path = buildPath(category, key);
        File file = new File(path);
        try {
            file.createNewFile();
            // write bytes
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
            // add to index
            int hash = key.hashCode();
            BaseListAdapter entry = new BaseListAdapter().addTime(expiredSec, version);
            entries.put(hash, entry);
        } catch (IOException e) {
            e.printStackTrace();
            deletePath(path);
        }
    }

    /**
     * Like saveBytes, but it writes through FileUtils.saveFile and updates the index without
     * checking whether that write worked. It returns the built path in every case.
     */
    public String saveToFile(String category, int expiredSec, int version, String key, String data) {
        String path = cacheDir + category;
        FileUtils.createDir(path);
        // remove old cache file
        File oldFile = findFile(category, key);
        if (oldFile != null && FileUtils.exists(oldFile.getPath())) {
            deletePath(oldFile.getPath());
        }
        // write file
        path = buildPath(category, key);
        FileUtils.saveFile(path, data);
        // add to index
        int hash = key.hashCode();
        BaseListAdapter entry = new BaseListAdapter().addTime(expiredSec, version);
        entries.put(hash, entry);
        return path;
    }

    /**
     * Returns null when the entry is absent or when decoding runs out of memory.
     */
    public String getText(String category, String key) {
        String data = null;
        byte[] bytes = getBytes(category, key);
        if (bytes == null)
            return null;
        try {
            data = new String(bytes);
        } catch (OutOfMemoryError e) {
        }

        return data;
    }

    /**
     * The buffer is sized from available(). Any Throwable while reading, including
     * OutOfMemoryError, or an IOException on close, yields null.
     */
    public byte[] getBytes(String category, String key) {
        byte[] bytes;
        File file = findFile(category, key);
        if (file == null || !FileUtils.exists(file.getPath())) {
            bytes = null;
        } else {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file.getPath());
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
            } catch (Throwable e) {
                e.printStackTrace();
                bytes = null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        bytes = null;
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * Returns null instead of a path when no file exists for the key.
     */
    public String getFilePath(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !FileUtils.exists(file.getPath())) {
            return null;
        }
        return file.getPath();
    }

    /**
     * Expired means one of three cases: the file is missing, the key hash has no index entry, or
     * the entry reports before() against a newly built BaseListAdapter.
     */
    public boolean isExpired(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !file.exists()) {
            return true;
        }
        // The index is looked up by the raw key's hash, matching saveBytes.
        BaseListAdapter entry = getEntryByPath(key);
        BaseListAdapter now = new BaseListAdapter();
        if (entry == null || entry.before(now)) {
            return true;
        }
        return false;
    }

    /**
     * Null when the file is missing; otherwise the index entry, which can still be null if the
     * index lacks the hash.
     */
    public BaseListAdapter getEntry(String category, String key) {
        File file = findFile(category, key);
        return file == null || !FileUtils.exists(file.getPath()) ? null : getEntryByPath(key);
    }

    /**
     * Checks only that the file exists; expiry is not considered.
     */
    public boolean contains(String category, String key) {
        File file = findFile(category, key);
        return file == null ? false : FileUtils.exists(file.getPath());
    }

    /**
     * Only the file is removed; the index entry for the key hash stays in memory.
     */
    public void remove(String category, String key) {
        File file = findFile(category, key);
        if (file != null && FileUtils.exists(file.getPath()))
            deletePath(file.getPath());
    }

    /**
     * Each data file name is turned back into the hash, for example "-1234.dat" becomes -1234. A
     * ".dat" name that is not an integer makes parseInt throw, which ends the sweep.
     */
    public void removeExpired() {
        List<File> categories = FileUtils.listDirs(cacheDir);
        for (File category : categories) {
            File[] files = FileUtils.listFiles(category.getPath(), DATA_SUFFIXES);
            for (File file : files) {
                // The file name is the key's hash that indexes the entry.
                BaseListAdapter entry = entries.get(Integer.parseInt(file.getName().replace(DATA_SUFFIX, "")));
                if (entry == null || entry.before(new BaseListAdapter())) {
                    deletePath(file.getPath());
                }
            }
        }
    }

    /**
     * An empty category targets cacheDir itself, so every category and the index go.
     */
    public void clearCategory(String category) {
        String path = cacheDir;
        if (!StringUtils.isEmpty(category)) {
            path = cacheDir + category;
        }
        deletePath(path);
    }

    /**
     * Looks only one level deep, inside each category directory. A delete that fails is ignored
     * and the file stays for a later call.
     */
    public void removeDelayed() {
        List<File> categories = FileUtils.listDirs(cacheDir);
        for (File category : categories) {
            File[] files = FileUtils.listFiles(category.getPath(), DELAY_SUFFIXES);
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Key "a" (hash 97) in category "HTTP_CACHE" maps to cacheDir + "HTTP_CACHE" + File.separator
     * + "97.dat".
     */
    private String buildPath(String category, String key) {
        StringBuilder path = new StringBuilder(cacheDir);
        path.append(category).append(File.separator);
        path.append(key.hashCode()).append(DATA_SUFFIX);
        return path.toString();
    }

    private File findFile(String category, String key) {
        File file = new File(buildPath(category, key));
        // A new File is never null, so null here means only that the file does not exist.
        return file == null || !file.exists() ? null : file;
    }

    /**
     * Callers pass the raw key, which is hashed exactly as saveBytes hashes it.
     */
    private BaseListAdapter getEntryByPath(String path) {
        int hash = path.hashCode();
        return entries.get(hash);
    }

    /**
     * If FileUtils.delete leaves the path in place, a directory has only its ".dat" files retried
     * one by one, and a file is renamed in the same directory to a random name ending in ".delay".
     */
    private void deletePath(String path) {
        FileUtils.delete(path);
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = FileUtils.listFiles(path, DATA_SUFFIXES);
                for (File f : files) {
                    deletePath(f.getPath());
                }
            } else {
                // not deletable now: rename it with the delay suffix so removeDelayed() cleans it later
                String parent = FileUtils.getParent(path);
                parent += File.separator;
                String name = random.nextInt() + DELAY_SUFFIX;
                // A name already taken gets another random int prepended, so "123.delay" becomes,
                // say, "-77123.delay", until the name is free.
                while (FileUtils.exists(parent + name)) {
                    name = random.nextInt() + name;
                }
                file.renameTo(new File(parent + name));
            }
        }
    }
}
