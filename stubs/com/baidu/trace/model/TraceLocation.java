// Stand-in for the Baidu trace SDK (not served by the registries): a location of the entity.
package com.baidu.trace.model;

public class TraceLocation {
}
