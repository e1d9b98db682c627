// Stand-in for the object-storage SDK's AbortMultipartUploadRequest: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.services.s3.model;

public class AbortMultipartUploadRequest extends com.amazonaws.services.s3.model.AbortMultipartUploadRequest {

    public AbortMultipartUploadRequest(String bucketName, String key, String uploadId) {
        super(bucketName, key, uploadId);
    }
}
