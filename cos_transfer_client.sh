#!/bin/sh
# Starts the COS transfer client built by `mvn package`; the options are passed on as they are.
# The property keeps the Amazon S3 SDK 1.x, which the SDK stand-in hands on to, from printing its deprecation notice.
dir=$(dirname "$0")
exec java -Daws.java.v1.disableDeprecationAnnouncement=true -cp "$dir/target/cos-transfer-client.jar:$dir/target/lib/*" com.ibm.oms.sip.cos.COSTransferMain "$@"
