package com.talratia.otrf.device;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.talratia.otrf.resources.ResourceContext;
import com.talratia.otrf.resources.ResourceEntry;
import com.talratia.otrf.resources.ResourceGroup;
import com.talratia.otrf.resources.ResourcePackage;
import com.talratia.otrf.values.StringValue;

/**
 * Reads a resource document in text form (a values file: elements named by their type under the root, each
 * with a name attribute and its text) in the given encoding into a package of the context.
 */
final class ResourceReader {
    private ResourceReader() {}

    /** Returns the document's first entry, or null when it holds none. */
    static ResourceEntry read(InputStream in, ResourceContext context, String encoding) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, encoding);
        ResourcePackage pkg = new ResourcePackage(0, "");
        context.addPackage(pkg);
        ResourceEntry first = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || parser.getDepth() != 2) {
                continue;
            }
            ResourceGroup group = null;
            for (ResourceGroup existing : pkg.listGroups()) {
                if (existing.getName().equals(parser.getName())) {
                    group = existing;
                }
            }
            if (group == null) {
                group = new ResourceGroup(pkg, pkg.listGroups().size() + 1, parser.getName());
            }
            String name = parser.getAttributeValue(null, "name");
            ResourceEntry entry = new ResourceEntry(group, group.entries().size(), name, new StringValue(parser.nextText()));
            if (first == null) {
                first = entry;
            }
        }
        return first;
    }
}
