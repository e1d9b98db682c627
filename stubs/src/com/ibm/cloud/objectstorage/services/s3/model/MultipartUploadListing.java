// Stand-in for the object-storage SDK's MultipartUploadListing: reads an Amazon S3 SDK 1.x upload listing.
package com.ibm.cloud.objectstorage.services.s3.model;

import java.util.List;

public class MultipartUploadListing {

    private final com.amazonaws.services.s3.model.MultipartUploadListing listing;

    public MultipartUploadListing(com.amazonaws.services.s3.model.MultipartUploadListing listing) {
        this.listing = listing;
    }

    public List<MultipartUpload> getMultipartUploads() {
        return listing.getMultipartUploads().stream().map(MultipartUpload::new).toList();
    }
}
