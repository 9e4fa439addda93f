/*
 * Converts MAC addresses between "xx:xx:xx:xx:xx:xx" text and a long that holds each octet as
 * three decimal digits, so ab:ab:ab:ab:ab:ab becomes 171171171171171171. macAddrToLong pads each
 * octet's decimal value to three digits using indexOfLong and then parses the joined digits.
 * longToMacAddr reads the decimal string back in three-digit groups. It first rebuilds the leading
 * group, which loses digits when the first octet is below 100. main prints round trips of sample
 * addresses.
 */
package www.yiba.com.wifisdk.offline.utils;

public class MacAddrUtil {

	  /**
	   * Upper bounds for 1 to 19 decimal digits; Long.MAX_VALUE ends the table, so the search in
	   * indexOfLong stops for any long.
	   */
	  private static final long sizeTable[] = { 9L, 99L, 999L, 9999L, 99999L,
	      999999L, 9999999L, 99999999L, 999999999L, 9999999999L, 99999999999L,
	      999999999999L, 9999999999999L, 99999999999999L, 999999999999999L,
	      9999999999999999L, 99999999999999999L, 999999999999999999L,
	      Long.MAX_VALUE };

	  /**
	   * 返回该long型数字的最大位数
	   * @param lg
	   * @return
	   */
	  public static int indexOfLong(long lg) {
	    // Gives the smallest i with lg <= sizeTable[i], plus one, which is the decimal digit
	    // count: 7 gives 1, 16 gives 2, 171 gives 3.
	    int i = 0;
	    while (lg > sizeTable[i]) {
	      i++;
	    }
	    return i + 1;
	  }

	  /**
	   * 将一个代表macAddr的long型数字转换成字符串形式
	   * @param lg
	   * @return
	   */
	  public static String longToMacAddr(long lg) {
	    StringBuffer macAddr = new StringBuffer();
	    String macLongStr = String.valueOf(lg);
	    int size = macLongStr.length();
	    int start = 0;
	    // An 18-digit value has a first octet of 100 or more, so every group is a full three
	    // digits.
	    if (size == 18) {
	      start = 0;
	    } else if (size == 17) {
	      // With 17 digits the first octet had two digits: 16016016016016016 reads "16", which is
	      // hex "10", and the groups resume at index 2.
	      macAddr.append(Integer.toHexString(Integer.parseInt(macLongStr
	          .substring(0, 2))));
	      if (macAddr.length() == 1) {
	        macAddr.insert(0, "0");
	      }
	      start = 2;
	      macAddr.append(":");
	    } else if (size == 16) {
	      // With 16 digits the first octet had one digit: 7007007007007007 reads "7", which is
	      // padded to "07".
	      macAddr.append(Integer.toHexString(Integer.parseInt(macLongStr
	          .substring(0, 1))));
	      if (macAddr.length() == 1) {
	        macAddr.insert(0, "0");
	      }
	      start = 1;
	      macAddr.append(":");
	    } else if (size < 16 && lg > 0) {
	      // A first octet of 0 drops its whole group, so the zeros are put back.
	      while (macLongStr.length() < 18) {
	        macLongStr = "0" + macLongStr;
	      }
	      size = 18;
	    } else {
	      // Any other value gives the all-zero address, including the 0 that macAddrToLong
	      // returns for rejected text.
	      return "00:00:00:00:00:00";
	    }

	    // Each three-digit group is parsed as decimal and written as two hex digits, with 10
	    // giving "0a". Values above 255, which only come from longs not built by macAddrToLong,
	    // give three hex digits.
	    for (int i = start; i < size;) {
	      int nextSize = i + 3;
	      int value = 0;
	      if (nextSize >= size) {
	        value = Integer.parseInt(macLongStr.substring(i, size));
	      } else {
	        value = Integer.parseInt(macLongStr.substring(i, nextSize));
	      }
	      String hexStr = Integer.toHexString(value);
	      if (hexStr.length() == 1) {
	        macAddr.append("0");
	      }
	      macAddr.append(hexStr);
	      if (nextSize >= size) {
	        break;
	      }
	      macAddr.append(":");
	      i += 3;
	    }
	    if (macAddr.charAt(macAddr.length() - 1) == ':') {
	      macAddr.deleteCharAt(macAddr.length() - 1);
	    }
	    return macAddr.toString();
	  }

	  /**
	   * 将字符串形式的macAddr转换成Long型数字
	   * @param macAddr
	   * @return
	   */
	  public static long macAddrToLong(String macAddr) {
	    // Only the 17-character colon form is accepted; other text gives 0, which longToMacAddr
	    // turns back into the all-zero address.
	    if (macAddr.length() != 17)
	      return 0;
	    // Checks the separators at indexes 2, 5, 8, 11 and 14.
	    for (int i = 2, len = macAddr.length(); i < len; i += 3) {
	      if (!":".equals(macAddr.substring(i, i + 1))) {
	        return 0;
	      }
	    }
	    StringBuffer resultStr = new StringBuffer();
	    for (String str : macAddr.split(":")) {
	      long lg = Integer.parseInt(str, 16);
	      // Pads each octet to three digits, so 7 becomes "007" and 16 becomes "016", keeping the
	      // group boundaries fixed.
	      if (indexOfLong(lg) == 1) {
	        resultStr.append("00");
	      } else if (indexOfLong(lg) == 2) {
	        resultStr.append("0");
	      }
	      resultStr.append(lg);
	    }
	    try {
	      // Leading zeros of the first group vanish here: 07:07:07:07:07:07 yields
	      // 7007007007007007. Six groups of at most 255 always fit in a long.
	      return Long.parseLong(resultStr.toString());
	    } catch (Exception e) {
	      return 0;
	    }
	  }

	  /**
	   * Prints each sample address as a long, and then a long in the same form converted back to
	   * text.
	   */
	  public static void main(String[] args) {
	    long l = macAddrToLong("ab:ab:ab:ab:ab:ab");
	    System.out.println("macAddr to Long is " + l);
	    System.out.println("long to macAddr is " + longToMacAddr(171171171171171171L));

	    l = macAddrToLong("10:10:10:10:10:10");
	    System.out.println("macAddr to Long is " + l);
	    System.out.println("long to macAddr is " + longToMacAddr(16016016016016016L));

	    l = macAddrToLong("07:07:07:07:07:07");
	    System.out.println("macAddr to Long is " + l);
	    System.out.println("long to macAddr is " + longToMacAddr(7007007007007007L));

	    l = macAddrToLong("0a:0a:0a:0a:0a:0a");
	    System.out.println("macAddr to Long is " + l);
	    System.out.println("long to macAddr is " + longToMacAddr(10010010010010010L));
	  }
}
