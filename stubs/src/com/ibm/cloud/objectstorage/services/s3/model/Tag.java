// Stand-in for the object-storage SDK's Tag: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.services.s3.model;

public class Tag extends com.amazonaws.services.s3.model.Tag {

    public Tag(String key, String value) {
        super(key, value);
    }
}
