/*
 * Manages a name table as a root and its children. A root holds an immutable snapshot of the hash
 * area, the names and the spill positions in an atomic reference. makeChild hands that snapshot's
 * arrays, the same objects, to a new child's fields. mergeIntoParent, which acts only for a child
 * not yet marked merged, packs the child's fields into a snapshot and offers it to the root. The
 * root replaces its state only when the size differs, and resets to an empty 64-entry table once
 * the size exceeds 6000. The count methods scan the hash area in four-int slots, reading the
 * fourth int of each as an occupancy marker.
 */
package json.symbols;

import com.fasterxml.jackson.core.JsonFactory;

import java.util.concurrent.atomic.AtomicReference;

public final class QuadSymbolTable {

    private final int hashSeed;
    private final boolean failOnOverflow;
    /**
     * Root only: the current snapshot, swapped atomically by mergeSnapshot; null in children.
     */
    private final AtomicReference state;
    private final QuadSymbolTable parent;
    private boolean internNames;
    private boolean merged;
    private transient boolean dirty;
    private int size;
    private int secondaryOffset;
    private int tertiaryOffset;
    private int hashSize;
    private int hashShift;
    private int[] hashArea;
    private String[] names;
    private int spillIndex;
    private int spillEnd;

    private QuadSymbolTable(int initialSize, boolean internNames,
                            int hashSeed, boolean failOnOverflow) {
        parent = null;
        this.hashSeed = hashSeed;
        this.internNames = internNames;
        this.failOnOverflow = failOnOverflow;
        // Rounds the requested size up to a power of two, at least 16: 64 stays 64, while 100
        // becomes 128.
        int size; for (size = 16; size < initialSize; size += size);
        state = new AtomicReference<>(
                QuadTableSnapshot.createEmpty(size));
    }

    /**
     * Works from a quarter of the size: 64 gives 16, hence 4; 1024 gives 256, hence 5; 4096 gives
     * 1024, hence 6; anything larger gives 7.
     */
    static int calcHashShift(int size) {
        int tableSize = size >> 2;
        if (tableSize < 64) { return 4; }
        if (tableSize <= 256) { return 5; }
        if (tableSize <= 1024) { return 6; }
        return 7;
    }

    /**
     * Seven times hashSize: with hashSize 64 it is 448, where the spill region begins.
     */
    private final int primaryAreaSize() { return (hashSize << 3) - hashSize; }


    private final static class QuadTableSnapshot {

        public final int hashSize, size, hashShift;

        public final int[] hashArea;

        public final String[] names;

        public final int spillIndex, spillEnd;

        public QuadTableSnapshot(int hashSize, int size, int hashShift,
                                 int[] hashArea, String[] names, int spillIndex, int spillEnd) {
            this.hashSize = hashSize;
            this.size = size;
            this.hashShift = hashShift;
            this.hashArea = hashArea;
            this.names = names;
            this.spillIndex = spillIndex;
            this.spillEnd = spillEnd;
        }

        public QuadTableSnapshot(QuadSymbolTable src) {
            hashSize = src.hashSize;
            size = src.size;
            hashShift = src.hashShift;
            hashArea = src.hashArea;
            names = src.names;
            spillIndex = src.spillIndex;
            spillEnd = src.spillEnd;
        }

        public static QuadTableSnapshot createEmpty(int defaultSize) {
            // The int area is eight times defaultSize and names get twice defaultSize; the spill
            // region is the last defaultSize ints, e.g. 448 to 512 for 64.
            int size = defaultSize << 3;
            return new QuadTableSnapshot(defaultSize, 0,
                    calcHashShift(defaultSize), new int[size], new String[defaultSize << 1],
                    size - defaultSize, size);
        }
    }

    public static QuadSymbolTable createRoot() {
        long now = System.currentTimeMillis();
        // Folds the upper and lower halves of the current time into one int; the | 1 keeps the
        // seed odd and so non-zero.
        int seed = (int) now + (int) (now >>> 32);
        return createRootWithSeed(seed | 1);
    }

    protected static QuadSymbolTable createRootWithSeed(int seed) {
        // Roots start with 64 entries, interning names and failing on hash overflow.
        return new QuadSymbolTable(64, true, seed, true);
    }

