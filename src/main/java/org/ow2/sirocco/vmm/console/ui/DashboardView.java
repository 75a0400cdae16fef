package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.ow2.sirocco.vmm.console.model.AgentConnector;

/**
 * The aggregate figures of the root domain, updated on the outline view's refresh tick.
 */
public class DashboardView extends ViewPart {

    public static final String ID = "org.ow2.sirocco.vmm.console.dashboardview"; //$NON-NLS-1$

    private AggregateResourceViewer viewer;

    public void createPartControl(Composite parent) {
        // Needs the root domain already set, which holds because Application connects before the
        // workbench runs.
        this.viewer = new AggregateResourceViewer(parent, AgentConnector.getInstance().getRootDomain());
    }

    /**
     * Called by OutlineView.refresh on the UI thread.
     */
    void update() {
        this.viewer.update();
    }

    public void setFocus() {
        this.viewer.getControl().setFocus();
    }
}
