/*
 * Tree view of the agent inventory under the root domain that AgentConnector holds. Its content
 * provider builds new model proxies on each refresh, and ManagedObjectProxy equality lets
 * expansion and selection carry over. A display timer calls refresh every REFRESH_PERIOD_MS.
 * refresh queues work on the UI thread that updates the tree and then the dashboard, if the
 * dashboard is open. The static instance gives other code access to refresh.
 */
package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;
import org.ow2.sirocco.vmm.console.model.AdminDomain;
import org.ow2.sirocco.vmm.console.model.AgentConnector;
import org.ow2.sirocco.vmm.console.model.HostProxy;
import org.ow2.sirocco.vmm.console.model.ResourcePartitionProxy;
import org.ow2.sirocco.vmm.console.model.ServerPoolProxy;
import org.ow2.sirocco.vmm.console.model.VirtualMachineProxy;

/**
 * The inventory tree of the agent. It is the selection provider of the command handlers, carries the
 * context menu that plugin.xml fills, and is refreshed every few seconds together with the dashboard,
 * so that what changes on the agent appears.
 */
public class OutlineView extends ViewPart {

    public static final String ID = "org.ow2.sirocco.vmm.console.outlineview"; //$NON-NLS-1$

    /**
     * With 3000 ms, the tree and dashboard are updated about every three seconds while the view
     * exists.
     */
    private static final int REFRESH_PERIOD_MS = 3000;

    /**
     * Set by the constructor, so it holds the most recently created view; it is null before any
     * view is made.
     */
    private static OutlineView instance;

    private TreeViewer viewer;

    public OutlineView() {
        instance = this;
    }

    public static OutlineView getInstance() {
        return instance;
    }

    public void createPartControl(Composite parent) {
        // SINGLE allows one selected element at a time, which is what the command handlers
        // receive.
        this.viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        this.viewer.setContentProvider(new OutlineViewContentProvider());
        this.viewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof AdminDomain) {
                    return ((AdminDomain) element).getName();
                } else if (element instanceof ServerPoolProxy) {
                    return ((ServerPoolProxy) element).getName();
                } else if (element instanceof HostProxy) {
                    return ((HostProxy) element).getHostName();
                } else if (element instanceof ResourcePartitionProxy) {
                    return ((ResourcePartitionProxy) element).getName();
                }
                // Every element that does not match the types above is cast to
                // VirtualMachineProxy. The content provider returns nothing but domains, pools,
                // hosts, partitions and VMs.
                VirtualMachineProxy vm = (VirtualMachineProxy) element;
                return vm.getNameLabel() + " (" + vm.getState() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
        // Requires AgentConnector.connect to have succeeded before the view opens; otherwise the
        // input is null.
        this.viewer.setInput(AgentConnector.getInstance().getRootDomain());

        // The "#PopupMenu" manager and its additions separator give menu contributions a place to
        // go once registerContextMenu publishes the menu.
        MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        this.viewer.getControl().setMenu(menuManager.createContextMenu(this.viewer.getControl()));
        getSite().registerContextMenu(menuManager, this.viewer);
        // Publishing the viewer as the site's selection provider lets command handlers see the
        // tree selection.
        getSite().setSelectionProvider(this.viewer);

        final Display display = parent.getDisplay();
        // The runnable schedules itself again after each tick, but only while the tree control is
        // alive, so the timer stops once the view is disposed.
        display.timerExec(REFRESH_PERIOD_MS, new Runnable() {
            public void run() {
                if (!OutlineView.this.viewer.getControl().isDisposed()) {
                    refresh();
                    display.timerExec(REFRESH_PERIOD_MS, this);
                }
            }
        });
    }

    /**
     * Refreshes the tree and the dashboard on the UI thread; may be called from any thread.
     */
    public void refresh() {
        // asyncExec queues the work on the UI thread, so this method may be called from any
        // thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // The view can be closed between the call and the moment the queued runnable runs.
                if (OutlineView.this.viewer.getControl().isDisposed()) {
                    return;
                }
                // Asks the content provider again, which reads the agent anew for each shown node.
                OutlineView.this.viewer.refresh();
                // The dashboard is looked up on every refresh and is skipped when it is not open
                // on this page.
                DashboardView dashboard = (DashboardView) getSite().getPage().findView(DashboardView.ID);
                if (dashboard != null) {
                    dashboard.update();
                }
            }
        });
    }

    public void setFocus() {
        this.viewer.getControl().setFocus();
    }
}
