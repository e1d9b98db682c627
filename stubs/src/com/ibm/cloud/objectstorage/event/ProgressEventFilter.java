// Stand-in for the object-storage SDK's progress event filter.
package com.ibm.cloud.objectstorage.event;

public interface ProgressEventFilter {

    ProgressEvent filter(ProgressEvent progressEvent);
}
