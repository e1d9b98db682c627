/*
 * Progress filter that drops transfer-completed events by returning null and passes every other
 * event through unchanged.
 */
package com.ibm.cloud.objectstorage.services.s3.transfer;

import com.ibm.cloud.objectstorage.event.ProgressEvent;
import com.ibm.cloud.objectstorage.event.ProgressEventFilter;
import com.ibm.cloud.objectstorage.event.ProgressEventType;

/**
 * A filter that consumes {@link ProgressEventType#TRANSFER_COMPLETED_EVENT}.
 */
final class TransferCompletionFilter implements ProgressEventFilter {
    @Override
    public ProgressEvent filter(final ProgressEvent progressEvent) {
        if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
            // A null result discards this event; other event types are returned as received.
            return null;
        }

        return progressEvent;
    }
}
