// Stand-in for the Baidu trace SDK (not served by the registries): the trace of one entity.
package com.baidu.trace;

public class Trace {
    private final long serviceId;
    private String entityName;
    private final boolean isNeedObjectStorage;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.isNeedObjectStorage = isNeedObjectStorage;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
