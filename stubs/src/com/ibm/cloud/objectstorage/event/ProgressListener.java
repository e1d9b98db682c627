// Stand-in for the object-storage SDK's progress listener.
package com.ibm.cloud.objectstorage.event;

public interface ProgressListener {

    void progressChanged(ProgressEvent progressEvent);
}
