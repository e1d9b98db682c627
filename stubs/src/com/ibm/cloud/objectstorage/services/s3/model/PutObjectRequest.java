// Stand-in for the object-storage SDK's PutObjectRequest: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.services.s3.model;

import java.io.File;

public class PutObjectRequest extends com.amazonaws.services.s3.model.PutObjectRequest {

    public PutObjectRequest(String bucketName, String key, File file) {
        super(bucketName, key, file);
    }
}
