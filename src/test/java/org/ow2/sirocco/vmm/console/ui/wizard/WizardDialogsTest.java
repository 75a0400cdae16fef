/*
 * Fills the new-VM wizard and its disk, CD-ROM, network and image dialogs through their widgets,
 * then checks the configuration spec the wizard builds. It also checks the input rules by which
 * each dialog enables or disables its OK button.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;
import org.ow2.sirocco.vmm.api.*;
import org.ow2.sirocco.vmm.console.AgentTestSupport;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;
import org.ow2.sirocco.vmm.console.ui.SaveVMImageDialog;

class WizardDialogsTest extends AgentTestSupport {

    static void pickImage(Shell dialog, int event) {
        // This answer must be set up before Select... is clicked, and exactly one image must be
        // listed. A plain selection still needs OK, while a default selection, as on double-click,
        // is expected to finish the choice without it.
        when(SelectDiskImageDialog.class, d -> {
            Table images = all(d.getShell(), Table.class).get(0);
            assertEquals(1, images.getItemCount());
            images.setSelection(0);
            images.notifyListeners(event, new Event());
            if (event == SWT.Selection) click(d.getShell(), "OK");
        });
        click(dialog, "Select...");
    }

    @Test
    void wizardBuildsTheConfigSpecOfItsPagesAndDialogs() {
        StoragePoolProxy[] pools = pool("p1").getStoragePools();
        NewVMWizard wizard = new NewVMWizard(pools);
        WizardDialog w = open(new WizardDialog(null, wizard));
        List<Combo> combos = all((Composite) w.getCurrentPage().getControl(), Combo.class);
        // Index 4 of the first combo yields 1024 MB and index 1 of the second yields 2 virtual
        // CPUs, as asserted below.
        combos.get(0).select(4);
        combos.get(1).select(1);
        fillWizard(w, "vmx", pools, d -> {
            all(d, Text.class).get(0).setText("100");
            pickImage(d, SWT.Selection);
        }, d -> {
            // OK stays disabled in this dialog until an ISO image is picked.
            assertFalse(button(d, "OK").isEnabled());
            pickImage(d, SWT.DefaultSelection);
        }, d -> {
            all(d, Text.class).get(0).setText("lan");
            Button generated = all(d, Button.class).get(0), fixed = all(d, Button.class).get(1);
            generated.setSelection(false);
            fixed.setSelection(true);
            // SWT's setSelection sends no selection event, so the listener that switches to a
            // static MAC is notified by hand.
            fixed.notifyListeners(SWT.Selection, new Event());
            // Mixed-case hex digits are accepted here.
            all(d, Text.class).get(1).setText("00:16:3E:0a:0b:0c");
        });
        VirtualMachineConfigSpec spec = wizard.getVMConfigSpec();
        assertEquals(List.of("vmx", 1024, 2), List.of(spec.getName(), spec.getMemoryMB(), spec.getNumVCPUs()));
        VirtualDiskSpec disk = spec.getDiskSpecs().get(0);
        assertEquals(1000, disk.getCapacityMB());
        assertEquals("base.img", disk.getVolume().getName());
        assertEquals("inst.iso", spec.getCdromSpecs().get(0).getIsoVolume().getName());
        VNICSpec nic = spec.getVnicSpecs().get(0);
        assertEquals(List.of("lan", "static", "00:16:3E:0a:0b:0c"), List.of(nic.getNetworkName(), nic.getAddressType(), nic.getMacAddress()));
        assertEquals(Map.of("bootDevice", "hd"), spec.getProperties());
    }

    @Test
    void addDiskRefusesEmptyNonNumericOrZeroCapacity() {
        // An empty pool array is enough for the capacity checks.
        Shell s = open(new AddDiskDialog(null, new StoragePoolProxy[0])).getShell();
        assertFalse(button(s, "OK").isEnabled());
        // Non-numeric, zero and empty capacities must each keep OK disabled.
        for (String capacity : List.of("abc", "0", "")) {
            all(s, Text.class).get(0).setText(capacity);
            assertFalse(button(s, "OK").isEnabled(), capacity);
        }
        all(s, Text.class).get(0).setText("2048");
        assertTrue(button(s, "OK").isEnabled());
    }

    @Test
    void addVnicRefusesEmptyNetworkOrMalformedStaticMac() {
        AddVNICDialog dialog = open(new AddVNICDialog(null));
        Shell s = dialog.getShell();
        Text network = all(s, Text.class).get(0), mac = all(s, Text.class).get(1);
        Button generated = all(s, Button.class).get(0), fixed = all(s, Button.class).get(1);
        assertFalse(button(s, "OK").isEnabled());
        network.setText("lan");
        assertTrue(button(s, "OK").isEnabled());
        generated.setSelection(false);
        fixed.setSelection(true);
        fixed.notifyListeners(SWT.Selection, new Event());
        assertTrue(mac.isEnabled());
        // This MAC has only five groups of hex digits, so the malformed static address disables
        // OK.
        mac.setText("00:16:3e:00:00");
        assertFalse(button(s, "OK").isEnabled());
        fixed.setSelection(false);
        generated.setSelection(true);
        generated.notifyListeners(SWT.Selection, new Event());
        // Back on a generated MAC, the field is disabled and its malformed text no longer blocks
        // OK.
        assertFalse(mac.isEnabled());
        click(s, "OK");
        assertEquals(List.of("lan", "generated"), List.of(dialog.getVNICSpec().getNetworkName(), dialog.getVNICSpec().getAddressType()));
    }

    @Test
    void saveImageRefusesAnEmptyName() {
        SaveVMImageDialog dialog = open(new SaveVMImageDialog(null, new StoragePoolProxy[0]));
        Text name = all(dialog.getShell(), Text.class).get(0);
        assertFalse(button(dialog.getShell(), "OK").isEnabled());
        name.setText("  ");
        assertFalse(button(dialog.getShell(), "OK").isEnabled());
        // Surrounding spaces are trimmed from the returned name, while a blank name is refused.
        name.setText(" gold ");
        click(dialog.getShell(), "OK");
        assertEquals("gold", dialog.getName());
    }
}
