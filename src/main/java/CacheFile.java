/*
 * Stores variable-length entries in two files: a 6-byte index record per entry id in indexFile,
 * and a chain of 520-byte sectors in dataFile. writeData checks the size and calls writeBlock,
 * first to overwrite the entry's existing chain and, if that fails, to append a fresh chain at the
 * end of the data file. readBlock follows the chain back and checks every sector header against
 * the entry id, part number and cacheId. All three methods hold the dataFile lock while using
 * TileMap.scratchBuffer for index records and sector headers. Static helpers decode a palette
 * image, link nodes into a circular list and read an encoded string from a PacketBuffer.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.io.EOFException;
import java.io.IOException;

final class CacheFile {
    /**
     * Holds the 520-byte sectors; its monitor is the lock that readBlock, writeData and writeBlock
     * all take.
     */
    private StreamHandler dataFile;
    /**
     * One 6-byte record per entry id at offset 6 * entryId: bytes 0-2 hold the size and bytes 3-5
     * the first sector, both big-endian.
     */
    private StreamHandler indexFile;
    /**
     * Written as byte 7 of every sector header and checked on reading; only its low byte is
     * stored.
     */
    private int cacheId;
    /**
     * Upper bound on entry sizes for writeData and readBlock; the constructor replaces the 65000
     * default with its argument.
     */
    private int maxSize;
    static byte[][] blockBuffers;
    /**
     * Set to null by linkNode whenever its check argument is not 16711680.
     */
    static byte[] sharedBuffer;
    /**
     * Call counters, each raised once per call of readBlock, writeBlock, readString, writeData,
     * decodeImage, toString and linkNode in that order.
     */
    static int loadCount;
    static int writeCount;
    static int stringReadCount;
    static int requestCount;
    static int imageCount;
    static int toStringCount;
    static int linkCount;
    static int pendingCount;
    static int slotCount;
    static int[] keyTable;

    /**
     * Builds an AWT Image from an 18-byte header, a 256-entry palette and one byte per pixel.
     * Width is bytes 12-13 and height bytes 14-15, low byte first; for example bytes 12 and 13
     * holding 64 and 1 give 1 * 256 + 64 = 320. Pixel data starts at 786 = 18 + 256 * 3, so data
     * needs at least 786 + width * height bytes, or the ArrayIndexOutOfBoundsException is wrapped
     * and thrown.
     */
    static final Image decodeImage(int check, byte[] data, Component component) {
        int flag = client.flag;
        try {
            // The height goes into PacketBuffer.imageHeight and the width into ImageInfo.width, and
            // the pixel loops read them back from there.
            PacketBuffer.imageHeight = (data[15] & 0xff) * 256 - -(data[14] & 0xff);
            imageCount++;
            ImageInfo.width = (data[13] & 0xff) * 256 + (data[12] & 0xff);
            byte[] r = new byte[256];
            byte[] g = new byte[256];
            byte[] b = new byte[256];
            // Integer division makes the divisor zero for check from -34 to 28, so those values
            // throw ArithmeticException, which the catch wraps; guard itself is never read.
            int guard = -84 % ((-3 - check) / 32);
            int index = 0;
            // When client.flag is 0 these paired-flag loops act as ordinary for loops that test
            // the bound before each pass; with any other flag the body runs once before the first
            // test.
            boolean checkIndex = flag == 0;
            // palette entries follow the 18-byte header, three bytes each
            while (true) {
                if (checkIndex) {
                    if (index >= 256) {
                        break;
                    }
                    checkIndex = false;
                    continue;
                }
                // Each palette entry is stored blue, green, red: offset 18 + 3 * index goes to b
                // and offset 20 + 3 * index to r.
                r[index] = data[index * 3 + 20];
                g[index] = data[19 + 3 * index];
                b[index] = data[3 * index + 18];
                index++;
                checkIndex = true;
            }
            // The palette is handed on through the static CryptoConstants.palette, not returned.
            CryptoConstants.palette = new IndexColorModel(8, 256, r, g, b);
            byte[] pixels = new byte[ImageInfo.width * PacketBuffer.imageHeight];
            int pos = 0;
            int row = PacketBuffer.imageHeight - 1;
            boolean checkRow = flag == 0;
            // rows are stored bottom-up
            while (true) {
                if (checkRow) {
                    if (row < 0) {
                        break;
                    }
                    checkRow = false;
                    continue;
                }
                int column = 0;
                boolean checkColumn = flag == 0;
                while (true) {
                    if (checkColumn) {
                        if (column >= ImageInfo.width) {
                            row--;
                            checkRow = true;
                            break;
                        }
                        checkColumn = false;
                        continue;
                    }
                    // The last stored row becomes the first output row; for a 2 by 2 image the
                    // bytes at 788 and 789 come out first, then 786 and 787.
                    pixels[pos++] = data[786 + column + ImageInfo.width * row];
                    column++;
                    checkColumn = true;
                }
            }
            // ResourceCache.pool is the image's producer here and its observer in the prepareImage
            // calls below.
            Image image = component.createImage(ResourceCache.pool);
            OptionMenu.drawPixels(pixels, false);
            component.prepareImage(image, ResourceCache.pool);
            OptionMenu.drawPixels(pixels, false);
            component.prepareImage(image, ResourceCache.pool);
            OptionMenu.drawPixels(pixels, false);
            component.prepareImage(image, ResourceCache.pool);
            return image;
        } catch (RuntimeException runtimeexception) {
            // Any RuntimeException is rethrown through ExceptionWrapper.wrap with the arguments in
            // the message, arrays and objects shown only as {...} or null.
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("ja.C(")).append(check).append(',').append(data != null ? "{...}" : "null").append(',').append(component != null ? "{...}" : "null").append(')').toString());
        }
    }

    /**
     * Writes size bytes as entry entryId. With exists true it follows the entry's current sector
     * chain and returns false if the index or any sector header disagrees. With exists false it
     * starts a new chain at the end of the data file. An IOException also gives false.
     */
    private final boolean writeBlock(int entryId, int size, byte check, byte[] data, boolean exists) {
        int flag = client.flag;
        try {
            writeCount++;
            // writeData passes 56 and 123, both at least 54, so this branch is not taken from
            // there.
            if (check < 54) {
                CacheFile.readString(-25, -122, null);
            }
            synchronized (dataFile) {
                try {
                    int sector;
                    locate: {
                        if (!exists) {
                            // Rounds the file length up to whole 520-byte sectors, giving the
                            // first sector past the data; a length of 1000 gives (519 + 1000) /
                            // 520 = 2. Sector 0 is never used, so an empty file starts at sector
                            // 1.
                            sector = (int) ((519L + dataFile.length((byte)100)) / 520L);
                            if (sector != 0) {
                                break locate;
                            }
                            sector = 1;
                            if (flag == 0) {
                                break locate;
                            }
                        }
                        // The index entry exists only if the index file holds at least
                        // 6 * entryId + 6 bytes.
                        if (6 + 6 * entryId > indexFile.length((byte)39)) {
                            return false;
                        }
                        indexFile.seek(entryId * 6, false);
                        indexFile.read(6, -1, 0, TileMap.scratchBuffer);
                        // Java keeps only the low five bits of a shift count, so these shifts are
                        // 16 and 8 and the start sector is bytes 3-5 read big-endian.
                        sector = (0xff & TileMap.scratchBuffer[5]) + (((0xff & TileMap.scratchBuffer[3]) << 1912359792) + ((TileMap.scratchBuffer[4] & 0xff) << 1696281960));
                        // ~sector >= -1 means sector <= 0. A start sector equal to the count of
                        // whole sectors is still accepted, as it lies just past the end.
                        if (~sector >= -1 || dataFile.length((byte)76) / 520L < sector) {
                            return false;
                        }
                    }
                    // The index record is rewritten before any data: bytes 0-2 size and 3-5 start
                    // sector, big-endian, the shift constants again reducing to 8 and 16.
                    TileMap.scratchBuffer[5] = (byte)sector;
                    TileMap.scratchBuffer[4] = (byte)(sector >> -751820216);
                    TileMap.scratchBuffer[1] = (byte)(size >> -1550853944);
                    TileMap.scratchBuffer[3] = (byte)(sector >> 1341170288);
                    TileMap.scratchBuffer[0] = (byte)(size >> -1137708368);
                    TileMap.scratchBuffer[2] = (byte)size;
                    indexFile.seek(6 * entryId, false);
                    indexFile.write(TileMap.scratchBuffer, (byte)97, 0, 6);
                    int written = 0;
                    int part = 0;
                    // With client.flag 0 the loop first tests written against size, so a size of 0
                    // updates only the index record and returns true.
                    boolean writing = flag != 0;
                    // each 520-byte sector holds an 8-byte header and up to 512 bytes of data
                    while (true) {
                        if (writing) {
                            int next = 0;
                            if (exists) {
                                // While overwriting, the sector's old header must belong to this
                                // entry, part and cache, and its next field is reused so the new
                                // data follows the old chain.
                                dataFile.seek(520 * sector, false);
                                try {
                                    dataFile.read(8, -1, 0, TileMap.scratchBuffer);
                                } catch (EOFException eofexception) {
                                    if (flag == 0) {
                                        return true;
                                    }
                                }
                                // Sector header layout: bytes 0-1 entryId, 2-3 part number, 4-6
                                // next sector, 7 cacheId.
                                int blockEntryId = (0xff00 & TileMap.scratchBuffer[0] << -209635864) - -(TileMap.scratchBuffer[1] & 0xff);
                                int blockPart = ((0xff & TileMap.scratchBuffer[2]) << -275426168) - -(0xff & TileMap.scratchBuffer[3]);
                                next = (TileMap.scratchBuffer[6] & 0xff) + (TileMap.scratchBuffer[4] << -474874544 & 0xff0000) + (TileMap.scratchBuffer[5] << 166568712 & 0xff00);
                                int blockCache = TileMap.scratchBuffer[7] & 0xff;
                                if (entryId != blockEntryId || blockPart != part || ~blockCache != ~cacheId) {
                                    return false;
                                }
                                // The old next pointer must be 0 or lie within the file, with the
                                // same end-of-file allowance as the start sector.
                                if (next < 0 || dataFile.length((byte)40) / 520L < next) {
                                    return false;
                                }
                            }
                            // ~next == -1 means next is 0: the old chain has ended or the chain is
                            // new, so writing switches to appending sectors at the end of the
                            // file.
                            if (~next == -1) {
                                exists = false;
                                // The current sector may sit at the end and not be written yet, so
                                // the computed next can equal it; with length 1040 and sector 2
                                // being written, next is 2 and is bumped to 3.
                                next = (int) ((519L + dataFile.length((byte)27)) / 520L);
                                if (next == 0) {
                                    next++;
                                }
                                if (~next == ~sector) {
                                    next++;
                                }
                            }
                            // Only the low 16 bits of entryId and part and the low byte of cacheId
                            // are stored, and reads compare them unsigned, so larger values never
                            // match on reading.
                            TileMap.scratchBuffer[1] = (byte)entryId;
                            TileMap.scratchBuffer[3] = (byte)part;
                            TileMap.scratchBuffer[0] = (byte)(entryId >> -1011640088);
                            // A next of 0 marks the last sector; readBlock stops by size and
                            // treats a 0 met before that as a broken chain.
                            if (-written + size <= 512) {
                                next = 0;
                            }
                            TileMap.scratchBuffer[2] = (byte)(part >> -1943894936);
                            TileMap.scratchBuffer[5] = (byte)(next >> 1197012072);
                            TileMap.scratchBuffer[7] = (byte)cacheId;
                            TileMap.scratchBuffer[6] = (byte)next;
                            TileMap.scratchBuffer[4] = (byte)(next >> 1760736144);
                            dataFile.seek(520 * sector, false);
                            dataFile.write(TileMap.scratchBuffer, (byte)-112, 0, 8);
                            // Each sector carries at most 512 data bytes after its header; size
                            // 1200 is written as parts 0, 1 and 2 holding 512, 512 and 176 bytes,
                            // each at 520 * sector.
                            int remaining = -written + size;
                            if (remaining > 512) {
                                remaining = 512;
                            }
                            dataFile.write(data, (byte)-61, written, remaining);
                            sector = next;
                            written += remaining;
                            part++;
                            writing = false;
                            continue;
                        }
                        // ~size >= ~written is the same test as written >= size.
                        if (~size >= ~written) {
                            return true;
                        }
                        writing = true;
                    }
                } catch (IOException ioexception) {
                    // Any IOException gives false, so writeData can try again with a fresh chain.
                    return false;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("ja.D(")).append(entryId).append(',').append(size).append(',').append(check).append(',').append(data != null ? "{...}" : "null").append(',').append(exists).append(')').toString());
        }
    }

    /**
     * Rejects a size below minSize or above maxSize with IllegalArgumentException, wrapped and
     * rethrown. It first overwrites the entry's existing chain and, if that returns false, writes
     * a new chain at the end of the data file and points the index record at it; the result of the
     * last attempt is returned. Java monitors are reentrant, so writeBlock can take the same
     * dataFile lock again.
     */
    final boolean writeData(int entryId, int minSize, int size, byte[] data) {
        try {
            requestCount++;
            synchronized (dataFile) {
                if (size < minSize || size > maxSize) {
                    throw new IllegalArgumentException();
                }
                boolean written = writeBlock(entryId, size, (byte)56, data, true);
                if (!written) {
                    written = writeBlock(entryId, size, (byte)123, data, false);
                }
                return written;
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("ja.A(")).append(entryId).append(',').append(minSize).append(',').append(size).append(',').append(data != null ? "{...}" : "null").append(')').toString());
        }
    }

    /**
     * Returns the data of entry entryId, or null if the index entry is missing, the size is
     * negative or above maxSize, a sector lies past the end of the file, the chain ends early, a
     * header disagrees, or an IOException occurs.
     */
    final byte[] readBlock(int entryId, int key) {
        int flag = client.flag;
        try {
            loadCount++;
            synchronized (dataFile) {
                try {
                    // An entry id past the end of the index file has no record and reads as
                    // missing.
                    if (indexFile.length((byte)61) < 6 * entryId + 6) {
                        return null;
                    }
                    indexFile.seek(6 * entryId, false);
                    indexFile.read(6, key ^ 0xffffb602, 0, TileMap.scratchBuffer);
                    // Size is bytes 0-2 big-endian; the masks keep only the wanted byte, and Java
                    // reduces the shift constants to their low five bits.
                    int size = (TileMap.scratchBuffer[0] << -333586864 & 0xff0000) - -(TileMap.scratchBuffer[1] << -844385528 & 0xff00) + (0xff & TileMap.scratchBuffer[2]);
                    // Any key other than 18941 calls linkNode with a null node, which throws on
                    // node.prev, so readBlock only completes with that key.
                    if (key != 18941) {
                        linkNode(null, 110, null);
                    }
                    int sector = (TileMap.scratchBuffer[3] << -1197002256 & 0xff0000) + (((TileMap.scratchBuffer[4] & 0xff) << 1912883656) + (0xff & TileMap.scratchBuffer[5]));
                    // A size above maxSize is treated as a broken record instead of being
                    // allocated.
                    if (size < 0 || maxSize < size) {
                        return null;
                    }
                    // Sector 0 is never a valid start, and the start may not lie past the file's
                    // whole sectors.
                    if (sector <= 0 || dataFile.length((byte)95) / 520L < sector) {
                        return null;
                    }
                    byte[] data = new byte[size];
                    int read = 0;
                    int part = 0;
                    // With client.flag 0 the outer loop tests read against size first, so a size
                    // of 0 returns an empty array without touching any sector.
                    boolean reading = flag != 0;
                    sectors: while (true) {
                        if (reading) {
                            // ~sector == -1 means a next pointer of 0 was reached before size
                            // bytes were read, so the chain ended early.
                            if (~sector == -1) {
                                return null;
                            }
                            dataFile.seek(520 * sector, false);
                            int chunk = size - read;
                            if (chunk > 512) {
                                chunk = 512;
                            }
                            // Only chunk + 8 bytes are read, so a last sector needs only its used
                            // bytes on disk, as writeBlock writes them.
                            dataFile.read(chunk + 8, -1, 0, TileMap.scratchBuffer);
                            int blockEntryId = (TileMap.scratchBuffer[1] & 0xff) + ((0xff & TileMap.scratchBuffer[0]) << 2069630184);
                            int blockPart = (0xff & TileMap.scratchBuffer[3]) + ((0xff & TileMap.scratchBuffer[2]) << 678262024);
                            int next = (TileMap.scratchBuffer[6] & 0xff) + ((0xff & TileMap.scratchBuffer[5]) << 989772456) + ((TileMap.scratchBuffer[4] & 0xff) << 1401445584);
                            int blockCache = 0xff & TileMap.scratchBuffer[7];
                            // Each sector must name this entryId, the next part number in order,
                            // and this cache.
                            if (~blockEntryId != ~entryId || part != blockPart || ~cacheId != ~blockCache) {
                                return null;
                            }
                            // next is bounded like the start sector; 0 is allowed here and ends
                            // the chain.
                            if (next < 0 || dataFile.length((byte)38) / 520L < next) {
                                return null;
                            }
                            part++;
                            sector = next;
                            int offset = 0;
                            boolean copying = flag != 0;
                            while (true) {
                                if (copying) {
                                    // Data bytes follow the 8-byte header, hence the offset of 8.
                                    data[read++] = TileMap.scratchBuffer[offset - -8];
                                    offset++;
                                    copying = false;
                                    continue;
                                }
                                if (chunk <= offset) {
                                    reading = false;
                                    continue sectors;
                                }
                                copying = true;
                            }
                        }
                        if (~read <= ~size) {
                            return data;
                        }
                        reading = true;
                    }
                } catch (IOException ioexception) {
                    // Any IOException from the index or data file gives null rather than an
                    // exception.
                    return null;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("ja.B(")).append(entryId).append(',').append(key).append(')').toString());
        }
    }

    /**
     * Inserts node just before other in a circular doubly linked list, unlinking it first if it is
     * already linked. other must already be linked, or node.prev is null and the next line throws.
     * Any check other than 16711680 also clears sharedBuffer.
     */
    static final void linkNode(LinkedNode node, int check, LinkedNode other) {
        try {
            if (node.prev != null) {
                node.unlink((byte)-16);
            }
            linkCount++;
            node.prev = other.prev;
            node.next = other;
            node.prev.next = node;
            node.next.prev = node;
            if (check == 16711680) {
                return;
            }
            sharedBuffer = null;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("ja.E(")).append(node != null ? "{...}" : "null").append(',').append(check).append(',').append(other != null ? "{...}" : "null").append(')').toString());
        }
    }

    /**
     * Gives Cache: followed by cacheId, for example Cache:2 for cacheId 2.
     */
    public final String toString() {
        try {
            toStringCount++;
            return (new StringBuffer("Cache:")).append(cacheId).toString();
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("ja.toString(")).append(')').toString());
        }
    }

    /**
     * Reads a length with readSmartOrShort and caps it at maxLength, then passes buffer, length,
     * the packet's position and its byte array to ImageInfo.codec.decodeBits, advances position by
     * what that returns and turns buffer into a String with StringUtil.decodeString. A dummy other
     * than 8 returns null after the length is read. Any Exception on the way, such as a null
     * packet or a negative length, returns the fixed string Cabbage.
     */
    static final String readString(int maxLength, int dummy, PacketBuffer packet) {
        try {
            stringReadCount++;
            try {
                int length = packet.readSmartOrShort((byte)74);
                if (maxLength < length)
                    length = maxLength;
                byte[] buffer = new byte[length];
                if (dummy != 8)
                    return null;
                packet.position += ImageInfo.codec.decodeBits(0, buffer, length, packet.position, 0, packet.buffer);
                return StringUtil.decodeString(109, length, buffer, 0);
            } catch (Exception exception) {
                return "Cabbage";
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("ja.F(")).append(maxLength).append(',').append(dummy).append(',').append(packet != null ? "{...}" : "null").append(')').toString());
        }
    }

    /**
     * Field defaults are set first and then replaced by the arguments; nothing is read from the
     * handlers here.
     */
    CacheFile(int cacheId, StreamHandler dataFile, StreamHandler indexFile, int maxSize) {
        this.dataFile = null;
        this.indexFile = null;
        this.cacheId = 0;
        this.maxSize = 65000;
        try {
            this.maxSize = maxSize;
            this.indexFile = indexFile;
            this.dataFile = dataFile;
            this.cacheId = cacheId;
        } catch (RuntimeException exception) {
            throw ExceptionWrapper.wrap(exception, (new StringBuffer("ja.<init>(")).append(cacheId).append(',').append(dataFile != null ? "{...}" : "null").append(',').append(indexFile != null ? "{...}" : "null").append(',').append(maxSize).append(')').toString());
        }
    }

    static {
        blockBuffers = new byte[50][];
        toStringCount = 0;
        imageCount = 0;
        requestCount = 0;
        stringReadCount = 0;
        writeCount = 0;
        loadCount = 0;
        linkCount = 0;
        pendingCount = 0;
        slotCount = 0;
    }
}
