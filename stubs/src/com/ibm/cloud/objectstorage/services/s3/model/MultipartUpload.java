// Stand-in for the object-storage SDK's MultipartUpload: reads an Amazon S3 SDK 1.x incomplete upload.
package com.ibm.cloud.objectstorage.services.s3.model;

public class MultipartUpload {

    private final com.amazonaws.services.s3.model.MultipartUpload upload;

    MultipartUpload(com.amazonaws.services.s3.model.MultipartUpload upload) {
        this.upload = upload;
    }

    public String getKey() {
        return upload.getKey();
    }

    public String getUploadId() {
        return upload.getUploadId();
    }
}
