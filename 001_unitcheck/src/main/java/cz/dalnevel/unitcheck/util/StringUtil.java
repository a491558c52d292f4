package cz.dalnevel.unitcheck.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Returns a string of count copies of c.
     */
    public static String newString(char c, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns the simple name of a qualified class name, e.g. "C" for "a.b.C".
     */
    public static String getClassName(String qualifiedName) {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }
}
