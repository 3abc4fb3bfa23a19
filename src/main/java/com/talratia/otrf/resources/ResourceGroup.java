package com.talratia.otrf.resources;

import java.util.ArrayList;
import java.util.List;

/** The entries of one resource type (string, color, style ...) in one configuration of a package. */
public final class ResourceGroup {
    private final ResourcePackage owner;
    private final int typeId;
    private final String name;
    private final List<ResourceEntry> entries = new ArrayList<ResourceEntry>();

    public ResourceGroup(ResourcePackage owner, int typeId, String name) {
        this.owner = owner;
        this.typeId = typeId;
        this.name = name;
        owner.listGroups().add(this);
    }

    public final ResourcePackage getOwner() {
        return owner;
    }

    public final int getTypeId() {
        return typeId;
    }

    public final String getName() {
        return name;
    }

    public final List<ResourceEntry> entries() {
        return entries;
    }
}
