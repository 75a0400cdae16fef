/*
 * Runs the domain's policy trigger off the UI thread, so execute returns as soon as the job has
 * been scheduled.
 */
package org.ow2.sirocco.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.console.model.AdminDomain;
import org.ow2.sirocco.vmm.console.util.Logger;

/**
 * Schedules a background job that triggers the VM management policy of the selected domain. A
 * refusal of the agent is logged by its message.
 */
public class TriggerPolicyHandler extends AbstractHandler {
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
        // The first selected element must be an AdminDomain or the cast throws ClassCastException.
        // It is final so the job can capture it.
        final AdminDomain domain = (AdminDomain)selection.getFirstElement();
        Job job = new Job("Trigger VM management policy... ") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The amount of work is unknown, so progress shows as indeterminate.
                monitor.beginTask("", IProgressMonitor.UNKNOWN);
                try {
                    domain.triggerVMManagementPolicy();
                } catch (VMMException ex) {
                    // Unlike the provisioning and image jobs, no dialog is shown here, and the job
                    // ends with the same status as on success.
                    Logger.log(ex.getMessage());
                }
                // done() is reached both after success and after a logged failure.
                monitor.done();
                return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "Done");
            }
        };
        job.schedule();
        return null;
    }
}
