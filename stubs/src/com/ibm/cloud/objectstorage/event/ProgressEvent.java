// Stand-in for the object-storage SDK's progress event: the type of an Amazon S3 SDK 1.x event.
package com.ibm.cloud.objectstorage.event;

public class ProgressEvent {

    private final ProgressEventType eventType;

    public ProgressEvent(com.amazonaws.event.ProgressEvent event) {
        this.eventType = ProgressEventType.valueOf(event.getEventType().name());
    }

    public ProgressEventType getEventType() {
        return eventType;
    }
}
