// Stand-in for the object-storage SDK's client exception: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage;

public class AmazonClientException extends com.amazonaws.AmazonClientException {

    private static final long serialVersionUID = 1L;

    public AmazonClientException(String message) {
        super(message);
    }
}
