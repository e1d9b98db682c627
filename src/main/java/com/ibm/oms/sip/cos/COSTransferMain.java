/*
 * Command-line entry point: builds TransferOptions from the arguments, logs the usage statement
 * and returns when help is given, and otherwise runs TransferClient and exits with its status if
 * that status is non-zero. A zero status simply returns from main, while any failure is logged and
 * exits with 1.
 */
package com.ibm.oms.sip.cos;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class COSTransferMain {

    private static final Logger log = LoggerFactory.getLogger(COSTransferMain.class);


    public static void main(final String ...args) {
        try {
            final TransferOptions opts = new TransferOptions(args);

            if (opts.hasOption(TransferOptions.OptKey.HELP)) {
                logInfoForcedly(opts.buildUsageStatement());
                return;
            }

            final int statusCode = new TransferClient(opts).execute();
            if (statusCode != 0) {
                errorExit(statusCode);
            }
        }
        catch (final COSTransferException e) {
            // Known failures already carry a formatted ErrorCode message, so only the message is
            // logged, without a stack trace.
            log.error(e.getMessage());
            errorExit(1);
        }
        catch (final Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.error("Error occured during COS transfer.", e);
            errorExit(1);
        }
    }

    private static void errorExit(final int status) {
        log.info("Exiting with status code {}.", status);
        System.exit(status);
    }

    private static void logInfoForcedly(final String msg) {
        if (!log.isInfoEnabled()) {
            // Raises this logger's Log4j level to INFO so the usage text prints even when
            // configuration silences info output.
            Configurator.setLevel(log.getName(), Level.INFO);
        }
        log.info(msg);
    }

}
