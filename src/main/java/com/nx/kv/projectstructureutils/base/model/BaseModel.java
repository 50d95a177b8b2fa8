package com.nx.kv.projectstructureutils.base.model;

import java.io.Serializable;

/**
 * Base of the reply beans: Gson fills Status from the reply's "Status" key. Kotlin reads it as
 * Status (the field) or status (the getter).
 */
public class BaseModel implements Serializable {
    public String Status;

    public String getStatus() {
        return Status;
    }
}
