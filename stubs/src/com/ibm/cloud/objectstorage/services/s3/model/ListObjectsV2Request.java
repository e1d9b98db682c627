// Stand-in for the object-storage SDK's ListObjectsV2Request: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.services.s3.model;

public class ListObjectsV2Request extends com.amazonaws.services.s3.model.ListObjectsV2Request {

    @Override
    public ListObjectsV2Request withBucketName(String bucketName) {
        super.withBucketName(bucketName);
        return this;
    }

    @Override
    public ListObjectsV2Request withPrefix(String prefix) {
        super.withPrefix(prefix);
        return this;
    }

    @Override
    public ListObjectsV2Request withMaxKeys(Integer maxKeys) {
        super.withMaxKeys(maxKeys);
        return this;
    }

    @Override
    public ListObjectsV2Request withContinuationToken(String continuationToken) {
        super.withContinuationToken(continuationToken);
        return this;
    }
}
