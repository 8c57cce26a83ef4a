package com.melnodex.app.file;

import com.melnodex.app.data.AppDataDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with everything in it; null is ignored. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static String getParent(String path) {
        return new File(path).getParent();
    }

    /** The direct sub-folders; never null. */
    public static List<File> listDirs(String dir) {
        List<File> dirs = new ArrayList<File>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    dirs.add(f);
                }
            }
        }
        return dirs;
    }

    /** The entries whose names end with one of the suffixes; never null. */
    public static File[] listFiles(String dir, final String[] suffixes) {
        List<File> matched = new ArrayList<File>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                for (String suffix : suffixes) {
                    if (f.getName().endsWith(suffix)) {
                        matched.add(f);
                        break;
                    }
                }
            }
        }
        return matched.toArray(new File[matched.size()]);
    }

    public static File[] listAllFiles(String dir) {
        return new File(dir).listFiles();
    }

    /** Replaces the file with the text in UTF-8, creating its folder. */
    public static boolean saveFile(String path, String content) {
        try {
            return write(new File(path), content.getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean write(File file, byte[] data) {
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            to.getParentFile().mkdirs();
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Stores a small named value in the app's files folder. */
    public static boolean saveString(String key, String value) {
        return saveFile(AppDataDir.getPath() + "/" + key, value);
    }

    /** The named value, or null when it is absent or unreadable. */
    public static String loadString(String key) {
        File file = new File(AppDataDir.getPath() + "/" + key);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
