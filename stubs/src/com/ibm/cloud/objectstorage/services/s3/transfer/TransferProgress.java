// Stand-in for the object-storage SDK's TransferProgress: reads an Amazon S3 SDK 1.x transfer's progress.
package com.ibm.cloud.objectstorage.services.s3.transfer;

public class TransferProgress {

    private final com.amazonaws.services.s3.transfer.TransferProgress progress;

    TransferProgress(com.amazonaws.services.s3.transfer.TransferProgress progress) {
        this.progress = progress;
    }

    public long getTotalBytesToTransfer() {
        return progress.getTotalBytesToTransfer();
    }

    public double getPercentTransferred() {
        return progress.getPercentTransferred();
    }
}
