/*
 * Sets the VM placement policy of the selected server pool to the value of a command parameter.
 * The first selected element must be a ServerPoolProxy.
 */
package org.ow2.sirocco.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.sirocco.vmm.console.model.ServerPoolProxy;

public class SetVMPlacementPolicyHandler extends AbstractHandler{
    
    /**
     * This is the id of the command parameter that carries the policy. If the invocation omits it,
     * getParameter returns null and that null is passed on.
     */
    private static final String POLICY_PARAM = "org.ow2.sirocco.vmm.console.vmplacementpolicy";
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
        ServerPoolProxy pool = (ServerPoolProxy)selection.getFirstElement();
        pool.setVMPlacementPolicy(event.getParameter(POLICY_PARAM));
        return null;
    }
}
