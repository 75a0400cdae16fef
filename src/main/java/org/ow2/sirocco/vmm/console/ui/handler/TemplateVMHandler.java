/*
 * Saves the selected virtual machine as an image. A SaveVMImageDialog lists the storage pools of
 * the server pool hosting the VM, and on OK a background Job calls makeImage with the chosen name
 * and storage pool. A VMMException is shown in an error dialog on the display thread.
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;
import org.ow2.sirocco.vmm.console.model.VirtualMachineProxy;
import org.ow2.sirocco.vmm.console.ui.SaveVMImageDialog;

public class TemplateVMHandler extends AbstractHandler {
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
        final VirtualMachineProxy vmProxy = (VirtualMachineProxy)selection.getFirstElement();
        
        SaveVMImageDialog dlg = new SaveVMImageDialog(HandlerUtil.getActiveShell(event),
        vmProxy.getHost().getServerPool().getStoragePools());
        // Cancelling returns before any job is created.
        if (dlg.open() != Window.OK) {
            return null;
        }
        
        // The values are read after the dialog has closed and kept in final locals so the job can
        // capture them.
        final String vmImageName = dlg.getName();
        final StoragePoolProxy storagePool = dlg.getStoragePool();
        
        Job job = new Job("Saving VM image" + vmProxy.getNameLabel()) {
            
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("", IProgressMonitor.UNKNOWN);
                try {
                    vmProxy.makeImage(vmImageName, storagePool);
                } catch (final VMMException ex) {
                    // syncExec blocks the job thread until the dialog is dismissed. As a result,
                    // the job ends only after the user acknowledges the error, unlike the
                    // asyncExec used when provisioning.
                    Display.getDefault().syncExec(new Runnable() {
                        
                        @Override
                        public void run() {
                            MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
                            "Failed to save VM image: " + ex.getMessage());
                        }
                    });
                }
                // done() runs on both the success and the failure path, because the catch block
                // does not return.
                monitor.done();
                return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "Saving of VM image done");
            }
        };
        
        job.schedule();
        return null;
    }
    
}
