// Stand-in for the object-storage SDK's credentials type: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.auth;

public interface AWSCredentials extends com.amazonaws.auth.AWSCredentials {
}
