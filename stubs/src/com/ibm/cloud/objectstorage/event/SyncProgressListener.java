// Stand-in for the object-storage SDK's synchronous progress listener.
package com.ibm.cloud.objectstorage.event;

public abstract class SyncProgressListener implements ProgressListener {
}
