// Plain stand-in for the object-storage SDK's API key sign-in: the token service is not rebuilt, no
// token is fetched, and requests made with these credentials go unsigned, as the Amazon S3 SDK 1.x
// sends them for anonymous credentials, to the stand-in server, which runs without authorization.
package com.ibm.cloud.objectstorage.oauth;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.ibm.cloud.objectstorage.auth.AWSCredentials;

public class BasicIBMOAuthCredentials extends AnonymousAWSCredentials implements AWSCredentials {

    public BasicIBMOAuthCredentials(String apiKey, String serviceInstanceId) {
    }
}
