package app.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that paste and delete rest on: merging, never overwriting, and which folders may go. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = new File(Environment.getExternalStorageDirectory(), "rules");

    @Test
    public void copyMergesIntoAnExistingFolderButNeverOverwritesAFile() throws Exception {
        write("src/Docs/a.txt", "new a");
        write("src/Docs/b.txt", "new b");
        write("dst/Docs/a.txt", "old a");
        assertFalse(FileOps.moveOrCopy(context, file("src/Docs"), file("dst/Docs"), false, null));
        assertEquals("old a", read("dst/Docs/a.txt"));
        assertEquals("new b", read("dst/Docs/b.txt"));
        assertTrue(file("src/Docs/a.txt").exists());
    }

    @Test
    public void moveKeepsTheSourceFolderWhenAChildFails() throws Exception {
        write("src/Docs/a.txt", "new a");
        write("src/Docs/b.txt", "new b");
        write("dst/Docs/a.txt", "old a");
        assertFalse(FileOps.moveOrCopy(context, file("src/Docs"), file("dst/Docs"), true, null));
        assertTrue(file("src/Docs/a.txt").exists());
        assertFalse(file("src/Docs/b.txt").exists());
        assertEquals("new b", read("dst/Docs/b.txt"));
    }

    @Test
    public void onlyFoldersOfKnownFileTypesMayBeDeletedWithoutTheBox() throws Exception {
        write("known/a.txt", "a");
        write("known/.nomedia", "");
        write("known/sub/b.jpg", "b");
        write("unknown/sub/x.bin", "x");
        assertTrue(FileOperationTask.canDeleteFolder(file("known").getPath()));
        assertFalse(FileOperationTask.canDeleteFolder(file("unknown").getPath()));
        assertFalse(FileOperationTask.canDeleteFolder(file("missing").getPath()));
    }

    private File file(String path) {
        return new File(root, path);
    }

    private void write(String path, String text) throws Exception {
        File file = file(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }
}
