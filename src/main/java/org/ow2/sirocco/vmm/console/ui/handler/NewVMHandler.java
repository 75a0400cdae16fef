/*
 * Handles the new-VM command for a selected host. It opens a NewVMWizard fed with the storage
 * pools of the host's server pool. When the wizard ends with OK, it runs the creation in a
 * background job. The job reads the VM spec, the customization spec and the start flag from the
 * wizard after the dialog has closed. A VMMException is shown in an error dialog posted to the UI
 * thread, because the job runs off it.
 */
package org.ow2.sirocco.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.console.model.HostProxy;
import org.ow2.sirocco.vmm.console.ui.wizard.NewVMWizard;

/**
 * Provisions a new VM on the selected host, offering the storage pools of the host's server pool. The
 * VM is created in a background job; a failure is shown in an error dialog.
 */
public class NewVMHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
        // The first selected element must be a HostProxy; any other type fails the cast.
        final HostProxy host = (HostProxy) selection.getFirstElement();
        final NewVMWizard newVMWizard = new NewVMWizard(host.getServerPool().getStoragePools());
        WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShell(event), newVMWizard);
        // Cancel or closing the wizard leaves nothing to provision.
        if (dlg.open() != Window.OK) {
            return null;
        }
        Job job = new Job("Provision VM on Host " + host.getHostName() + " ...") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // With an UNKNOWN total the creation reports no steps, so its progress is shown as
                // indeterminate.
                monitor.beginTask("", IProgressMonitor.UNKNOWN);
                try {
                    host.createVirtualMachine(newVMWizard.getVMConfigSpec(), newVMWizard.getCustomizationSpec(),
                            newVMWizard.isStartVM(), true);
                } catch (final VMMException ex) {
                    // The job thread cannot open dialogs, so the message is posted to the display
                    // with asyncExec.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(Display.getDefault().getActiveShell(), "VM provision failure: ",
                                    ex.getMessage());
                        }
                    });
                    return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "VM Provision failed");
                } finally {
                    // This runs on both the success path and the failure path, so the monitor is
                    // always closed.
                    monitor.done();
                }
                return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "VM Provision OK");
            }
        };
        job.schedule();
        return null;
    }
}
