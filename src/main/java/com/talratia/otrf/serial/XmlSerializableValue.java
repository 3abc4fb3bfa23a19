package com.talratia.otrf.serial;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.talratia.otrf.errors.ResourceException;
import com.talratia.otrf.resources.ResourceEntry;

/** A value that is written as an XML element of its own (a style, an array, plurals ...). */
public interface XmlSerializableValue {
    void serialize(XmlSerializer serializer, ResourceEntry entry) throws IOException, ResourceException;
}
