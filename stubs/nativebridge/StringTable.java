/* Stand-in: one name of the hidden-string runtime; see strings.StringTable. */
package nativebridge;

public final class StringTable {
    private StringTable() {
    }

    public static void register(Class<?> owner, int index) {
        strings.StringTable.init(owner, index);
    }
}
