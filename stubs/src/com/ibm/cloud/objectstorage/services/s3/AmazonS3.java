// Stand-in for the object-storage SDK's client: hands each call on to an Amazon S3 SDK 1.x client.
package com.ibm.cloud.objectstorage.services.s3;

import com.ibm.cloud.objectstorage.services.s3.model.AbortMultipartUploadRequest;
import com.ibm.cloud.objectstorage.services.s3.model.ListMultipartUploadsRequest;
import com.ibm.cloud.objectstorage.services.s3.model.ListObjectsRequest;
import com.ibm.cloud.objectstorage.services.s3.model.ListObjectsV2Request;
import com.ibm.cloud.objectstorage.services.s3.model.ListObjectsV2Result;
import com.ibm.cloud.objectstorage.services.s3.model.MultipartUploadListing;
import com.ibm.cloud.objectstorage.services.s3.model.ObjectListing;

/**
 * A class wrapping six client calls here, unlike the SDK's AmazonS3, an interface with many more.
 */
public class AmazonS3 {

    private final com.amazonaws.services.s3.AmazonS3 client;

    AmazonS3(com.amazonaws.services.s3.AmazonS3 client) {
        this.client = client;
    }

    /** The Amazon S3 SDK 1.x client, for the stand-in's transfer manager. */
    public com.amazonaws.services.s3.AmazonS3 getAmazonS3() {
        return client;
    }

    public ListObjectsV2Result listObjectsV2(ListObjectsV2Request request) {
        return new ListObjectsV2Result(client.listObjectsV2(request));
    }

    public ObjectListing listObjects(ListObjectsRequest request) {
        return new ObjectListing(client.listObjects(request));
    }

    public void deleteObject(String bucketName, String key) {
        client.deleteObject(bucketName, key);
    }

    public MultipartUploadListing listMultipartUploads(ListMultipartUploadsRequest request) {
        return new MultipartUploadListing(client.listMultipartUploads(request));
    }

    public void abortMultipartUpload(AbortMultipartUploadRequest request) {
        client.abortMultipartUpload(request);
    }

    public void shutdown() {
        client.shutdown();
    }
}
