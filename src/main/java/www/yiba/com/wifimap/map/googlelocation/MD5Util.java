/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters, or null
 * if any exception occurs, such as for a null input.
 */
package www.yiba.com.wifimap.map.googlelocation;

import java.security.MessageDigest;

public class MD5Util {
    public final static String MD5(String s) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // under different defaults.
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The high nibble comes first, so byte 0x3C gives "3C". For a negative byte, >>>
                // sign-extends, but the & 0xf keeps only four bits, so -1 gives "FF".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
