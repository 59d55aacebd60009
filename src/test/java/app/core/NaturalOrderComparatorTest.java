package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NaturalOrderComparatorTest {
    private final NaturalOrderComparator comparator = new NaturalOrderComparator();

    @Test
    public void digitRunsCompareByValue() {
        List<String> names = Arrays.asList("file10.txt", "file9.txt", "file100.txt", "file1.txt");
        names.sort(comparator);
        assertEquals(Arrays.asList("file1.txt", "file9.txt", "file10.txt", "file100.txt"), names);
    }

    @Test
    public void leadingZerosAndCaseDoNotCount() {
        assertEquals(0, comparator.compare("Vol007", "vol7"));
    }

    @Test
    public void digitsSortBeforeTextAndShorterFirst() {
        assertTrue(comparator.compare("1a", "a1") < 0);
        assertTrue(comparator.compare("a1", "a1b") < 0);
        assertTrue(comparator.compare("a1b", "a1") > 0);
    }
}
