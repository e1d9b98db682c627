// Stand-in for the object-storage SDK's ObjectTagging: the Amazon S3 SDK 1.x's own.
package com.ibm.cloud.objectstorage.services.s3.model;

import java.util.List;

public class ObjectTagging extends com.amazonaws.services.s3.model.ObjectTagging {

    public ObjectTagging(List<Tag> tagSet) {
        // Copies the list as unmodifiable and throws on null, where the SDK keeps the list as
        // given.
        super(List.copyOf(tagSet));
    }
}
