/* Stand-in: one name of the hidden-string runtime; see strings.StringTable. */
package decoder;

import strings.StringTable;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String get(int index) {
        return StringTable.get(index);
    }

    public static void init(Class<?> owner, int index) {
        StringTable.init(owner, index);
    }
}
