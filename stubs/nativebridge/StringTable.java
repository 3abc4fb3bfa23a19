/*
 * Stand-in: one name of the hidden-string runtime; see strings.StringTable. Its one caller,
 * com.talratia.otrf.codec.StringDecoder, holds a single static field: the second stage's key, which stays
 * unset (shared/PLAN.md, "Hidden strings"), so this hook gives no placeholder.
 */
package nativebridge;

public final class StringTable {
    private StringTable() {
    }

    public static void register(Class<?> owner, int index) {
    }
}
