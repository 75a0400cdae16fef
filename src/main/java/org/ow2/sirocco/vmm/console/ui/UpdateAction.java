/*
 * Runs a p2 update check from a menu action. It looks up the provisioning agent through the
 * plug-in's bundle context and stops early when the running profile (SELF) is missing. Otherwise
 * it resolves an UpdateOperation inside a cancellable progress dialog. The resolution status picks
 * the outcome: a no-updates message, a silent return on cancel, an error dialog, or a question
 * that lists each selected update. If the user accepts, the provisioning job runs in the
 * background. When the job ends with an OK result, a restart question is posted back to the UI
 * thread.
 */
package org.ow2.sirocco.vmm.console.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.Update;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * "Check for Updates..." of the Help menu: looks for updates of the running p2 profile in its
 * repositories, installs those found and offers a restart.
 */
public class UpdateAction extends Action {

    private static final String TITLE = "Check for Updates"; //$NON-NLS-1$

    public UpdateAction() {
        super("Check for Updates..."); //$NON-NLS-1$
    }

    @Override
    public void run() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Shell shell = workbench.getActiveWorkbenchWindow().getShell();
        BundleContext context = VMManagerPlugin.getDefault().getBundle().getBundleContext();
        ServiceReference<IProvisioningAgent> ref = context.getServiceReference(IProvisioningAgent.class);
        // Each lookup can yield null, and a null at any step carries through to registry, so the
        // single check below covers all three.
        IProvisioningAgent agent = ref == null ? null : context.getService(ref);
        IProfileRegistry registry = agent == null ? null : (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
        // Without a profile the operation would still resolve, to an empty request
        if (registry == null || registry.getProfile(IProfileRegistry.SELF) == null) {
            MessageDialog.openInformation(shell, TITLE,
                    "This installation has no p2 profile: it was not installed by p2 and cannot be updated."); //$NON-NLS-1$
            return;
        }
        final UpdateOperation operation = new UpdateOperation(new ProvisioningSession(agent));
        // The one-element array lets the lambda hand its status back to this method, since a
        // lambda can only use effectively final locals.
        final IStatus[] status = new IStatus[1];
        try {
            // run(true, true, ...) forks the resolution and lets the user cancel it. run returns
            // only after the runnable ends, so status[0] is set whenever no exception was thrown.
            new ProgressMonitorDialog(shell).run(true, true, monitor -> status[0] = operation.resolveModal(monitor));
        } catch (InvocationTargetException ex) {
            MessageDialog.openError(shell, TITLE, "Checking for updates failed:\n" + ex.getCause()); //$NON-NLS-1$
            return;
        } catch (InterruptedException ex) {
            // An interruption ends the action silently, like a CANCEL status below.
            return;
        }
        // The no-updates code is tested before severity, so this case gets its own message
        // whatever severity it carries.
        if (status[0].getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
            MessageDialog.openInformation(shell, TITLE, "No updates were found."); //$NON-NLS-1$
            return;
        }
        if (status[0].getSeverity() == IStatus.CANCEL) {
            return;
        }
        if (status[0].getSeverity() == IStatus.ERROR) {
            ErrorDialog.openError(shell, TITLE, "The updates cannot be installed.", status[0]); //$NON-NLS-1$
            return;
        }
        StringBuilder updates = new StringBuilder();
        // Each update adds one line of the form "\n<id> <old> -> <new>": the id and new version
        // come from replacement, the old version from toUpdate.
        for (Update update : operation.getSelectedUpdates()) {
            updates.append("\n").append(update.replacement.getId()).append(" ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(update.toUpdate.getVersion()).append(" -> ").append(update.replacement.getVersion()); //$NON-NLS-1$
        }
        if (!MessageDialog.openQuestion(shell, TITLE, "Updates found:" + updates + "\n\nInstall them?")) { //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        // A null monitor lets the job supply its own, and setUser(true) below has the platform
        // show its progress.
        ProvisioningJob job = operation.getProvisioningJob(null);
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    // done runs on a job thread, so the question is posted to the display with
                    // asyncExec. A result that is not OK shows nothing here.
                    workbench.getDisplay().asyncExec(() -> {
                        if (MessageDialog.openQuestion(shell, TITLE,
                                "The updates are installed. Restart the console now to use them?")) { //$NON-NLS-1$
                            workbench.restart();
                        }
                    });
                }
            }
        });
        job.setUser(true);
        job.schedule();
    }
}
