// Stand-in for the object-storage SDK's Transfer: hands on to an Amazon S3 SDK 1.x transfer.
package com.ibm.cloud.objectstorage.services.s3.transfer;

import com.amazonaws.event.SyncProgressListener;
import com.ibm.cloud.objectstorage.event.ProgressEvent;
import com.ibm.cloud.objectstorage.event.ProgressListener;

import java.util.concurrent.CountDownLatch;

public class Transfer {

    public enum TransferState {
        Waiting, InProgress, Completed, Canceled, Failed
    }

    private final com.amazonaws.services.s3.transfer.Transfer transfer;

    /** Opens the transfer manager's workers: see TransferManager. */
    private final CountDownLatch started;

    Transfer(com.amazonaws.services.s3.transfer.Transfer transfer, CountDownLatch started) {
        this.transfer = transfer;
        this.started = started;
    }

    public void waitForCompletion() throws InterruptedException {
        started.countDown();
        transfer.waitForCompletion();
    }

    public TransferState getState() {
        return TransferState.valueOf(transfer.getState().name());
    }

    public TransferProgress getProgress() {
        return new TransferProgress(transfer.getProgress());
    }

    public void addProgressListener(ProgressListener listener) {
        // Handed on synchronously, as each event comes, so that the state read in the listener is the
        // state at that event, and one at a time.
        transfer.addProgressListener(new SyncProgressListener() {
            @Override
            public synchronized void progressChanged(com.amazonaws.event.ProgressEvent event) {
                listener.progressChanged(new ProgressEvent(event));
            }
        });
        started.countDown();
    }
}
