// Stand-in for the object-storage SDK's ListMultipartUploadsRequest: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.services.s3.model;

public class ListMultipartUploadsRequest extends com.amazonaws.services.s3.model.ListMultipartUploadsRequest {

    public ListMultipartUploadsRequest(String bucketName) {
        super(bucketName);
    }
}
