package com.talratia.otrf.resources;

import com.talratia.otrf.values.ResourceValue;

/** One named resource of a group, with its value. */
public final class ResourceEntry {
    private final ResourceGroup spec;
    private final int index;
    private final String name;
    private final ResourceValue value;

    public ResourceEntry(ResourceGroup spec, int index, String name, ResourceValue value) {
        this.spec = spec;
        this.index = index;
        this.name = name;
        this.value = value;
        spec.entries().add(this);
    }

    public final ResourceGroup getSpec() {
        return spec;
    }

    public final int getIndex() {
        return index;
    }

    public final String getName() {
        return name;
    }

    public final ResourceValue getValue() {
        return value;
    }
}
