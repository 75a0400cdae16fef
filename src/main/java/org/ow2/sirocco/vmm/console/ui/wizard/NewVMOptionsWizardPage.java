/*
 * Collects the wizard's boot device and power-on choice on one page. Each widget change runs
 * dialogChanged, which caches the chosen device identifier and the checkbox state in fields that
 * the getters return. createControl calls it once at the end, so the defaults (hard disk, powered
 * on) are cached before any user input. The page starts complete because both defaults are already
 * valid.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewVMOptionsWizardPage extends WizardPage {

	private Combo bootDeviceCombo;
	private Button startVMButton;
	private String bootDevice;
	private boolean startVM;
	
	public NewVMOptionsWizardPage() {
		super("VM Options", "Virtual Machine", AbstractUIPlugin.imageDescriptorFromPlugin(
				"org.ow2.sirocco.vmm.console", "icons/server.png"));
		setMessage("VM options");
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		control.setLayout(gridLayout);

		Label label = new Label(control, SWT.NONE);
		label.setText("Boot device:");
		this.bootDeviceCombo = new Combo(control, SWT.DROP_DOWN | SWT.READ_ONLY);
		bootDeviceCombo.setItems(new String[] {"hard disk", "cdrom"});
		// combo data holds the device identifiers matching the displayed items
		bootDeviceCombo.setData(new String[] {"hd", "cdrom"});
		// Index 0 selects the "hard disk" item, whose identifier in the data array is "hd".
		bootDeviceCombo.select(0);
		bootDeviceCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(control, SWT.NONE);
		label.setText("Power on VM after creation:");
		this.startVMButton = new Button(control, SWT.CHECK);
		startVMButton.setSelection(true);
		startVMButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				dialogChanged();
			}
		});
		
		setControl(control);
		setPageComplete(true);
		// Without this call, getBootDevice would return null when the user never touches either
		// widget.
		dialogChanged();
	}
	
	private void dialogChanged() {
		// Maps the selection index into the parallel identifier array, e.g. index 1 (the "cdrom"
		// item) yields "cdrom". The read-only combo with an initial selection keeps the index in
		// range. Both arrays must keep the same order and length.
		this.bootDevice = ((String[])this.bootDeviceCombo.getData())[this.bootDeviceCombo.getSelectionIndex()];
		this.startVM = this.startVMButton.getSelection();
	}

	public String getBootDevice() {
		return this.bootDevice;
	}
	
	public boolean isStartVM() {
		return this.startVM;
	}

}
