/* Stand-in: one name of the hidden-string runtime; see strings.StringTable. */
package guard;

public final class StringTable {
    private StringTable() {
    }

    public static String get(int index) {
        return strings.StringTable.get(index);
    }

    public static void register(Class<?> owner, int index) {
        strings.StringTable.init(owner, index);
    }
}
