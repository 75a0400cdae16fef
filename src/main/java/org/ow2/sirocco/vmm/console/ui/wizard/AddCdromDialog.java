/*
 * Dialog that asks for one ISO image and returns it as a VirtualCdromSpec. The image is picked
 * through a SelectDiskImageDialog over the given storage pools; the read-only text only shows the
 * picked name. OK stays disabled until a pick succeeds, so okPressed always has an image to put
 * into the spec.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ow2.sirocco.vmm.api.VirtualCdromSpec;
import org.ow2.sirocco.vmm.api.Volume;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;

/**
 * Asks for the ISO image of a CDROM.
 */
public class AddCdromDialog extends Dialog {

	/**
	 * These pools are passed unchanged to each image selection dialog.
	 */
	private StoragePoolProxy[] storagePools;

	private Text isoImageText;

	/**
	 * Set only by a successful pick; a later pick replaces it, and nothing clears it.
	 */
	private Volume isoImage;

	private VirtualCdromSpec cdromSpec;

	public AddCdromDialog(Shell shell, StoragePoolProxy[] storagePools) {
		super(shell);
		this.storagePools = storagePools;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add CDROM");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = createButton(parent, IDialogConstants.OK_ID, "OK", true);
		// OK stays disabled until an ISO image is chosen.
		button.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(3, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("ISO image:");
		// Read-only, so the name shown can come only from the selection dialog.
		this.isoImageText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		this.isoImageText.setLayoutData(gd);

		Button selectButton = new Button(composite, SWT.PUSH);
		selectButton.setText("Select...");
		selectButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The selection dialog opens modally over this one. A cancel or a null pick leaves
				// the previous image and the OK state unchanged.
				SelectDiskImageDialog dialog = new SelectDiskImageDialog(getShell(), AddCdromDialog.this.storagePools, true);
				if (dialog.open() == Window.OK && dialog.getDiskImage() != null) {
					AddCdromDialog.this.isoImage = dialog.getDiskImage();
					AddCdromDialog.this.isoImageText.setText(AddCdromDialog.this.isoImage.getName());
					AddCdromDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
			}
		});

		return composite;
	}

	@Override
	protected void okPressed() {
		// The spec is built only here, which is why getVirtualCdromSpec stays null after Cancel.
		this.cdromSpec = new VirtualCdromSpec();
		this.cdromSpec.setIsoVolume(this.isoImage);
		super.okPressed();
	}

	/**
	 * Null unless the dialog was closed with OK.
	 */
	public VirtualCdromSpec getVirtualCdromSpec() {
		return this.cdromSpec;
	}

}
