/**
 * Holds per-tile index fields and static name tables; computeIndex folds three coordinates into
 * one negative key.
 */
final class TileIndex {

    int flags, level, slot,
            capacity, count, lastIndex = -1,
            index, cursor,
            minX, maxX, minY, maxY,
            width, height;
    boolean dirty = false;
    Model3D listener;
    int version = 0;

    static int total = 0;
    static int[] table;

    /**
     * Divides each coordinate by 8 and returns -(x/8 + 32·(z/8) + 1024·(y/8)) - 1, so x=16, y=8,
     * z=0 gives -1027; keys stay distinct only while x/8 and z/8 are below 32.
     */
    static final int computeIndex(int x, int y, int z, byte check) {
        try {
            computeCount++;
            if (check <= 6)
                labels = null;
            return -(x / 8) + -(32 * (z / 8)) - 1 + -(1024 * (y / 8));
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "e.A(" + x + ',' + y + ','
                    + z + ',' + check + ')');
        }
    }

    static String[] names = new String[100];
    static int computeCount;
    static String[] labels;

    public TileIndex() {}
}
