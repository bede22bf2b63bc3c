/**
 * Shared static storage: 200 label strings, an int array, two indices.
 */
final class StringCache {

    static String[] labels     = new String[200];
    static int      labelIndex;
    static int[]    values;
    static int      valueIndex;
}
