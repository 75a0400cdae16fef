package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.jface.action.Action;

/**
 * "Check for Updates..." of the Help menu.
 */
public class UpdateAction extends Action {

    public UpdateAction() {
        super("Check for Updates..."); //$NON-NLS-1$
    }
}
