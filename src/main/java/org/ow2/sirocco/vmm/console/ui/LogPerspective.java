package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Error Log view alone: the plug-in's log, where refused VM commands are written.
 */
public class LogPerspective implements IPerspectiveFactory {

    private static final String LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView"; //$NON-NLS-1$

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        // false hides the view's title. The ratio gives it all the space beside the hidden editor
        // area.
        layout.addStandaloneView(LOG_VIEW_ID, false, IPageLayout.TOP, 1.0f, layout.getEditorArea());
    }
}