    private void mergeSnapshot(QuadTableSnapshot src) {
        int srcSize = src.size;
        QuadTableSnapshot curr = (QuadTableSnapshot) state.get();
        // A snapshot of the same size is treated as unchanged and dropped.
        if (srcSize == curr.size) { return; }
        // Above 6000 entries the root starts over with an empty 64-entry table instead of keeping
        // the large one.
        if (srcSize > 6000) {
            src = QuadTableSnapshot.createEmpty(64);
        }
        // Installs src only if no other merge changed the state since it was read; losing that
        // race just discards this snapshot.
        state.compareAndSet(curr, src);
    }

    public QuadSymbolTable makeChild(int flags) {
        // The flags choose interning and overflow failure per child, while the hash seed is
        // inherited from this table.
        return new QuadSymbolTable(this,
                JsonFactory.Feature.INTERN_FIELD_NAMES.enabledIn(flags),
                hashSeed,
                JsonFactory.Feature.FAIL_ON_SYMBOL_HASH_OVERFLOW.enabledIn(flags),
                (QuadTableSnapshot) state.get());
    }


    public boolean isUnmerged() { return !merged; }

    public void mergeIntoParent() {
        if (parent != null && isUnmerged()) {
            QuadTableSnapshot newSnapshot = new QuadTableSnapshot(this);
            parent.mergeSnapshot(newSnapshot);
            merged = true;
        }
    }

    public int countPrimary() {
        int count = 0;
        int offset = 3;

        // With hashSize 64 this checks indices 3, 7, ... 255, one marker per primary slot.
        for (int end = secondaryOffset; offset < end; offset += 4) {
            if (hashArea[offset] != 0) {
                ++count;
            }
        }

        return count;
    }

    public int countSecondary() {
        int count = 0;
        int offset = secondaryOffset + 3;

        for (int end = tertiaryOffset; offset < end; offset += 4) {
            if (hashArea[offset] != 0) {
                ++count;
            }
        }

        return count;
    }

    public int countTertiary() {
        int count = 0;
        int offset = tertiaryOffset + 3;

        // Scans hashSize ints past tertiaryOffset; with hashSize 64 that is 387, 391, ... 447,
        // sixteen slots.
        for (int end = offset + hashSize; offset < end; offset += 4) {
            if (hashArea[offset] != 0) {
                ++count;
            }
        }

        return count;
    }

    public int countAll() {
        int count = 0;
        int offset = 3;

        // Covers the whole area up to hashSize * 8, spill included, so toString can compare it
        // with the sum of the four parts.
        for (int end = hashSize << 3; offset < end; offset += 4) {
            if (hashArea[offset] != 0) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Each spill entry takes four ints past primaryAreaSize: spillIndex 456 with hashSize 64 gives
     * (456 - 448) >> 2 = 2.
     */
    public int countSpill() { return (spillIndex - primaryAreaSize()) >> 2; }

    public String toString() {
        int pri = countPrimary();
        int sec = countSecondary();
        int ter = countTertiary();
        int spill = countSpill();
        int total = countAll();
        return String.format("[%s: size=%d, hashSize=%d, %d/%d/%d/%d pri/sec/ter/spill (=%s), total:%d]", new Object[]{QuadSymbolTable.class.getName(), size, hashSize, pri, sec, ter, spill, pri + sec + ter + spill, total});
    }

    private QuadSymbolTable(QuadSymbolTable parent, boolean canonicalize,
                            int hashSeed, boolean failOnOverflow, QuadTableSnapshot state) {
        this.parent = parent;
        this.hashSeed = hashSeed;
        internNames = canonicalize;
        this.failOnOverflow = failOnOverflow;
        // Children never publish state themselves; they work on the snapshot's arrays directly.
        this.state = null;
        size = state.size;
        hashSize = state.hashSize;
        // With hashSize 64 the secondary area starts at 256 and the tertiary area at 384.
        secondaryOffset = hashSize << 2;
        tertiaryOffset = secondaryOffset + (secondaryOffset >> 1);
        hashShift = state.hashShift;

        hashArea = state.hashArea;
        names = state.names;
        spillIndex = state.spillIndex;
        spillEnd = state.spillEnd;

        dirty = false;
        merged = true;
    }
}
