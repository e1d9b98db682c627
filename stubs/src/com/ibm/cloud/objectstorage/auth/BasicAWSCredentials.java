// Stand-in for the object-storage SDK's access and secret key: handed to the Amazon S3 SDK 1.x's signer as they are.
package com.ibm.cloud.objectstorage.auth;

public class BasicAWSCredentials extends com.amazonaws.auth.BasicAWSCredentials implements AWSCredentials {

    public BasicAWSCredentials(String accessKey, String secretKey) {
        super(accessKey, secretKey);
    }
}
