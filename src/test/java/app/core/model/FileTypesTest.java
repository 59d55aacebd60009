package app.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileTypesTest {
    @Test
    public void typeByExtension() {
        assertEquals(2, FileTypes.getFileType("/sdcard/book.TXT"));
        assertEquals(3, FileTypes.getFileType("a.jpeg"));
        assertEquals(4, FileTypes.getFileType("comic.cbz"));
        assertEquals(4, FileTypes.getFileType("pack.7z"));
        assertEquals(6, FileTypes.getFileType("doc.pdf"));
        assertEquals(7, FileTypes.getFileType("scan.tiff"));
    }

    @Test
    public void textInsideAnArchive() {
        assertEquals(20, FileTypes.getFileType("/sdcard/book.zip?chapter1.txt"));
        assertEquals(20, FileTypes.getFileType("/sdcard/book.tar.gz?a.txt"));
        assertEquals(2, FileTypes.getFileType("/sdcard/notes?a.txt"));
    }

    @Test
    public void gzCountsOnlyAsTarGz() {
        assertEquals(4, FileTypes.getFileType("x.tar.gz"));
        assertEquals(FileTypes.defaultType, FileTypes.getFileType("x.gz"));
    }

    @Test
    public void noExtensionOrHiddenNameIsDefault() {
        assertEquals(FileTypes.defaultType, FileTypes.getFileType(null));
        assertEquals(FileTypes.defaultType, FileTypes.getFileType(".nomedia"));
        assertEquals(FileTypes.defaultType, FileTypes.getFileType("README"));
        assertEquals(FileTypes.defaultType, FileTypes.getFileType("movie.mkv"));
    }

    @Test
    public void imageFilesMatchType3() {
        assertTrue(FileTypes.isImageFile("p.WEBP"));
        assertTrue(FileTypes.isImageFile("p.gif"));
        assertFalse(FileTypes.isImageFile("p.txt"));
        assertFalse(FileTypes.isImageFile(null));
    }
}
