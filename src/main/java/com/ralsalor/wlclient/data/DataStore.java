package com.ralsalor.wlclient.data;

/** The client's data store; ClientManager hands out the default one. */
public class DataStore {
}
