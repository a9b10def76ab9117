/*
 * Maps a string's first non-blank character to a one-character label. Printable ASCII from 33 to
 * 96 is kept, a to z becomes uppercase, and anything else goes through its two-byte GBK code
 * against a table of ascending ranges, giving * when no range applies. BookletStore uses this
 * label both as the grouping column and as its byte-shift key.
 */
package cn.elrario.bambooslip.fingerprint;

//取汉字的首字母（大写）
public class PinyinInitials {
    /**
     *汉字转换为汉语拼音首字母，小写英文字母转为大写，其他字符不变
     *
     * @param chines
     *            汉字
     * @return 首字母
     */
    public static String initialOf(String chines) {

        String pinyinName = "";

        // An empty or all-blank string has no element 0 and throws ArrayIndexOutOfBoundsException.
        char[] nameChar = chines.trim().toCharArray();
        if (nameChar[0] >= 33 && nameChar[0] < 97) {//其他
            pinyinName += nameChar[0];
        }
        else if (nameChar[0] >= 97 && nameChar[0] <= 122) {//a-z  大写
            // Subtracting 32 turns lowercase into uppercase, e.g. a (97) becomes A (65).
            pinyinName += (char)(nameChar[0]-32);
        } else {//汉字
            // Characters from 123 up, such as { and ~, also come here and, being single-byte in
            // GBK, give *.
            pinyinName+= gbkInitial(String.valueOf(nameChar[0]));
        }
        return pinyinName;
    }

    private static String gbkInitial(String s) {
        byte[] bytes = new byte[2];

        try {
            bytes = String.valueOf(s).getBytes("GBK");
        } catch (Exception e) {
        }
        //单字节字符不是汉字
        if (bytes.length < 2) return "*";
        // Adding 256 turns a negative byte into its unsigned value, e.g. -80 becomes 176; the
        // first byte forms the high half of one 16-bit code.
        int i = (short) (bytes[0] - '\0' + 256) * 256 + ((short) (bytes[1] - '\0' + 256));
        // The thresholds rise, so the first one the code falls below picks the letter.
        if (i < 0xB0A1) return "*";
        if (i < 0xB0C5) return "A";
        if (i < 0xB2C1) return "B";
        if (i < 0xB4EE) return "C";
        if (i < 0xB6EA) return "D";
        if (i < 0xB7A2) return "E";
        if (i < 0xB8C1) return "F";
        if (i < 0xB9FE) return "G";
        if (i < 0xBBF7) return "H";
        if (i < 0xBFA6) return "J";
        if (i < 0xC0AC) return "K";
        if (i < 0xC2E8) return "L";
        if (i < 0xC4C3) return "M";
        if (i < 0xC5B6) return "N";
        if (i < 0xC5BE) return "O";
        if (i < 0xC6DA) return "P";
        if (i < 0xC8BB) return "Q";
        if (i < 0xC8F6) return "R";
        if (i < 0xCBFA) return "S";
        if (i < 0xCDDA) return "T";
        if (i < 0xCEF4) return "W";
        if (i < 0xD1B9) return "X";
        if (i < 0xD4D1) return "Y";
        if (i < 0xD7FA) return "Z";
        return "*";
    }

}
