/* Stand-in: one name of the hidden-string runtime; see strings.StringTable. */
package yxoteagt;

import strings.StringTable;

public final class B {
    private B() {
    }

    public static String a(int index) {
        return StringTable.get(index);
    }

    public static void a(Class<?> owner, int index) {
        StringTable.init(owner, index);
    }
}
