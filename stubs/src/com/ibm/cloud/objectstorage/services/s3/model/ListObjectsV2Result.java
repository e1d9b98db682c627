// Stand-in for the object-storage SDK's ListObjectsV2Result: reads an Amazon S3 SDK 1.x listing page.
package com.ibm.cloud.objectstorage.services.s3.model;

import java.util.List;

public class ListObjectsV2Result {

    private final com.amazonaws.services.s3.model.ListObjectsV2Result result;

    public ListObjectsV2Result(com.amazonaws.services.s3.model.ListObjectsV2Result result) {
        this.result = result;
    }

    public List<S3ObjectSummary> getObjectSummaries() {
        return S3ObjectSummary.of(result.getObjectSummaries());
    }

    public boolean isTruncated() {
        return result.isTruncated();
    }

    public String getNextContinuationToken() {
        return result.getNextContinuationToken();
    }
}
