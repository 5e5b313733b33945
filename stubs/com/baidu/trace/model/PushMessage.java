// Stand-in for the Baidu trace SDK (not served by the registries): a message pushed by the server.
package com.baidu.trace.model;

public class PushMessage {
}
