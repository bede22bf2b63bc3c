/**
 * Holds shared text helpers and state. decodeString turns a run of bytes into a String, mapping
 * bytes 128-159 through a character table and dropping zero bytes. hashName reduces a name to a
 * base-37 long of at most 12 characters. Both count their calls and rethrow RuntimeExceptions
 * wrapped with their arguments. The cache field is the disk cache that GameFrame.downloadContent
 * reads and writes.
 */
final class StringUtil
{

    static int[] table;


    /**
     * Reads exactly maxLength bytes starting at offset, so buf must hold offset + maxLength bytes.
     * Zero bytes do not end the string; they are left out. For example, {65, 0, 200} with
     * maxLength 3 gives 'A' followed by char 200.
     */
    static final String decodeString(int check, int maxLength, byte buf[], int offset)
    {
        int flowFlag;
        flowFlag = client.flowControl;
        try
        {
            decodeCount++;
            // Sized for the case where no byte is skipped; only the first length chars go into the
            // result.
            char[] str = new char[maxLength];
            int length = 0;
            boolean checkIndex;

            // A check of 98 or less also clears the shared buffer array.
            if(check <= 98)
            {
              buffer = null;
            }
            checkIndex=false;
            if(flowFlag == 0)
                checkIndex = true;

            for(int i = 0; ;)
            {
                if(checkIndex)
                {
                    if(maxLength <= i)
                        return new String(str, 0, length);
                    checkIndex = false;
                    continue;
                }

                int value = buf[i + offset] & 0xff;

                // Zero bytes are skipped, 128-159 are mapped through the character table
                if(~value != -1)
                {
                    // These tests mean 128 <= value < 160. A zero entry in cp1252Chars becomes '?',
                    // and bytes 160-255 keep their own value as the char code.
                    if(~value <= -129 && ~value > -161)
                    {
                        char c = PacketStream.cp1252Chars[value - 128];
                        if(~c == -1)
                            c = '?';
                        value = c;
                    }
                    str[length++] = (char)value;
                }
                i++; checkIndex=true;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "wa.B(" + check + ',' + maxLength + ',' + (buf != null ? "{...}" : "null") + ',' + offset + ')');
        }
    }


    static int xorInts(int i,int j)
    {
        try
        {
            return i^j;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "wa.A(" + i + ',' + j + ')');
        }
    }

    static StreamHandler dataStream=null;
    static int hashCount=0;
    static int auxCount=0;
    /**
     * Disk cache for GameFrame.downloadContent; while it is null, that method neither reads from
     * nor writes to disk.
     */
    static CacheFile cache=null;
    static int[] buffer=null;

    static String[] prompts = {"Enter number of items to remove and press enter"};

    /**
     * Names that differ only in case or punctuation hash alike. For example, "Bob 1" cleans to
     * "bob 1", whose values b=2, o=15, b=2, space=0 and 1=28 fold into 2, 89, 3295, 121915 and
     * then 4510883.
     */
    static final long hashName(boolean check, String name)
    {
        int flowFlag;
        flowFlag = client.flowControl;
        try
        {
            hashCount++;

            boolean checkIndex = flowFlag == 0;
            String cleanedName = "";

            for(int i = 0; ;)
            {
                if(checkIndex)
                {
                    if(i >= name.length())
                        break;
                    checkIndex = false;
                    continue;
                }

                char c = name.charAt(i);  

                // Lowercase letters and digits are kept, uppercase is lowered, anything else becomes a space
                filter:
                {
                    if(c < 'a' || c > 'z')
                    {
                        if(c >= 'A' && c <= 'Z')
                        {
                            // (c + 97) - 65 lowers an uppercase letter, so 'B' (66) becomes 'b'
                            // (98).
                            cleanedName = (new StringBuffer()).append(cleanedName).append((char)((c + 97) - 65)).toString();
                            if(flowFlag == 0)
                                break filter;
                        }
                        if(c >= '0' && c <= '9')
                        {
                            cleanedName = (new StringBuffer()).append(cleanedName).append(c).toString();
                            if(flowFlag == 0)
                                break filter;
                        }
                        cleanedName = (new StringBuffer()).append(cleanedName).append(' ').toString();
                        if(flowFlag == 0)
                            break filter;
                    }
                    cleanedName = (new StringBuffer()).append(cleanedName).append(c).toString();
                }
                ++i; checkIndex = true;
            }

            if(!check)
                hashName(false, null);
            // Trimming removes leading and trailing spaces, including those made from punctuation,
            // so " ab!" hashes the same as "ab".
            cleanedName = cleanedName.trim();


            // ~length < -13 means length > 12. Cutting to 12 characters keeps the hash below
            // Long.MAX_VALUE, since 37^12 is about 6.6e18.
            if(~cleanedName.length() < -13)
                cleanedName = cleanedName.substring(0, 12);
            // Base-37 encoding of the cleaned name
            long hash = 0L;
            checkIndex = flowFlag == 0;
            for(int j = 0; ;)
            {
                if(checkIndex)
                {
                    if(j >= cleanedName.length())
                        break;
                    checkIndex = false;
                    continue;
                }

                char c = cleanedName.charAt(j);
                 
                // Each character multiplies the hash by 37 first, so an inner space still shifts
                // the value even though it adds 0.
                hash *= 37L;



                // Letters take 1-26 and digits take 27-36, which leaves 0 for space.
                if(c >= 'a' && c <= 'z'){
                     hash += ((1 + c) - 97);
                }
                else if(c >= '0' && c <= '9'){
                     hash += (27 + c) - 48;
                }
                j++; checkIndex = true;
            }

            return hash;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "wa.C(" + check + ',' + (name != null ? "{...}" : "null") + ')');
        }

    }

    static int decodeCount=0;

}
