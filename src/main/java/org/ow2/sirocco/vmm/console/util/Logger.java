package org.ow2.sirocco.vmm.console.util;

import org.eclipse.core.runtime.ILog;

/**
 * Writes to the plug-in's log, which the Error Log view of the log perspective shows.
 */
public class Logger {

    public static void log(String message) {
        ILog.of(Logger.class).error(message);
    }
}
