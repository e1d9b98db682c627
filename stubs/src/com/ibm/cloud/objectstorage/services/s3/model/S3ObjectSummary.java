// Stand-in for the object-storage SDK's S3ObjectSummary: reads an Amazon S3 SDK 1.x object summary.
package com.ibm.cloud.objectstorage.services.s3.model;

import java.util.List;

public class S3ObjectSummary {

    private final com.amazonaws.services.s3.model.S3ObjectSummary summary;

    S3ObjectSummary(com.amazonaws.services.s3.model.S3ObjectSummary summary) {
        this.summary = summary;
    }

    static List<S3ObjectSummary> of(List<com.amazonaws.services.s3.model.S3ObjectSummary> summaries) {
        return summaries.stream().map(S3ObjectSummary::new).toList();
    }

    public String getKey() {
        return summary.getKey();
    }

    public long getSize() {
        return summary.getSize();
    }
}
