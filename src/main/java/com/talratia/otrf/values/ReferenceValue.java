package com.talratia.otrf.values;

import android.util.TypedValue;

import com.talratia.otrf.errors.ResourceException;
import com.talratia.otrf.resources.ResourceContext;
import com.talratia.otrf.resources.ResourceEntry;

/** A reference to another resource (@type/name) or to a theme attribute (?type/name). */
public final class ReferenceValue extends ResourceValue {
    private final ResourceContext context;

    public ReferenceValue(ResourceContext context, int type, int data) {
        super(type, data);
        this.context = context;
    }

    /** Resolved against the packages of the context; one that none of them holds can't be named. */
    public final String getDisplayText() throws ResourceException {
        if (data == 0) {
            return "@null";
        }
        ResourceEntry target = context.find(data);
        if (target == null) {
            throw new ResourceException("Unknown resource 0x" + Integer.toHexString(data));
        }
        return (type == TypedValue.TYPE_ATTRIBUTE ? "?" : "@") + target.getSpec().getName() + "/" + target.getName();
    }

    @Override
    String text() throws ResourceException {
        return getDisplayText();
    }
}
