final class StringUtil
{

    static int[] table;


    /**
     * Reads maxLength bytes of buf from offset and returns them as chars. Zero bytes are dropped,
     * so the result can be shorter than maxLength; e.g. bytes 72, 0, 105 give "Hi".
     */
    static final String decodeString(int stringLength, int maxLength, byte buf[], int offset)
    {
        int flowFlag;
        flowFlag = client.flowControl;
        try
        {
            decodeCount++;
            char[] str = new char[maxLength];
            int o2 = 0;
            boolean flag;

            if(stringLength <= 98)
            {
              buffer = null;
            }
            flag=false;
            if(flowFlag == 0)
                flag = true;

            for(int i = 0; ;)
            {
                if(flag)
                {
                    if(maxLength <= i)
                        return new String(str, 0, o2);
                    flag = false;
                    continue;
                }

                int i2 = buf[i + offset] & 0xff;

                // Zero bytes are skipped, 128-159 are mapped through the character table
                if(~i2 != -1)
                {
                    // These tests mean 128 <= i2 < 160. A zero entry in cp1252Chars becomes '?',
                    // and bytes 160-255 keep their own value as the char code.
                    if(~i2 <= -129 && ~i2 > -161)
                    {
                        char c1 = PacketStream.cp1252Chars[i2 - 128];
                        if(~c1 == -1)
                            c1 = '?';
                        i2 = c1;
                    }
                    str[o2++] = (char)i2;
                }
                i++; flag=true;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "wa.B(" + stringLength + ',' + maxLength + ',' + (buf != null ? "{...}" : "null") + ',' + offset + ')');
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

    static StreamHandler loader=null;
    static int hashCount=0;
    static int auxCount=0;
    static CacheFile cache=null;
    static int[] buffer=null;

    static String[] prompts = {"Enter number of items to remove and press enter"};

    /**
     * Packs a name into a base-37 long. The name is trimmed after cleaning, so names that differ
     * only in case or in non-alphanumeric characters hash alike; "Bob_" and "bob" both become
     * "bob".
     */
    static final long hashName(boolean obfuscate, String name)
    {
        int flowFlag;
        flowFlag = client.flowControl;
        try
        {
            hashCount++;

            boolean flag1 = flowFlag == 0;
            String cleanedName = "";

            for(int i = 0; ;)
            {
                if(flag1)
                {
                    if(i >= name.length())
                        break;
                    flag1 = false;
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
                ++i; flag1 = true;
            }

            if(!obfuscate)
                hashName(false, null);
            cleanedName = cleanedName.trim();


            // ~length < -13 means length > 12. Twelve characters always fit, because the largest
            // hash, 37^12 - 1, is below Long.MAX_VALUE (37^12 = 6582952005840035281).
            if(~cleanedName.length() < -13)
                cleanedName = cleanedName.substring(0, 12);
            // Base-37 encoding of the cleaned name
            long hash = 0L;
            flag1 = flowFlag == 0;
            for(int j = 0; ;)
            {
                if(flag1)
                {
                    if(j >= cleanedName.length())
                        break;
                    flag1 = false;
                    continue;
                }

                char c1 = cleanedName.charAt(j);
                 
                // Letters a-z add 1-26 and digits 0-9 add 27-36. A space adds 0 but still shifts,
                // so "ab" is 1*37 + 2 = 39 while "a b" is 1*1369 + 0 + 2 = 1371.
                hash *= 37L;



                if(c1 >= 'a' && c1 <= 'z'){
                     hash += (long)(((1 + c1) - 97));
                }
                else if(c1 >= '0' && c1 <= '9'){
                     hash += (long)((27 + c1) - 48);
                }
                j++; flag1 = true;
            }

            return hash;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "wa.C(" + obfuscate + ',' + (name != null ? "{...}" : "null") + ')');
        }

    }

    static int decodeCount=0;

}
