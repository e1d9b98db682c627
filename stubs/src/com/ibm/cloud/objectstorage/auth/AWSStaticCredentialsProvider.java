// Stand-in for the object-storage SDK's credentials provider: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.auth;

public class AWSStaticCredentialsProvider extends com.amazonaws.auth.AWSStaticCredentialsProvider {

    public AWSStaticCredentialsProvider(AWSCredentials credentials) {
        super(credentials);
    }
}
