/*
 * Dialog that builds a VirtualDiskSpec from a capacity in MB and an optional base image picked
 * from the given storage pools. Every edit of the capacity runs validate, which shows the problem
 * in a red label and enables OK only for a positive whole number. Picking an image also raises the
 * capacity to the image's size when needed. Clear drops the image without touching the capacity.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.ow2.sirocco.vmm.api.VirtualDiskSpec;
import org.ow2.sirocco.vmm.api.Volume;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;

/**
 * Asks for a disk's capacity and an optional base image.
 */
public class AddDiskDialog extends Dialog {

	private StoragePoolProxy[] storagePools;

	private Text capacityText;

	private Text baseImageText;

	private Label errorLabel;

	/**
	 * Null means no base image. It is set by a pick and reset by Clear.
	 */
	private Volume baseImage;

	private VirtualDiskSpec diskSpec;

	public AddDiskDialog(Shell shell, StoragePoolProxy[] storagePools) {
		super(shell);
		this.storagePools = storagePools;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add Disk");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "OK", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		// validate must wait until the OK button exists because it enables or disables that
		// button. createDialogArea has already run, so the text field and label exist too. With
		// the field empty, OK starts disabled.
		this.validate();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(4, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Capacity (MB):");
		this.capacityText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		this.capacityText.setLayoutData(gd);
		// This fires on every change, including the setText in setBaseImage, so a raised capacity
		// is validated as well.
		this.capacityText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				AddDiskDialog.this.validate();
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText("Base image:");
		this.baseImageText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		this.baseImageText.setLayoutData(gd);

		Button selectButton = new Button(composite, SWT.PUSH);
		selectButton.setText("Select...");
		selectButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				SelectDiskImageDialog dialog = new SelectDiskImageDialog(getShell(), AddDiskDialog.this.storagePools, false);
				// A cancel or a null pick keeps the current image.
				if (dialog.open() == Window.OK && dialog.getDiskImage() != null) {
					AddDiskDialog.this.setBaseImage(dialog.getDiskImage());
				}
			}
		});

		Button clearButton = new Button(composite, SWT.PUSH);
		clearButton.setText("Clear");
		clearButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clear leaves the capacity as it is, so the validation state does not change.
				AddDiskDialog.this.baseImage = null;
				AddDiskDialog.this.baseImageText.setText("");
			}
		});

		this.errorLabel = new Label(composite, SWT.NONE);
		this.errorLabel.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		this.errorLabel.setLayoutData(gd);

		return composite;
	}

	private void setBaseImage(Volume image) {
		this.baseImage = image;
		this.baseImageText.setText(image.getName());
		// The disk must hold the whole image: an empty, invalid or smaller capacity is raised to
		// the image's.
		long capacityMB = this.parseCapacity();
		// For example, with a 2048 MB image an empty field parses to -1 and becomes 2048, while a
		// field holding 4096 stays 4096.
		if (capacityMB < image.getCapacityMB()) {
			this.capacityText.setText(Long.toString(image.getCapacityMB()));
		}
	}

	/**
	 * -1 when the capacity field is not a number.
	 */
	private long parseCapacity() {
		try {
			// trim allows surrounding spaces. Text that is not a long, including a number beyond
			// the long range, gives -1.
			return Long.parseLong(this.capacityText.getText().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void validate() {
		String message = null;
		// An empty field is checked first so it gets its own message. Text such as "abc" parses to
		// -1, and it falls under the second message along with zero and negatives.
		if (this.capacityText.getText().trim().length() == 0) {
			message = "Capacity must be specified.";
		} else if (this.parseCapacity() <= 0) {
			message = "Capacity must be a positive number of MB.";
		}
		this.errorLabel.setText(message == null ? "" : message);
		this.getButton(IDialogConstants.OK_ID).setEnabled(message == null);
	}

	@Override
	protected void okPressed() {
		this.diskSpec = new VirtualDiskSpec();
		// OK is enabled only while validate finds a positive number, so the parsed value here is
		// at least 1.
		this.diskSpec.setCapacityMB(this.parseCapacity());
		// This may be null when no image was picked or the pick was cleared.
		this.diskSpec.setVolume(this.baseImage);
		super.okPressed();
	}

	/**
	 * Null unless the dialog was closed with OK.
	 */
	public VirtualDiskSpec getVirtualDiskSpec() {
		return this.diskSpec;
	}

}
