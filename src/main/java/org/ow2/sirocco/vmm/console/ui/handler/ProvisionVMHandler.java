/*
 * Provisions a new virtual machine on the selected host, server pool or resource partition. A host
 * selection is handed to the newVM command. For a server pool or partition, a NewVMWizard is
 * filled with storage pools, and on OK a background Job calls createVirtualMachine with the
 * wizard's config spec, customization spec and start flag. The same wizard instance is shared by
 * the dialog and the job, which reads its values only after the dialog has closed. A failed
 * creation ends in an error dialog queued on the display thread.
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
import org.eclipse.ui.handlers.IHandlerService;
import org.ow2.sirocco.vmm.api.InsufficientResourcesException;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;
import org.ow2.sirocco.vmm.console.model.HostProxy;
import org.ow2.sirocco.vmm.console.model.ResourcePartitionProxy;
import org.ow2.sirocco.vmm.console.model.ServerPoolProxy;
import org.ow2.sirocco.vmm.console.ui.wizard.NewVMWizard;

public class ProvisionVMHandler extends AbstractHandler{
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        //Provision on HostProxy: delegate to the newVM command
        IStructuredSelection selection = (IStructuredSelection)HandlerUtil.getCurrentSelection(event);
        if (selection.getFirstElement() instanceof HostProxy) {
            // The handler service of the active site runs the command by its id, with no
            // triggering event.
            IHandlerService handlerService = HandlerUtil.getActiveSite(event).getService(IHandlerService.class);
            try {
                handlerService.executeCommand("org.ow2.sirocco.vmm.console.newVM", null);
            } catch (Exception ex) {
                // Any failure to run the command is only printed to standard error. This includes
                // an undefined id, a disabled handler or no handler.
                ex.printStackTrace();
            }
            // Returning here keeps a host selection out of the wizard branches below.
            return null;
        }
        
        // This is final so the anonymous jobs can capture it. It is assigned in exactly one
        // branch, and for any other selection type neither branch runs and nothing happens.
        final NewVMWizard newVMWizard;
        if (selection.getFirstElement() instanceof ServerPoolProxy) {
            final ServerPoolProxy serverPool = (ServerPoolProxy)selection.getFirstElement();
            // The wizard offers the storage pools of this server pool.
            newVMWizard = new NewVMWizard(serverPool.getStoragePools());
            WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShell(event), newVMWizard);
            dlg.create();
            // open() blocks until the user finishes or cancels, and any result other than
            // Window.OK leaves without scheduling a job.
            if (dlg.open() == Window.OK) {
                Job job = new Job("Provision VM on ServerPool " + serverPool.getName() + " ...") {
                    
                    @Override
                    protected IStatus run(final IProgressMonitor monitor) {
                        // The amount of work is unknown, so the progress shows as indeterminate.
                        monitor.beginTask("", IProgressMonitor.UNKNOWN);
                        VirtualMachineMXBean vm = null;
                        try {
                            vm = serverPool.createVirtualMachine(newVMWizard.getVMConfigSpec(),
                            newVMWizard.getCustomizationSpec(),
                            newVMWizard.isStartVM(),
                            true);
                            // A null result is turned into a VMMException so that it reaches the
                            // same catch block and error dialog as a thrown failure.
                            if (vm == null) {
                                throw new VMMException("Out of resource");
                            }
                        } catch (final VMMException ex) {
                            // The task is closed here because the early return skips the done()
                            // call below.
                            monitor.done();
                            // The job runs off the UI thread, so the dialog is queued on the
                            // display thread with asyncExec. The job returns without waiting for
                            // the user to dismiss it.
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    "VM provision failure: ",ex.getMessage());
                                }
                            });
                            return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "VM Provision failed");
                        }                        
                        monitor.done();
                        return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "VM Provision OK");
                    }
                };
                
                // schedule() returns at once, and provisioning runs in the background after
                // execute has returned.
                job.schedule();
            }
        } else if (selection.getFirstElement() instanceof ResourcePartitionProxy) {
            final ResourcePartitionProxy partition = (ResourcePartitionProxy)selection.getFirstElement();
            // A partition takes its storage pools from its root server pool.
            newVMWizard = new NewVMWizard(partition.getRootServerPool().getStoragePools());
            WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShell(event), newVMWizard);
            dlg.create();
            if (dlg.open() == Window.OK) {
                Job job  = new Job("Provision VM on Resource Partition " + partition.getName() + " ...") {

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask("", IProgressMonitor.UNKNOWN);
                        VirtualMachineMXBean vm = null;
                        try {
                            // The flow matches the server pool job, but the VM is created through
                            // the partition.
                            vm = partition.createVirtualMachine(newVMWizard.getVMConfigSpec(),
                            newVMWizard.getCustomizationSpec(),
                            newVMWizard.isStartVM(),
                            true);
                            if (vm == null) {
                                throw new VMMException("Out of resource");
                            }
                        } catch (final VMMException ex) {
                            monitor.done();
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    String msg = ex.getMessage();
                                    // InsufficientResourcesException gets a fixed text; any other
                                    // VMMException shows its own message.
                                    if (ex instanceof InsufficientResourcesException) {
                                        msg = "Not enough resource capacity";
                                    }
                                    MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    "VM provision failure: ", msg);
                                }
                            });
                            return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "VM Provision failed");
                        }                        
                        monitor.done();
                        return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "VM Provision OK");
                    }
                    
                };            
                job.schedule();
            }
        }

        // execute returns null for every selection, including one that matches no branch.
        return null;
    }
}
