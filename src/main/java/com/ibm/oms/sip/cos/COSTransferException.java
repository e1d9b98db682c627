/*
 * Checked exception whose message is the ErrorCode's code plus its formatted text.
 */
package com.ibm.oms.sip.cos;

public class COSTransferException extends Exception {

    private static final long serialVersionUID = 1L;


    public COSTransferException(ErrorCode errorCode, Object ...params) {
        super(errorCode.toString(params));
    }

}
