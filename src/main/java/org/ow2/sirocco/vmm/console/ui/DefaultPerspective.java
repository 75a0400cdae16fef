/*
 * Sets up the default window: the editor area is hidden, the outline view sits beside it, and the
 * dashboard is placed to the right of the outline.
 */
package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The inventory tree on the left, the dashboard beside it.
 */
public class DefaultPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);
        // The hidden editor area still serves as the anchor for placing the first view.
        layout.addView(OutlineView.ID, IPageLayout.LEFT, 0.3f, editorArea);
        layout.addView(DashboardView.ID, IPageLayout.RIGHT, 0.3f, OutlineView.ID);
    }
}
