/**
 * A Node holding a slice of a byte array with position, offset, length and a dirty flag.
 */
final class ByteBuffer extends Node {

    ByteBuffer(int position, byte data[], int offset, int length) {
        this.position = position;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    int position;
    byte[] data;
    int offset;
    int length;
    boolean dirty;
}
