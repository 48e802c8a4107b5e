// Stand-in for the Adjust SDK (not served): an event, named by its token.
package com.adjust.sdk;

public final class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
