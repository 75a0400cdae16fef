/*
 * Preference page with a single text field that edits the agent URL stored in the plug-in's
 * preference store.
 */
package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The console's one setting: the agent URL that the start offers.
 */
public class ConsolePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public ConsolePreferencePage() {
        // GRID puts each field editor's label and text on its own grid row.
        super(GRID);
    }

    public void init(IWorkbench workbench) {
        // This is the store that Application.connect reads, so a change here prefills the
        // connection dialog from the next start on.
        setPreferenceStore(VMManagerPlugin.getDefault().getPreferenceStore());
        setDescription("The VMM agent offered when the console starts"); //$NON-NLS-1$
    }

    protected void createFieldEditors() {
        addField(new StringFieldEditor(VMManagerPlugin.AGENT_URL_PREFERENCE, "Agent JMX URL:", //$NON-NLS-1$
                getFieldEditorParent()));
    }
}
