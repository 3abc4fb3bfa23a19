package com.talratia.otrf.values;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.talratia.otrf.errors.ResourceException;
import com.talratia.otrf.resources.ResourceContext;
import com.talratia.otrf.resources.ResourceEntry;
import com.talratia.otrf.serial.XmlSerializableValue;

/**
 * A complex value (style, array, plurals, attr ...): named items, written as an element of the entry's type
 * holding one item element a value. An item's name is the entry it keys when the context holds it, else its id.
 */
public final class BagValue extends ResourceValue implements XmlSerializableValue {
    private final ResourceContext context;
    private final int[] names;
    private final ResourceValue[] items;

    public BagValue(ResourceContext context, int[] names, ResourceValue[] items) {
        super(0, 0);
        this.context = context;
        this.names = names;
        this.items = items;
    }

    @Override
    public void serialize(XmlSerializer serializer, ResourceEntry entry) throws IOException, ResourceException {
        String tag = entry.getSpec().getName();
        serializer.startTag(null, tag);
        serializer.attribute(null, "name", entry.getName());
        for (int i = 0; i < items.length; i++) {
            ResourceEntry key = context.find(names[i]);
            String text = items[i].text();
            serializer.startTag(null, "item");
            serializer.attribute(null, "name", key != null ? key.getName() : "0x" + Integer.toHexString(names[i]));
            serializer.text(text != null ? text : "");
            serializer.endTag(null, "item");
        }
        serializer.endTag(null, tag);
    }
}
