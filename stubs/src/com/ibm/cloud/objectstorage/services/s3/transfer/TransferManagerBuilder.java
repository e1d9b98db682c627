// Stand-in for the object-storage SDK's TransferManagerBuilder: builds an Amazon S3 SDK 1.x TransferManager.
package com.ibm.cloud.objectstorage.services.s3.transfer;

import com.ibm.cloud.objectstorage.services.s3.AmazonS3;

public class TransferManagerBuilder {

    private final com.amazonaws.services.s3.transfer.TransferManagerBuilder builder =
        com.amazonaws.services.s3.transfer.TransferManagerBuilder.standard();

    public static TransferManagerBuilder standard() {
        return new TransferManagerBuilder();
    }

    public TransferManagerBuilder withS3Client(AmazonS3 s3Client) {
        builder.withS3Client(s3Client.getAmazonS3());
        return this;
    }

    public TransferManagerBuilder withMinimumUploadPartSize(Long minimumUploadPartSize) {
        builder.withMinimumUploadPartSize(minimumUploadPartSize);
        return this;
    }

    public TransferManagerBuilder withMultipartUploadThreshold(Long multipartUploadThreshold) {
        builder.withMultipartUploadThreshold(multipartUploadThreshold);
        return this;
    }

    /**
     * Unlike the SDK's build, this manager wraps two SDK managers whose workers wait until a
     * transfer gets a listener or is waited for.
     */
    public TransferManager build() {
        return new TransferManager(builder);
    }
}
