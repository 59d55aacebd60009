/*
 * A growable int list stored in up to 1024 lazily allocated blocks of 1024 ints. This gives a
 * ceiling of 1,048,576 entries without one large array.
 */
package app.core;

import java.io.Serializable;

public class IntBlockList
    implements Serializable
{
    private static final int NUM_BLOCKS = 1024;
    private static final int BLOCK_SIZE = 1024;
    private static final int MAX_COUNT = 1024 * 1024;
    public int[][] data = null;
    public int count = 0;

    public IntBlockList() {
        data = new int[NUM_BLOCKS][];
    }

    public void clear() {
        for (int i = 0; i < NUM_BLOCKS; i++) {
            // Blocks are filled in order, so the first null block marks the end of allocated
            // storage.
            if (data[i] == null)
                break;
            data[i] = null;
        }
        count = 0;
    }

    /**
     * Positions outside the range or in an unallocated block return -1. Unwritten slots in an
     * allocated block return 0. E.g. pos 2050 reads block 2, slot 2.
     */
    public int get(int pos) {
        if (pos < 0 || pos >= MAX_COUNT)
            return -1;
        int bi = pos / BLOCK_SIZE;
        int bipos = pos % BLOCK_SIZE;
        if (data[bi] == null)
            return -1;
        return data[bi][bipos];
    }

    public void append(int pos) {
        if (count >= MAX_COUNT)
            return;
        int bi = count / BLOCK_SIZE;
        int bipos = count % BLOCK_SIZE;
        // A block is created only at a block boundary, e.g. count 1024 allocates block 1. Appends
        // past the ceiling are dropped.
        if (bipos == 0)
            data[bi] = new int[BLOCK_SIZE];
        data[bi][bipos] = pos;
        count++;
    }
}
