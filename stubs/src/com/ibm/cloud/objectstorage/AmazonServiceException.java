// Stand-in for the object-storage SDK's service exception.
package com.ibm.cloud.objectstorage;

public class AmazonServiceException extends AmazonClientException {

    private static final long serialVersionUID = 1L;

    public AmazonServiceException(String message) {
        super(message);
    }
}
