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
import org.ow2.sirocco.vmm.console.model.AdminDomain;

/**
 * Schedules a background job titled for triggering the VM management policy. The job begins a task
 * of unknown length, ends it and reports "Done".
 */
public class TriggerPolicyHandler extends AbstractHandler {
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
        // The cast throws if the first selected element is not an AdminDomain.
        AdminDomain firstElement = (AdminDomain)selection.getFirstElement();
        Job job = new Job("Trigger VM management policy... ") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("", IProgressMonitor.UNKNOWN);
                monitor.done();
                return new Status(IStatus.OK, "org.ow2.sirocco.vmm.console", "Done");
            }
        };
        job.schedule();
        return null;
    }
}
