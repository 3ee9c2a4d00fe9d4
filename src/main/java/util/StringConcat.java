/*
 * Builds the text of a number behind a prefix, as in "Audio 2" or "Erreur du lecteur 3001".
 */
package util;

public final class StringConcat {
    public static String withInt(int value, String prefix) {
        return prefix + value;
    }
}
