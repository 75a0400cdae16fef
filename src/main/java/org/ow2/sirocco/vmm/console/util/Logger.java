package org.ow2.sirocco.vmm.console.util;

import org.eclipse.core.runtime.ILog;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Writes to the plug-in's log, which the Error Log view of the log perspective shows; outside OSGi,
 * where the plug-in has no log, to the standard error stream.
 */
public class Logger {

    public static void log(String message) {
        Bundle bundle = FrameworkUtil.getBundle(Logger.class);
        // Null when this class was not loaded from an OSGi bundle, as in plain unit tests.
        if (bundle == null) {
            System.err.println(message);
        } else {
            ILog.of(bundle).error(message);
        }
    }
}
