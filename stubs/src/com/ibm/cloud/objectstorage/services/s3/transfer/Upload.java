// Stand-in for the object-storage SDK's Upload: an Amazon S3 SDK 1.x upload.
package com.ibm.cloud.objectstorage.services.s3.transfer;

import java.util.concurrent.CountDownLatch;

public class Upload extends Transfer {

    Upload(com.amazonaws.services.s3.transfer.Upload upload, CountDownLatch started) {
        super(upload, started);
    }
}
