package app.core.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileComparatorTest {
    private static FileItem item(String name, long size, long modified) {
        FileItem item = new FileItem();
        item.name = name;
        item.size = size;
        item.lastModified = modified;
        return item;
    }

    private static List<String> sorted(int mode, FileItem... items) {
        List<FileItem> list = new ArrayList<>(Arrays.asList(items));
        list.sort(new FileItemComparator(mode));
        List<String> names = new ArrayList<>();
        for (FileItem i : list) {
            names.add(i.name);
        }
        return names;
    }

    @Test
    public void itemSortModes() {
        FileItem a = item("a2", 30, 100), b = item("a10", 10, 300), c = item("b1", 20, 200);
        assertEquals(Arrays.asList("a2", "a10", "b1"), sorted(0, a, b, c));
        assertEquals(Arrays.asList("b1", "a10", "a2"), sorted(1, a, b, c));
        assertEquals(Arrays.asList("a10", "b1", "a2"), sorted(2, a, b, c));
        assertEquals(Arrays.asList("a2", "b1", "a10"), sorted(3, a, b, c));
        assertEquals(Arrays.asList("a2", "b1", "a10"), sorted(4, a, b, c));
        assertEquals(Arrays.asList("a10", "b1", "a2"), sorted(5, a, b, c));
    }

    @Test
    public void foldersComeFirstInEveryMode() throws Exception {
        File dir = Files.createTempDirectory("cmp").toFile();
        File small = new File(dir, "a.txt");
        File big = new File(dir, "b.txt");
        File sub = new File(dir, "z");
        Files.write(small.toPath(), new byte[1]);
        Files.write(big.toPath(), new byte[5]);
        sub.mkdir();
        for (int mode : new int[] {0, 1, 3}) {
            List<File> files = new ArrayList<>(Arrays.asList(small, big, sub));
            files.sort(new FileComparator(mode));
            assertEquals(sub, files.get(0));
        }
        List<File> files = new ArrayList<>(Arrays.asList(small, sub, big));
        files.sort(new FileComparator(3));
        assertEquals(Arrays.asList(sub, big, small), files);
    }
}
