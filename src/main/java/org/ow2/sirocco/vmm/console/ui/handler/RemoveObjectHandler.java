/*
 * Deletes the selected host, server pool, resource partition or admin domain after the user
 * confirms in an OK/Cancel message box. Each type is tested in its own if block against the first
 * selected element. The delete goes through the object's owner: the host's resource pool, the
 * pool's parent domain, the partition's parent, or the domain's parent domain. A VMMException from
 * the delete is shown in an error dialog, and any answer other than OK deletes nothing.
 */
package org.ow2.sirocco.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.console.model.AdminDomain;
import org.ow2.sirocco.vmm.console.model.HostProxy;
import org.ow2.sirocco.vmm.console.model.ResourcePartitionProxy;
import org.ow2.sirocco.vmm.console.model.ServerPoolProxy;

public class RemoveObjectHandler extends AbstractHandler {
    
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection)HandlerUtil.getCurrentSelection(event);
        if (selection.getFirstElement() instanceof HostProxy) {
            HostProxy host = (HostProxy)selection.getFirstElement();
            // The box is modal to the active shell and asks a question with OK and Cancel buttons.
            MessageBox messageBox = new MessageBox(HandlerUtil.getActiveShell(event), SWT.OK|SWT.CANCEL|SWT.ICON_QUESTION);
            messageBox.setMessage("Do you want to remove host " + host.getHostName() + " ?");
            // open() blocks until the user answers and returns the id of the pressed button.
            int buttonID = messageBox.open();
            // Only SWT.OK acts. The empty SWT.CANCEL case and any other id leave the switch
            // without effect.
            switch(buttonID) {
                case SWT.OK:
                    try {
                        // The host is removed through its resource pool. A failure is shown in an
                        // error dialog.
                        host.getResourcePool().deleteHost(host);
                    } catch (VMMException e) {
                        MessageDialog.openError(Display.getDefault().getActiveShell(), "Host removal error: ", e.getMessage());
                    }
                    break;
                case SWT.CANCEL:
            }
                      
        }
        
        // These are separate ifs rather than else-ifs, so each block tests the same first element
        // on its own.
        if (selection.getFirstElement() instanceof ServerPoolProxy) {
            ServerPoolProxy pool = (ServerPoolProxy)selection.getFirstElement();
            MessageBox messageBox = new MessageBox(HandlerUtil.getActiveShell(event), SWT.OK|SWT.CANCEL|SWT.ICON_QUESTION);
            // The text warns that the pool's hosts go with it.
            messageBox.setMessage("Do you want to remove ServerPool " + pool.getName() + " and all its hosts ?");
            int buttonID = messageBox.open();
            switch(buttonID) {
                case SWT.OK:
                    try {
                        // The pool is deleted through its parent domain. A failure is shown in an
                        // error dialog.
                        pool.getParentDomain().deleteServerPool(pool);
                    } catch (VMMException e) {
                        MessageDialog.openError(Display.getDefault().getActiveShell(), "ServerPool removal error: ", e.getMessage());
                    }
                    break;
                case SWT.CANCEL:
            }
        }
        
        if (selection.getFirstElement() instanceof ResourcePartitionProxy) {
            final ResourcePartitionProxy partition = (ResourcePartitionProxy)selection.getFirstElement();
            MessageBox messageBox = new MessageBox(HandlerUtil.getActiveShell(event), SWT.OK|SWT.CANCEL|SWT.ICON_QUESTION);
            // The text describes the outcome for sub-partitions and contained VMs. This handler
            // itself only calls removeSubPartition on the parent.
            messageBox.setMessage("Do you want to remove Resource Partition " + partition.getName() + " and all its sub-partitions ?\n"
            + "Virtual machines within this partition will be moved up to the parent partition");
            int buttonID = messageBox.open();
            switch(buttonID) {
                case SWT.OK:
                    try {
                        // Removal is requested from the parent partition. A failure is shown in an
                        // error dialog.
                        partition.getParent().removeSubPartition(partition);
                    } catch (VMMException ex) {
                        MessageDialog.openError(Display.getDefault().getActiveShell(), "Resource Partition removal error: ", ex.getMessage());
                    }
                    break;
                case SWT.CANCEL:
            }
        
        }
        
        if (selection.getFirstElement() instanceof AdminDomain) {
            AdminDomain domain = (AdminDomain)selection.getFirstElement();
            // A domain whose parent is named "root" gets no dialog and is not removed. The parent
            // domain must be non-null, since getName() is called on it.
            if (!domain.getParentDomain().getName().equals("root")) {
                MessageBox messageBox = new MessageBox(HandlerUtil.getActiveShell(event), SWT.OK|SWT.CANCEL|SWT.ICON_QUESTION);
                messageBox.setMessage("Do you want to remove domain " + domain.getName() + " and all its contents ?");
                int buttonID = messageBox.open();
                switch(buttonID) {
                    case SWT.OK:
                    try {
                        // Like the server pool, the domain is deleted through its parent domain.
                        domain.getParentDomain().deleteDomain(domain);
                    } catch (VMMException e) {
                        MessageDialog.openError(Display.getDefault().getActiveShell(), "Domain removal error: ", e.getMessage());
                    }
                    break;
                    case SWT.CANCEL:
                }
            }
        }        
        
        // null is returned whether or not anything was removed.
        return null;
    }
    
    
}
