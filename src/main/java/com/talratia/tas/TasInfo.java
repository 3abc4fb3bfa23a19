/*
 * The three String fields start as null, which is not a constant expression, so reading any of
 * them first runs class initialisation, including the StringTable.init block.
 */
package com.talratia.tas;

import strings.StringTable;

public class TasInfo {
    public static final String TAS_VERSION_NUMBER = null;
    public static final String OPENSSL_VERSION_NUMBER = null;
    public static final String CARES_VERSION_NUMBER = null;
    static {
        StringTable.init(TasInfo.class, 121);
    }
}
