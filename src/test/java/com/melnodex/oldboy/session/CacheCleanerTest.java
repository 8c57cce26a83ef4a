package com.melnodex.oldboy.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.resource.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheCleanerTest {

    private static File sized(File dir, String name, long bytes) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(bytes);
        raf.close();
        return f;
    }

    @Test
    public void clearCacheDeletesEveryFileBelowTheCacheFolderAndCountsThem() throws Exception {
        File cache = new File(StoragePaths.getDir(StoragePaths.DIR_CACHE));
        File a = sized(cache, "a.bin", 1024 * 1024);
        File b = sized(new File(cache, "playcache"), "b.bin", 512 * 1024);

        String res = CacheCleaner.clearCache(RuntimeEnvironment.getApplication());

        assertEquals("已清除2个文件,为您清理1.50M空间", res);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(cache.exists());
    }
}
