/*
 * Stand-in for the hidden-string runtime that the code calls and the tree does not hold (strings.StringTable,
 * yxoteagt.B, guard.StringTable, nativebridge.StringTable, decoder.StringDecoder, stringpool.StringPool all
 * come here). Its data is not in the tree: each index gives one stable opaque token, the same under every
 * name, holding no plain text and decoding nothing. The class hooks give each non-final static String, int or
 * long field of the class that is still at its default a distinct placeholder, and do nothing else.
 */
package strings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

public final class StringTable {
    private static final AtomicInteger placeholders = new AtomicInteger();

    private StringTable() {
    }

    public static String get(int index) {
        return "s" + Integer.toString(index, 36);
    }

    public static void get(Class<?> owner, int index) {
        init(owner, index);
    }

    public static void initClass(Class<?> owner, int index) {
        init(owner, index);
    }

    public static void init(Class<?> owner, int index) {
        for (Field field : owner.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            try {
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == String.class && field.get(null) == null) {
                    field.set(null, "p" + Integer.toString(placeholders.incrementAndGet(), 36));
                } else if (type == int.class && field.getInt(null) == 0) {
                    field.setInt(null, placeholders.incrementAndGet());
                } else if (type == long.class && field.getLong(null) == 0L) {
                    field.setLong(null, placeholders.incrementAndGet());
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // a field that can't be reached keeps its default
            }
        }
    }
}
