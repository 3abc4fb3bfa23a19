/* Stand-in: one name of the hidden-string runtime; see strings.StringTable. */
package stringpool;

import strings.StringTable;

public final class StringPool {
    private StringPool() {
    }

    public static String lookup(int index) {
        return StringTable.get(index);
    }
}
