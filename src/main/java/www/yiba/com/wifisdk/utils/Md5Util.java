/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte, so
 * the 16-byte digest gives 32 characters.
 */
package www.yiba.com.wifisdk.utils;

import java.security.MessageDigest;

public class Md5Util {




    public static String byteArrayToHex(byte[] byteArray) {
        // 首先初始化一个字符数组，用来存放每个16进制字符
        char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9', 'a','b','c','d','e','f' };
        // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
        char[] resultCharArray =new char[byteArray.length * 2];
        // 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
        int index = 0;
        for (byte b : byteArray) {
            // b>>>4 works on the byte promoted to a sign-extended int, and & 0xf keeps only the
            // high nibble; a byte of -85 (0xab) yields 'a' then 'b'.
            resultCharArray[index++] = hexDigits[b>>>4 & 0xf];
            resultCharArray[index++] = hexDigits[b& 0xf];
        }
        // 字符数组组合成字符串返回
        return new String(resultCharArray);
    }
    public static String encrypt(String source){
        String seretStr ="";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(source.getBytes());
            byte[] array = md.digest();
            seretStr = byteArrayToHex(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  seretStr;
    }
}
