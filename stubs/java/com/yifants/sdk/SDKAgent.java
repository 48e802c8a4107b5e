// Stand-in for the yifants agent (com.yifants.sdk, not served): its presence marks the agent as
// available; nothing in the app calls its members.
package com.yifants.sdk;

public final class SDKAgent {
    private SDKAgent() {
    }
}
