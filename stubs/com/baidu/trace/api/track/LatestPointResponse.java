// Stand-in for the Baidu trace SDK (not served by the registries): the answer to a latest point query.
package com.baidu.trace.api.track;

public class LatestPointResponse {
}
