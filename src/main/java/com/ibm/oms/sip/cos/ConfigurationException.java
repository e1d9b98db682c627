/*
 * COSTransferException subtype for option-parsing and configuration problems, with the same
 * ErrorCode-formatted message.
 */
package com.ibm.oms.sip.cos;

public class ConfigurationException extends COSTransferException {

    private static final long serialVersionUID = 1L;


    public ConfigurationException(ErrorCode errorCode, Object ...params) {
        super(errorCode, params);
    }

}
