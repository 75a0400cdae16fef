/*
 * Builds a wizard page where the user may choose to set the guest OS host name and the IP settings
 * of the primary virtual NIC, then turns those choices into a CustomizationSpec. Every checkbox,
 * combo and text edit calls dialogChanged, which recomputes which controls are enabled and,
 * through updateStatus, the error message and whether the page is complete. getVMCustomizationSpec
 * reads the widgets directly, so it only works after createControl has built them.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.VnicIPSettings;

public class NewVMCustomizationWizardPage extends WizardPage {

	private Button specifyHostNameButton;

	private Button specifyIPSettings;

	/**
	 * Item indexes are read as modes: 0 None, 1 DHCP, 2 Manual; only index 2 makes the address
	 * fields editable.
	 */
	private Combo ipAssignmentMode;

	private Text guestIPAddress;

	private Text guestSubnetMask;

	private Text guestGateway;

	private Text guestDNSServer;

	private Text guestDNSDomain;

	private Text guestHostName;

	public NewVMCustomizationWizardPage() {
		super("VirtualMachine", "Virtual Machine", AbstractUIPlugin.imageDescriptorFromPlugin(
				"org.ow2.sirocco.vmm.console", "icons/server.png"));
		this.setMessage("Customize guest OS");
	}

	/**
	 * Creates an optional label and a fixed-width single-line field that starts disabled and
	 * revalidates the page on every edit. With a null label the field takes the next grid cell
	 * directly, which puts it beside the host name checkbox.
	 */
	private Text newEntry(Composite c, String label) {
		if (label != null) {
			new Label(c, SWT.NULL).setText(label);
		}
		Text t = new Text(c, SWT.SINGLE | SWT.BORDER);
		t.setEnabled(false);
		final GridData gridData = new GridData();
		gridData.widthHint = 140;
		t.setLayoutData(gridData);
		t.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				NewVMCustomizationWizardPage.this.dialogChanged();
			}
		});
		return t;
	}

	/**
	 * Lays out a two-column grid: host name checkbox and field, an IP settings checkbox spanning
	 * both columns, then label and control pairs for the mode and each address field.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		this.specifyHostNameButton = new Button(container, SWT.CHECK);
		this.specifyHostNameButton.setText("Specify host name");
		this.guestHostName = this.newEntry(container, null);
		this.specifyHostNameButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				NewVMCustomizationWizardPage.this.dialogChanged();
			}
		});

		this.specifyIPSettings = new Button(container, SWT.CHECK);
		this.specifyIPSettings.setText("Specify IP settings of primary VNIC");
		GridData gridData = new GridData(SWT.BEGINNING);
		gridData.horizontalSpan = 2;
		this.specifyIPSettings.setLayoutData(gridData);

		new Label(container, SWT.NULL).setText("IP address assignement");
		this.ipAssignmentMode = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.ipAssignmentMode.setItems(new String[] { "None", "DHCP", "Manual" });
		this.ipAssignmentMode.select(0);
		this.ipAssignmentMode.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				NewVMCustomizationWizardPage.this.dialogChanged();
			}
		});

		this.guestIPAddress = this.newEntry(container, "IP Address:");
		this.guestSubnetMask = this.newEntry(container, "Subnet Mask:");
		this.guestGateway = this.newEntry(container, "Gateway:");
		this.guestDNSServer = this.newEntry(container, "DNS Server:");
		this.guestDNSDomain = this.newEntry(container, "Domain:");

		// Defaults are set only after every control exists, because each setText fires that
		// field's modify listener and dialogChanged reads all of them.
		this.guestIPAddress.setText("192.168.38.66");
		this.guestSubnetMask.setText("255.255.255.0");
		this.guestGateway.setText("192.168.38.254");
		this.guestDNSServer.setText("203.0.113.2");
		this.guestDNSDomain.setText("home");

		this.ipAssignmentMode.setEnabled(false);
		this.guestIPAddress.setEnabled(false);
		this.guestSubnetMask.setEnabled(false);
		this.guestGateway.setEnabled(false);
		this.guestDNSServer.setEnabled(false);
		this.guestDNSDomain.setEnabled(false);

		this.specifyIPSettings.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				NewVMCustomizationWizardPage.this.dialogChanged();
			}
		});

		this.setControl(container);
		// The page starts complete because both checkboxes start unchecked, so there is nothing to
		// validate yet.
		this.setPageComplete(true);

	}

	/**
	 * Recomputes enablement and validity from the current widget state; the first failing check
	 * sets its message and returns, so only one error shows at a time.
	 */
	private void dialogChanged() {
		this.guestHostName.setEnabled(this.specifyHostNameButton.getSelection());
		// A checked box with an empty host name blocks the page before any IP check runs.
		if (this.specifyHostNameButton.getSelection() && this.guestHostName.getText().length() == 0) {
			this.updateStatus("Illegal host name");
			return;
		}
		// IP fields are only editable for manual assignment
		boolean enableIPButtons;
		if (this.specifyIPSettings.getSelection() && this.ipAssignmentMode.getSelectionIndex() == 2) {
			enableIPButtons = true;
		} else {
			enableIPButtons = false;
		}
		// The combo follows the IP checkbox alone, but the address fields also need Manual mode;
		// for example, checked with DHCP selected enables the combo and leaves all five fields
		// disabled.
		this.ipAssignmentMode.setEnabled(this.specifyIPSettings.getSelection());
		this.guestIPAddress.setEnabled(enableIPButtons);
		this.guestSubnetMask.setEnabled(enableIPButtons);
		this.guestGateway.setEnabled(enableIPButtons);
		this.guestDNSDomain.setEnabled(enableIPButtons);
		this.guestDNSServer.setEnabled(enableIPButtons);
		// Only the address and mask are required; gateway, DNS server and domain may be left
		// empty.
		if (enableIPButtons) {
			if (this.guestIPAddress.getText().length() == 0) {
				this.updateStatus("IP address must be specified.");
				return;
			}
			if (this.guestSubnetMask.getText().length() == 0) {
				this.updateStatus("Subnet mask must be specified.");
				return;
			}

		}
		this.updateStatus(null);
	}

	/**
	 * Returns null when neither checkbox is checked; otherwise builds a new spec from the current
	 * widget text, whether or not those fields are enabled.
	 */
	CustomizationSpec getVMCustomizationSpec() {
		if (this.specifyHostNameButton.getSelection() || this.specifyIPSettings.getSelection()) {
			CustomizationSpec custSpec = new CustomizationSpec();
			if (this.specifyHostNameButton.getSelection()) {
				custSpec.setGuestOsHostName(this.guestHostName.getText());
			}
			if (this.specifyIPSettings.getSelection()) {
				custSpec.setGuestOsDomain(this.guestDNSDomain.getText());
				List<String> dnsServerList = new ArrayList<String>();
				dnsServerList.add(this.guestDNSServer.getText());
				custSpec.setGuestOsDnsServerList(dnsServerList);
				VnicIPSettings guestIPSettings = new VnicIPSettings();
				List<VnicIPSettings> vnicList = new ArrayList<VnicIPSettings>();
				vnicList.add(guestIPSettings);
				custSpec.setVnicIpSettingsList(vnicList);
				// Maps the combo index to a mode; any index other than 1 or 2, including 0, gives
				// NONE.
				if (this.ipAssignmentMode.getSelectionIndex() == 2) {
					guestIPSettings.setIpAssignmentMode(VnicIPSettings.IpAssignmentMode.FIXED);
				} else if (this.ipAssignmentMode.getSelectionIndex() == 1) {
					guestIPSettings.setIpAssignmentMode(VnicIPSettings.IpAssignmentMode.DHCP);
				} else {
					guestIPSettings.setIpAssignmentMode(VnicIPSettings.IpAssignmentMode.NONE);
				}
				// Address, mask and gateway are copied for both FIXED and DHCP, so with DHCP the
				// values in the disabled fields are still sent.
				if (guestIPSettings.getIpAssignmentMode() != VnicIPSettings.IpAssignmentMode.NONE) {
					guestIPSettings.setIpAddress(this.guestIPAddress.getText());
					guestIPSettings.setSubnetMask(this.guestSubnetMask.getText());
					guestIPSettings.setGateway(this.guestGateway.getText());
				}
			} else {
				// When only the host name is requested, the VNIC and DNS lists are set to empty
				// lists rather than left unset.
				custSpec.setVnicIpSettingsList(new ArrayList<VnicIPSettings>());
				custSpec.setGuestOsDnsServerList(new ArrayList<String>());
			}

			Map<String, Object> guestOsCustomizationParams = new HashMap<String, Object>();
			custSpec.setGuestOsCustomizationParams(guestOsCustomizationParams);
			return custSpec;

		}
		return null;
	}

	/**
	 * A null message clears the error and marks the page complete; any other message is shown and
	 * keeps the user from finishing or advancing past this page.
	 */
	private void updateStatus(String message) {
		this.setErrorMessage(message);
		this.setPageComplete(message == null);
	}

}
