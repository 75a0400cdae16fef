/*
 * Drives Application.connect through its URL prompt with scripted answers to the input and error
 * dialogs. It then checks the refusal message that was shown and the newly connected root domain.
 */
package org.ow2.sirocco.vmm.console.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.ow2.sirocco.vmm.console.AgentTestSupport;
import org.ow2.sirocco.vmm.console.model.AdminDomain;

class ApplicationTest extends AgentTestSupport {

    static Text text(InputDialog d) {
        // Returns the first text field found in the dialog's shell.
        return all(d.getShell(), Text.class).get(0);
    }

    @Test
    void startRefusesAnEmptyOrDeadUrlWithItsReasonThenConnectsToTheAgent() throws Exception {
        // outside OSGi the plug-in is not started: one with a plain preference store stands in for it
        PreferenceStore store = new PreferenceStore();
        store.setDefault(VMManagerPlugin.AGENT_URL_PREFERENCE, VMManagerPlugin.DEFAULT_AGENT_URL);
        Field plugin = VMManagerPlugin.class.getDeclaredField("plugin");
        // The field is private and static, so it needs setAccessible, and null serves as the
        // receiver.
        plugin.setAccessible(true);
        plugin.set(null, new VMManagerPlugin() {
            public IPreferenceStore getPreferenceStore() {
                return store;
            }
        });
        // Swaps the port for 1, so a URL containing ':9999/' becomes ':1/', where the connection
        // is refused.
        String dead = url.replaceFirst(":\\d+/", ":1/");
        List<String> shown = new ArrayList<>();
        when(InputDialog.class, d -> {
            assertEquals(VMManagerPlugin.DEFAULT_AGENT_URL, text(d).getText());
            text(d).setText(" ");
            // A URL of whitespace alone disables OK.
            assertFalse(button(d.getShell(), "OK").isEnabled());
            text(d).setText(dead);
            click(d.getShell(), "OK");
        });
        when(MessageDialog.class, d -> {
            all(d.getShell(), Label.class).forEach(l -> shown.add(l.getText()));
            click(d.getShell(), "OK");
            // The second answer is set up only once the error dialog appears, so the working URL
            // is entered after the refusal.
            when(InputDialog.class, again -> {
                text(again).setText(url);
                click(again.getShell(), "OK");
            });
        });
        AdminDomain before = root();
        assertTrue(Application.connect());
        assertTrue(shown.stream().anyMatch(m -> m.startsWith("Cannot connect to " + dead) && m.contains("Connection refused")),
                shown.toString());
        // connect replaces the root domain instead of reusing the earlier object.
        assertNotSame(before, root());
        assertEquals("lab", root().getSubDomains()[0].getName());
        // Clears the static field again so later tests don't see this instance.
        plugin.set(null, null);
    }
}
