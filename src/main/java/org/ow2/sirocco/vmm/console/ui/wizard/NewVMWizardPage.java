/*
 * Builds the first wizard page, where the user names the VM and picks memory, virtual CPU count
 * and disk size. Every text or selection change runs dialogChanged, which validates the fields in
 * order and caches the parsed numbers. Through updateStatus it then shows the first error or marks
 * the page complete. The page starts incomplete, so the wizard cannot advance until an edit has
 * passed validation. The name is read straight from its widget, while the numbers come from the
 * cached fields.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewVMWizardPage extends WizardPage {

	protected Text vmNameControl;

	protected Combo memoryMBControl;

	protected Combo numVCPUControl;

	protected Combo diskSizeMBControl;

	protected String vmName;

	protected int memoryMB;

	protected int numVCPU;

	protected int diskSizeMB;

	public NewVMWizardPage() {
		super("VirtualMachine", "Virtual Machine", AbstractUIPlugin.imageDescriptorFromPlugin("org.ow2.sirocco.vmm.console",
				"icons/server.png"));
		setMessage("Create a new Virtual Machine");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		Label label = new Label(composite, SWT.NONE);
		label.setText("VM name:");

		this.vmNameControl = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.vmNameControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vmNameControl.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText("Memory in Mbytes:");
		this.memoryMBControl = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.memoryMBControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.memoryMBControl.setItems(new String[] { "64", "128", "256", "512", "1024", "2048", "4096", "8192" });
		memoryMBControl.select(3);

		memoryMBControl.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText("Number of VCPU:");
		this.numVCPUControl = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.numVCPUControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.numVCPUControl.setItems(new String[] { "1", "2", "3", "4", "5", "6", "7", "8" });
		numVCPUControl.select(0);
		numVCPUControl.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setText("Disk size in MBytes:");
		// Without SWT.READ_ONLY the user can type any text here, which is why dialogChanged parses
		// and range-checks it.
		this.diskSizeMBControl = new Combo(composite, SWT.DROP_DOWN);
		this.diskSizeMBControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.diskSizeMBControl.setItems(new String[] {"512", "1024", "2048", "4096", "8192"});
		diskSizeMBControl.select(0);
		diskSizeMBControl.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		setControl(composite);
		// Starts incomplete because the name field is empty. Typing a name then fires validation,
		// which passes with the default 512 MB memory and 512 MB disk.
		setPageComplete(false);
	}

	/**
	 * Stops at the first failing check. Fields parsed before that check keep their new values, and
	 * later fields keep their previous ones.
	 */
	private void dialogChanged() {
		if (this.vmNameControl.getText().length() == 0) {
			updateStatus("VM name must be specified.");
			return;
		}

		String memoryMBString = this.memoryMBControl.getText();
		if (memoryMBString.length() == 0) {
			updateStatus("VM memory size must be specified.");
			return;
		}
		try {
			this.memoryMB = Integer.parseInt(memoryMBString);
			if (this.memoryMB <= 0) {
				// Reuses the parse-failure path so that "0" or "-64" get the same message as
				// non-numeric text.
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			updateStatus("Please enter a valid memory size");
			return;
		}
		
		// The items run from "1" to "8", so index plus one is the chosen count, e.g. index 3 gives
		// 4.
		this.numVCPU = this.numVCPUControl.getSelectionIndex() + 1;

		String diskSizeMBString = this.diskSizeMBControl.getText();
		if (diskSizeMBString.length() == 0) {
			updateStatus("Disk  size must be specified.");
			return;
		}
		try {
			this.diskSizeMB = Integer.parseInt(diskSizeMBString);
			if (this.diskSizeMB <= 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			updateStatus("Please enter a valid disk size");
			return;
		}

		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means the input is valid, so the error is cleared and the page becomes
		// complete. Any message blocks the page.
		setPageComplete(message == null);
	}

	public String getVmName() {
		return vmNameControl.getText();
	}

	public int getMemoryMB() {
		return this.memoryMB;
	}

	public int getNumVCPU() {
		return this.numVCPU;
	}

	public int getDiskSizeMB() {
		return this.diskSizeMB;
	}
}
