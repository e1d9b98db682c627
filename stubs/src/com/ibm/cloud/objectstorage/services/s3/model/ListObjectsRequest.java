// Stand-in for the object-storage SDK's ListObjectsRequest: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.services.s3.model;

public class ListObjectsRequest extends com.amazonaws.services.s3.model.ListObjectsRequest {

    @Override
    public ListObjectsRequest withBucketName(String bucketName) {
        super.withBucketName(bucketName);
        return this;
    }
}
