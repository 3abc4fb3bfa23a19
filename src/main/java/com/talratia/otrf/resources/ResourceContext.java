package com.talratia.otrf.resources;

import java.util.ArrayList;
import java.util.List;

/** The decoded packages that references are resolved against. */
public final class ResourceContext {
    private final List<ResourcePackage> packages = new ArrayList<ResourcePackage>();

    public ResourceContext() {
    }

    public final void addPackage(ResourcePackage pkg) {
        packages.add(pkg);
    }

    /** The entry of a resource id (0xPPTTEEEE) in any configuration, or null when no package holds it. */
    public final ResourceEntry find(int id) {
        for (ResourcePackage pkg : packages) {
            if (pkg.getId() != id >>> 24) {
                continue;
            }
            for (ResourceGroup group : pkg.listGroups()) {
                if (group.getTypeId() != ((id >> 16) & 0xFF)) {
                    continue;
                }
                for (ResourceEntry entry : group.entries()) {
                    if (entry.getIndex() == (id & 0xFFFF)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }
}
