/*
 * Dialog that asks for an image name and picks a storage pool from the array it was built with. OK
 * starts disabled and is enabled while the trimmed name is not empty. okPressed copies the name
 * and the chosen pool into fields before the dialog closes, and the getters return those fields
 * after open returns.
 */
package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;

/**
 * Asks for the name and the storage pool of the image a VM is saved as.
 */
public class SaveVMImageDialog extends Dialog {

    /**
     * The combo lists these pools in array order, so a combo index is also an index into this
     * array.
     */
    private StoragePoolProxy[] storagePools;

    private Text nameText;

    private Combo storagePoolCombo;

    private String name;

    private StoragePoolProxy storagePool;

    public SaveVMImageDialog(Shell shell, StoragePoolProxy[] storagePools) {
        super(shell);
        this.storagePools = storagePools;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Save VM as image");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button but starts disabled, because the name field is empty when the
        // dialog opens.
        Button button = createButton(parent, IDialogConstants.OK_ID, "OK", true);
        // the name starts empty
        button.setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Image name:");
        this.nameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 200;
        this.nameText.setLayoutData(gd);
        this.nameText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // The modify listener re-checks the text on every keystroke; whitespace alone
                // keeps OK disabled.
                SaveVMImageDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(
                        SaveVMImageDialog.this.nameText.getText().trim().length() > 0);
            }
        });

        label = new Label(composite, SWT.NONE);
        label.setText("Storage Pool:");
        this.storagePoolCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.storagePoolCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        String[] storagePoolNames = new String[this.storagePools.length];
        for (int i = 0; i < storagePoolNames.length; i++) {
            storagePoolNames[i] = this.storagePools[i].getName();
        }
        this.storagePoolCombo.setItems(storagePoolNames);
        // With an empty pool array, SWT ignores this out-of-range select and the combo stays
        // without a selection.
        this.storagePoolCombo.select(0);

        return composite;
    }

    @Override
    protected void okPressed() {
        // The fields are read here because the widgets are disposed once the dialog closes.
        this.name = this.nameText.getText().trim();
        int index = this.storagePoolCombo.getSelectionIndex();
        // An index of -1, as with no pools, leaves the chosen pool null.
        this.storagePool = index >= 0 ? this.storagePools[index] : null;
        super.okPressed();
    }

    /**
     * The trimmed name; null unless the dialog was closed with OK.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Null unless OK was pressed, and also null after OK when the combo had nothing selected.
     */
    public StoragePoolProxy getStoragePool() {
        return this.storagePool;
    }

}
