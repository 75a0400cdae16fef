/*
 * Opens the workbench preference dialog. It has no parent shell, no preselected page and no page
 * filter, so every registered preference page is offered.
 */
package org.ow2.sirocco.vmm.console.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class PreferencesHandler extends AbstractHandler{

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // open() blocks until the user closes the dialog.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, null, null, null);
        dialog.open();
        return null;
    }
    
}
