/*
 * Entry point of the console. It creates the display and asks for an agent until a connection
 * succeeds or the user cancels. It then runs the workbench and maps a workbench restart to
 * EXIT_RESTART. Because AgentConnector.disconnect restarts the workbench, the next start goes
 * through the connection dialog again.
 */
package org.ow2.sirocco.vmm.console.ui;

import java.io.IOException;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.ow2.sirocco.vmm.console.model.AgentConnector;

/**
 * Asks for the VMM agent to connect to, then runs the workbench. A restart of the workbench ("Change
 * connection...") ends the application with EXIT_RESTART, and the launcher starts it again.
 */
public class Application implements IApplication {

    public Object start(IApplicationContext context) {
        // Created before connect because its dialogs need a display; the finally block disposes it
        // on every path.
        Display display = PlatformUI.createDisplay();
        try {
            // Cancelling the dialog ends the application without opening any window.
            if (!connect()) {
                return IApplication.EXIT_OK;
            }
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // Only RETURN_RESTART leads to EXIT_RESTART; every other workbench return code ends
            // the application.
            return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    /**
     * Asks for the agent URL until a connection succeeds; false when the user cancels.
     */
    static boolean connect() {
        // The stored preference prefills the first dialog. After that, url keeps the last text
        // entered, so a failed URL is offered again for editing.
        String url = VMManagerPlugin.getDefault().getPreferenceStore().getString(VMManagerPlugin.AGENT_URL_PREFERENCE);
        while (true) {
            InputDialog dialog = new InputDialog(null, "Connect to VMM agent", "JMX URL of the VMM agent:", url, //$NON-NLS-1$ //$NON-NLS-2$
                    new IInputValidator() {
                        public String isValid(String newText) {
                            // Blank or whitespace-only input shows this message and keeps OK
                            // disabled.
                            return newText.trim().length() == 0 ? "Please enter the URL of the agent" : null; //$NON-NLS-1$
                        }
                    });
            if (dialog.open() != Window.OK) {
                return false;
            }
            // The URL is trimmed before it is used and before it appears in the error message.
            url = dialog.getValue().trim();
            try {
                AgentConnector.getInstance().connect(url);
                return true;
            } catch (IOException ex) {
                MessageDialog.openError(null, "Connection failed", "Cannot connect to " + url + ":\n" + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
    }

    /**
     * Closes the workbench on its UI thread through syncExec when the framework stops the
     * application. Nothing is done if the workbench is not running or its display is already
     * disposed.
     */
    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }
}
