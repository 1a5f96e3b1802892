/*
 * Manages a character-keyed name table as a root and its children. The root keeps an immutable
 * snapshot of names, buckets, size and collision count in an atomic reference. Each child takes
 * those arrays and counts into its own fields, along with the feature flags it was given.
 * mergeIntoParent offers a child's current fields back to the root, but only for a child that is
 * unmerged and canonicalizes names. The root keeps its old state when sizes match and falls back
 * to an empty 64-name table past 12000 entries.
 */
package json.symbols;

import com.fasterxml.jackson.core.JsonFactory;

import java.util.concurrent.atomic.AtomicReference;

public final class CharSymbolTable {

    private final int hashSeed;
    private final int features;
    private final AtomicReference state;
    private final CharSymbolTable parent;
    private boolean canonicalizeNames;
    private boolean merged;
    private Bucket[] buckets;
    private String[] names;
    private int collisionCount;
    private int indexMask;
    private int size;
    private int expansionThreshold;

    private CharSymbolTable(int hashSeed) {
        parent = null;
        this.hashSeed = hashSeed;
        canonicalizeNames = true;
        // all feature bits set
        features = -1;
        merged = false;
        collisionCount = 0;
        state = new AtomicReference(CharTableSnapshot.createEmpty(64));
    }

    private static int calcThreshold(int size) {
        // Three quarters of the size: 64 gives 64 - 16 = 48.
        return size - (size >> 2);
    }


    abstract static class Bucket {
    }

    private static final class CharTableSnapshot {

        final int size;

        final int collisionCount;

        final String[] names;

        final Bucket[] buckets;

        public CharTableSnapshot(int size, int collisionCount,
                                 String[] names, Bucket[] buckets) {
            this.size = size;
            this.collisionCount = collisionCount;
            this.names = names;
            this.buckets = buckets;
        }


        public CharTableSnapshot(CharSymbolTable src) {
            size = src.size;
            collisionCount = src.collisionCount;
            names = src.names;
            buckets = src.buckets;
        }

        public static CharTableSnapshot createEmpty(int defaultSize) {
            // Buckets get half as many slots as names: 64 names give 32 buckets.
            return new CharTableSnapshot(0, 0,
                    new String[defaultSize], new Bucket[defaultSize >> 1]);
        }
    }

    
    public static CharSymbolTable createRoot() {
        long now = System.currentTimeMillis();
        // Folds both halves of the current time into one int; the | 1 keeps the seed odd and
        // non-zero.
        int seed = (int) now + (int) (now >>> 32);
        return createRootWithSeed(seed | 1);
    }

    protected static CharSymbolTable createRootWithSeed(int seed) {
        return new CharSymbolTable(seed);
    }

    private void mergeSnapshot(CharTableSnapshot src) {
        int srcSize = src.size;
        CharTableSnapshot curr = (CharTableSnapshot) state.get();
        // Same-size snapshots are taken as unchanged; above 12000 names the root resets to an
        // empty 64-name table.
        if (srcSize == curr.size) {
            return;
        }
        if (srcSize > 12000) {
            src = CharTableSnapshot.createEmpty(64);
        }
        // Installs src only if the state is still the one read above; a lost race discards this
        // snapshot.
        state.compareAndSet(curr, src);
    }

    public int getHashSeed() { return hashSeed; }

    public CharSymbolTable makeChild(int flags) {
        return new CharSymbolTable(this, flags, hashSeed,
                (CharTableSnapshot) state.get());
    }

    public boolean isUnmerged() { return !merged; }

    public void mergeIntoParent() {
        // A table that does not canonicalize names never pushes its contents back to the root.
        if (isUnmerged() && parent != null && canonicalizeNames) {
            CharTableSnapshot newSnapshot = new CharTableSnapshot(this);
            parent.mergeSnapshot(newSnapshot);
            merged = true;
        }
    }

    private CharSymbolTable(CharSymbolTable parent, int flags,
                            int hashSeed, CharTableSnapshot state) {
        this.parent = parent;
        this.hashSeed = hashSeed;
        // Only a root holds the atomic state; a child uses the snapshot's arrays in place.
        this.state = null;
        features = flags;
        canonicalizeNames = JsonFactory.Feature.CANONICALIZE_FIELD_NAMES.enabledIn(flags);
        names = state.names;
        buckets = state.buckets;
        size = state.size;
        collisionCount = state.collisionCount;
        // Both values follow the names array: 64 names give a threshold of 48 and a mask of 63.
        int arrayLen = names.length;
        expansionThreshold = calcThreshold(arrayLen);
        indexMask = arrayLen - 1;
        merged = true;
    }
}
