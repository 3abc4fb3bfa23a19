/*
 * Plain holder for four strings (client id, vendor id, client key and comment), each with a getter
 * and setter that neither checks nor copies its value. Fields that were never set read as null.
 */
package com.talratia.tas;

public class TAS_CLIENT_INFO {
    private String clientId;
    private String vendorId;
    private String clientKey;
    private String comment;

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }
}
