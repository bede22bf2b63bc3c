/*
 * Keeps a circular doubly linked list of LinkedNode objects around a sentinel head, and a cursor
 * for walking it from front to back. It also has two static loaders: one finds a named entry in an
 * indexed archive byte array, the other opens a stream for a path. insert places a node right
 * after head. first() returns the front node and primes cursor, and each later nextNode() call
 * returns one more node until the walk wraps back to head. Every method except the constructor
 * counts its calls in a static field.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class ResourceCache
{
    /**
     * Node that the next nextNode() call returns; null once a walk has reached head or found the
     * list empty.
     */
    private LinkedNode cursor;
    LinkedNode head;

    /**
     * Moves node to the front, directly after head, detaching it first if a non-null prev shows it
     * is already linked.
     */
    final void insert(int check, LinkedNode node)
    {
        try
        {
            if(node.prev != null)
                node.unlink((byte)-16);
            linkCount++;
            node.prev = head;
            // This must read head.next before node.prev.next is rewritten below; in the other
            // order node.next would point at node itself.
            node.next = head.next;
            node.prev.next = node;
            if(check != 6)
                head = null;
            node.next.prev = node;
            return;
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "ga.E(" + check + ',' + (node != null ? "{...}" : "null") + ')');
        }
    }

    public ResourceCache()
    {
        // Head linking to itself both ways is the empty state; first() tests it with head.next ==
        // head.
        head = new LinkedNode();
        try
        {
            head.next = head;
            head.prev = head;
            return;
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "ga.<init>(" + ')');
        }
    }

    /**
     * data starts with a two-byte big-endian entry count, then 10 bytes per entry: a 4-byte name
     * hash, a 3-byte unpacked size and a 3-byte stored size, all big-endian. A given output must
     * hold the unpacked size; otherwise one is allocated with extraSize spare bytes.
     */
    static final byte[] lookupEntry(byte data[], boolean allowMissing, int extraSize, byte output[], String name)
    {
        int flag = client.branchFlag;
        try
        {
            decodeCount++;
            int entryCount = (255 & data[0]) * 256 + (255 & data[1]);
            name = name.toUpperCase();
            int hash = 0;
            // Case-insensitive wrapping hash, hash*61 + char - 32; for "AB": 65-32 = 33, then
            // 33*61+66-32 = 2047.
            for(int position = 0; position < name.length(); position++)
                hash = -32 + (hash * 61 + name.charAt(position));

            // entry table: 10 bytes per entry, file data follows it
            int offset = 2 + entryCount * 10;
            for(int entry = 0; entry < entryCount; entry++)
            {
                int entryHash = (255 & data[10 * entry + 4]) * 256 + ((255 & data[2 + 10 * entry]) * 16777216 + (data[3 + 10 * entry] & 255) * 65536) + (255 & data[5 + entry * 10]);
                int size = 65536 * (data[6 + 10 * entry] & 255) + (256 * (data[7 + 10 * entry] & 255) + (255 & data[8 + entry * 10]));
                int storedSize = (255 & data[11 + 10 * entry]) + 256 * (255 & data[10 * entry + 10]) + (data[entry * 10 + 9] & 255) * 65536;
                if(hash == entryHash)
                {
                    if(output == null)
                        output = new byte[size + extraSize];
                    // Equal sizes mean the bytes are stored as-is and are copied directly from
                    // offset.
                    if(storedSize == size)
                    {
                        for(int index = 0; index < size; index++)
                            output[index] = data[index + offset];
                        if(flag == 0)
                            return output;
                    }
                    BZip2Decoder.decompress(output, size, data, storedSize, offset);
                    return output;
                }
                // Each entry's data follows the previous one's; with 3 entries data starts at 32,
                // and a first stored size of 100 puts the second at 132.
                offset += storedSize;
            }

            // with null data this call throws
            if(!allowMissing)
                lookupEntry(null, true, 51, null, null);
            return null;
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "ga.C(" + (data != null ? "{...}" : "null") + ',' + allowMissing + ',' + extraSize + ',' + (output != null ? "{...}" : "null") + ',' + (name != null ? "{...}" : "null") + ')');
        }
    }

    static int decodeCount;

    /**
     * Returns the cursor node and moves cursor to its next node. Reaching head clears cursor and
     * returns null. Expects first() to have set cursor.
     */
    final LinkedNode nextNode(int check)
    {
        try
        {
            nextNodeCount++;
            LinkedNode current = cursor;
            // throws when the divisor is zero
            int guard = -72 / ((check - -20) / 60);
            if(head == current)
            {
                cursor = null;
                return null;
            } else
            {
                cursor = current.next;
                return current;
            }
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "ga.A(" + check + ')');
        }
    }

    static int nextNodeCount;

    /**
     * Starts a walk: returns the front node, or null for an empty list, and points cursor at the
     * node after it.
     */
    final LinkedNode first(int check)
    {
        try
        {
            firstCount++;
            if(check != 61)
                nextNode(-77);
            LinkedNode first = head.next;
            if(first == head)
            {
                cursor = null;
                return null;
            } else
            {
                cursor = first.next;
                return first;
            }
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "ga.B(" + check + ')');
        }
    }

    static int firstCount;

    /**
     * Resolves path against AppletConfig.codeBase as a URL when a code base is set, else opens it
     * as a local file. IOException propagates unwrapped, since only RuntimeException is caught.
     */
    static final InputStream openStream(byte check, String path)
        throws IOException
    {
        try
        {
            openCount++;
            InputStream stream;
            if(AppletConfig.codeBase != null)
            {
                stream = (new URL(AppletConfig.codeBase, path)).openStream();
                if(client.branchFlag == 0)
                {
                    // throws when the divisor is zero
                    int guard = -62 % ((check - 61) / 32);
                    return stream;
                }
            }
            stream = new BufferedInputStream(new FileInputStream(path));
            int guard = -62 % ((check - 61) / 32);
            return stream;
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "ga.D(" + check + ',' + (path != null ? "{...}" : "null") + ')');
        }
    }

    static int openCount;

    static int linkCount;
    static long timestamp;
    static int buffer[];
    static String text;
    static int sharedBufferPos;
    static ImageFeed pool;

    static 
    {
        linkCount = 0;
        text = "";
        sharedBufferPos = 0;
        pool = new ImageFeed();
    }
}
