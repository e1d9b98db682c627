package com.ibm.cloud.objectstorage.services.s3.transfer.internal;

import com.ibm.cloud.objectstorage.event.ProgressEvent;
import com.ibm.cloud.objectstorage.event.SyncProgressListener;

/**
 * A sync implementation of {@link
 * S3ProgressListener}.
 *
 * See {@link S3ProgressListener}
 */
public abstract class S3SyncProgressListener
    extends SyncProgressListener
    implements S3ProgressListener {

    /**
     * Empty so subclasses only override the callbacks they need; events are delivered
     * synchronously on the reporting thread.
     */
    @Override
    public void progressChanged(ProgressEvent progressEvent) {}
}
