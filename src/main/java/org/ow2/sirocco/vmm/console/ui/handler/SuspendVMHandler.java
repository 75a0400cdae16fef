/*
 * Suspends the virtual machine selected in the workbench through its proxy. The call is
 * synchronous, and a VMMException is logged by its message while the command returns normally.
 */
package org.ow2.sirocco.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.console.model.VirtualMachineProxy;
import org.ow2.sirocco.vmm.console.util.Logger;

public class SuspendVMHandler extends AbstractHandler{
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
        // Only the first selected element is used, and it must be a VirtualMachineProxy or the
        // cast throws ClassCastException.
        VirtualMachineProxy vmProxy = (VirtualMachineProxy)selection.getFirstElement();
        try {
            vmProxy.suspend();
        } catch (VMMException ex) {
            Logger.log(ex.getMessage());
        }
        return null;
    }
    
}
