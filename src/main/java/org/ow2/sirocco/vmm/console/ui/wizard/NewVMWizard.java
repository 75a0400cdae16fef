/*
 * Drives a five-page wizard for creating a virtual machine and turns the pages' answers into a
 * VirtualMachineConfigSpec and a CustomizationSpec. addPages builds the pages and hands the
 * storage pools to the disks page. When the user finishes, performFinish reads each page and fills
 * the specs, which callers then fetch through the getters along with the power-on flag.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import java.util.HashMap;

import org.eclipse.jface.wizard.Wizard;
import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;

public class NewVMWizard extends Wizard {

	VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
	CustomizationSpec customizationSpec = new CustomizationSpec();

	NewVMWizardPage newVMWizardPage;

	NewVMDisksWizardPage newVMDisksWizardPage;
	
	NewVMNetworkWizardPage newVMNetworkWizardPage;

	NewVMOptionsWizardPage newVMOptionsWizardPage;
	
	NewVMCustomizationWizardPage newVMCustomizationWizardPage;

	StoragePoolProxy[] storagePools;

	public NewVMWizard(StoragePoolProxy[] storagePools) {
		this.storagePools = storagePools;
	}

	/**
	 * The order of the addPage calls is the order in which the wizard shows the pages.
	 */
	public void addPages() {
		this.newVMWizardPage = new NewVMWizardPage();
		this.newVMDisksWizardPage = new NewVMDisksWizardPage(this.storagePools);
		this.newVMNetworkWizardPage = new NewVMNetworkWizardPage();
		this.newVMOptionsWizardPage = new NewVMOptionsWizardPage();
		this.newVMCustomizationWizardPage = new NewVMCustomizationWizardPage();

		addPage(this.newVMWizardPage);
		addPage(this.newVMDisksWizardPage);
		addPage(this.newVMNetworkWizardPage);
		addPage(this.newVMOptionsWizardPage);
		addPage(this.newVMCustomizationWizardPage);
	}

	public VirtualMachineConfigSpec getVMConfigSpec() {
		return this.vmConfigSpec;
	}

	public CustomizationSpec getCustomizationSpec() {
		return this.customizationSpec;
	}

	/**
	 * Reads the options page directly, so this is only meaningful after addPages has run.
	 */
	public boolean isStartVM() {
		return this.newVMOptionsWizardPage.isStartVM();
	}

	@Override
	public boolean performFinish() {
		vmConfigSpec.setName(newVMWizardPage.getVmName());
		vmConfigSpec.setMemoryMB(newVMWizardPage.getMemoryMB());
		vmConfigSpec.setNumVCPUs(newVMWizardPage.getNumVCPU());
		vmConfigSpec.setDiskSpecs(this.newVMDisksWizardPage.getDiskSpecs());
		vmConfigSpec.setCdromSpecs(this.newVMDisksWizardPage.getCdromSpecs());
		vmConfigSpec.setVnicSpecs(this.newVMNetworkWizardPage.getVNICSpecs());
		// A fresh map is set on each finish, so the only property it carries is bootDevice, e.g.
		// "hd" or "cdrom".
		vmConfigSpec.setProperties(new HashMap<String, String>());
		vmConfigSpec.getProperties().put("bootDevice", this.newVMOptionsWizardPage.getBootDevice());
		// Replaces the spec created at construction, so getCustomizationSpec returns that initial
		// instance only until finish.
		this.customizationSpec = this.newVMCustomizationWizardPage.getVMCustomizationSpec();
		return true;
	}

}
