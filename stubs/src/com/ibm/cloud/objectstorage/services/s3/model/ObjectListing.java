// Stand-in for the object-storage SDK's ObjectListing: reads an Amazon S3 SDK 1.x listing.
package com.ibm.cloud.objectstorage.services.s3.model;

import java.util.List;

public class ObjectListing {

    private final com.amazonaws.services.s3.model.ObjectListing listing;

    public ObjectListing(com.amazonaws.services.s3.model.ObjectListing listing) {
        this.listing = listing;
    }

    public List<S3ObjectSummary> getObjectSummaries() {
        return S3ObjectSummary.of(listing.getObjectSummaries());
    }
}
