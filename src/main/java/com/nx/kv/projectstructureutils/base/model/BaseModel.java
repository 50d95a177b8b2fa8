package com.nx.kv.projectstructureutils.base.model;

import java.io.Serializable;

/**
 * Base of the reply beans: Gson fills Status from the reply's "Status" key.
 */
public class BaseModel implements Serializable {
    public String Status;
}
