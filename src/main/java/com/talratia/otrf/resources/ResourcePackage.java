package com.talratia.otrf.resources;

import java.util.ArrayList;
import java.util.List;

/** A package of a resource table: its id, its name and its groups. */
public final class ResourcePackage {
    private final int id;
    private final String name;
    private final List<ResourceGroup> groups = new ArrayList<ResourceGroup>();

    public ResourcePackage(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    /** The groups in table order, one for each type and configuration. */
    public final List<ResourceGroup> listGroups() {
        return groups;
    }
}
