// Stand-in for the object-storage SDK's transfer progress listener.
package com.ibm.cloud.objectstorage.services.s3.transfer.internal;

import com.ibm.cloud.objectstorage.event.ProgressListener;

public interface S3ProgressListener extends ProgressListener {
}
