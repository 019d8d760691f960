package app.wifi;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Builds strings of base-36 characters drawn from SecureRandom, either one uppercase run or
 * mixed-case groups split by - or _.
 */
public class RandomStrings {

    public static final SecureRandom random = new SecureRandom();

    public static String generate(int size, int passType) {
        // Four 128-bit values of up to 25 base-36 characters each, most often 100 in all; a size
        // above the actual length throws StringIndexOutOfBoundsException.
        String full = new BigInteger(128, random).toString(36);
        full += new BigInteger(128, random).toString(36);
        full += new BigInteger(128, random).toString(36);
        full += new BigInteger(128, random).toString(36);
        if (passType == 0) {
            return full.substring(0, size).toUpperCase();
        } else if (passType == 1) {
            StringBuilder ret = new StringBuilder();
            int c = 0;
            // The first group has max characters, 4 to 11; at c == max the character at i gives
            // way to a separator and c restarts at 1, so later groups hold 1 to 8.
            int max = random.nextInt(8) + 4;
            for (int i = 0; i < full.length(); i++) {
                if (c == max) {
                    int tipo = random.nextInt(2);
                    ret.append("-_".charAt(tipo));
                    max = random.nextInt(8) + 2;
                    c = 0;
                } else if (i % 2 == 0) {
                    ret.append(String.valueOf(full.charAt(i)).toUpperCase());
                } else {
                    ret.append(full.charAt(i));
                }
                c++;
            }
            return ret.toString().substring(0, size);
        }
        // Any other passType gives the same result as type 0.
        return full.substring(0, size).toUpperCase();
    }

}
