/**
 * Fills fixed-point sine and cosine tables and a 64-entry character alphabet with its reverse
 * lookup once, in the static initializer. initContext publishes a codec through ImageInfo. Table
 * values are scaled by 32768. The alphabet and charIndexTable end up paired, so each alphabet byte
 * read as unsigned maps back to its own position.
 */
final class TrigTables
{

    static final void initContext(byte check, HuffmanCodec codec)
    {
        try
        {
            ImageInfo.codec = codec;
            initCount++;
            if(check != 116)
                initContext((byte)-87, null);
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "w.A(" + check + ',' + (codec != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Sine values occupy entries 0-1023 and cosine values occupy entries 1024-2047.
     */
    static int[] fullSineTable = new int[2048];
    static int initCount=0;

    static char[] separators = {
        '[', ']', '#'
    };

    /**
     * Sine values occupy entries 0-255 and cosine values occupy entries 256-511.
     */
    static int[] sineTable;
    static int[] charIndexTable;
    static int tableCount;

    private static byte[] base64Alphabet;

    static String[] stringCache;
    static int lookupTable[];
    static int auxTable[];

    static
    {
        sineTable = new int[512];
        base64Alphabet=new byte[64];
        charIndexTable=new int[256];

        for(int i = 0; i < 256; i++)
        {
            // For i = 64 the angle is about 1.5708, which gives a sine entry just under 32768,
            // since the cast truncates.
            sineTable[i] = (int)(32768D*Math.sin(0.02454369D*i));
            sineTable[256 + i] = (int)(Math.cos(0.02454369D*i)*32768D);
        }

        // ~i > -1025 means i < 1024. The step is a quarter of the step above, so index 256 here
        // gives about the same angle as index 64 there.
        for(int i = 0; ~i > -1025; i++)
        {
            fullSineTable[i] = (int)(32768D*Math.sin(i*0.00613592315D));
            fullSineTable[1024 + i] = (int)(Math.cos(i*0.00613592315D)*32768D);
        }
        //Generate base64
        for(int i = 0; i < 10; i++)
        {
            base64Alphabet[i] = (byte)(i + 48);
        }


        for(int i = 0; ~i > -27; i++)
        {
            base64Alphabet[10 + i] = (byte)(65 + i);
        }
        // Starting at 36 replaces the value the uppercase loop left at that index.
        for(int i = 0; ~i > -27; i++)
        {
            base64Alphabet[36 + i] = (byte)(97 + i);
        }
        // These assignments come after the loops because the lowercase loop also writes index 62;
        // running last gives entries 62 and 63 their final values.
        base64Alphabet[62]=-93;
        base64Alphabet[63]=36;
        //Generate reverse base64
        for(int i = 0; ~i > -11; i++)
        {
            charIndexTable[48 + i] = i;
        }
        for(int i = 0; i < 26; i++)
        {
            charIndexTable[65 + i] = 10 + i;
        }
        for(int i = 0; i < 26; i++)
        {
            charIndexTable[i + 97] = 36 + i;
        }
        // 163 is the unsigned value of the byte -93 stored at base64Alphabet[62], so the two
        // tables agree for all 64 entries.
        charIndexTable[163]=62;
        charIndexTable[36]=63;
        stringCache = new String[100];
    }

}
