import java.awt.image.ColorModel;
import java.math.BigInteger;

final class CryptoConstants {

    static BigInteger rsaModulus;
    static int        spriteBase;

    static ColorModel palette;

    static int[] headerOffsets = new int[256];

    static int[] codes;

    static String[] names;

    static {
        // headerOffsets[c] is 9 times the position of c in the string. For example, 'B' gives 9.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
        for (int i = 0; ~i > -257; i++) {
            int index;
            // Characters missing from the string use index 74, so their header offset is 666.
            if (~(index = chars.indexOf(i)) == 0) index = 74;
            headerOffsets[i] = index * 9;
        }
        spriteBase = 0;
        rsaModulus = new BigInteger("7162900525229798032761816791230527296329313291232324290237849263501208207972894053929065636522363163621000728841182238772712427862772219676577293600221789");
    }
}
