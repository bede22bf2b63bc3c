import java.awt.image.ColorModel;
import java.math.BigInteger;

final class CryptoConstants {

    static BigInteger rsaModulus;
    static int        initCount;

    static ColorModel palette;

    static int[] glyphWidths = new int[256];

    static int[] codes;

    static String[] names;

    static {
        // glyphWidths[c] is 9 times the position of c in the string. For example, 'B' gives 9.
        String buffer = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
        for (int i = 0; ~i > -257; i++) {
            int index;
            // Characters missing from the string use index 74, so their width is 666.
            if (~(index = buffer.indexOf(i)) == 0) index = 74;
            glyphWidths[i] = index * 9;
        }
        initCount = 0;
        rsaModulus = new BigInteger("7162900525229798032761816791230527296329313291232324290237849263501208207972894053929065636522363163621000728841182238772712427862772219676577293600221789");
    }
}
