/*
 * Runs the command handlers against the test agent and checks the effect on the agent side. The
 * checks cover VM states, log lines written to standard output or error, VMs created through the
 * scripted provisioning wizard, a saved image and a removed partition. Dialog answers are set up
 * before the command that opens the dialog runs.
 */
package org.ow2.sirocco.vmm.console.ui.handler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;
import org.ow2.sirocco.vmm.console.AgentTestSupport;
import org.ow2.sirocco.vmm.console.model.ResourcePartitionProxy;
import org.ow2.sirocco.vmm.console.model.ServerPoolProxy;
import org.ow2.sirocco.vmm.console.model.VirtualMachineProxy;
import org.ow2.sirocco.vmm.console.ui.SaveVMImageDialog;

class HandlersTest extends AgentTestSupport {

    @Test
    void vmHandlersChangeTheVmStateOnTheAgent() throws Throwable {
        VirtualMachineProxy vm1 = vm("vm1");
        List<AbstractHandler> handlers = List.of(new StartVMHandler(), new SuspendVMHandler(), new ResumeVMHandler(),
                new PauseVMHandler(), new UnpauseVMHandler(), new RebootVMHandler(), new ShutdownVMHandler());
        // The state at index i is the one expected after handler i runs; vm1 starts halted, and
        // reboot leaves it running.
        List<String> states = List.of("running", "suspended", "running", "paused", "running", "running", "halted");
        String out = stdout(() -> {
            for (int i = 0; i < handlers.size(); i++) {
                assertNull(handlers.get(i).execute(event(vm1, Map.of())));
                assertEquals(states.get(i), vm1.getState(), handlers.get(i).getClass().getSimpleName());
            }
        });
        // There must be one output line per transition, its first word naming the operation, in
        // the order the handlers ran.
        assertEquals(List.of("start", "suspend", "resume", "pause", "unpause", "reboot", "shutdown"),
                out.lines().map(l -> l.split(" ")[0]).toList());
    }

    @Test
    void refusedTransitionGoesToTheLog() throws Exception {
        VirtualMachineProxy vm2 = vm("vm2");
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Autoflush keeps nothing buffered, and the finally block restores the old stream even if
        // the handler throws.
        System.setErr(new PrintStream(err, true));
        try {
            assertNull(new StartVMHandler().execute(event(vm2, Map.of())));
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().contains("vm2"), err.toString());
        // Starting a VM that is already running is refused: the handler returns null, writes an
        // error naming vm2, and the state stays unchanged.
        assertEquals("running", vm2.getState());
    }

    @Test
    void policyHandlersReachThePoolAndTheDomain() throws Throwable {
        String out = stdout(() -> {
            new SetVMPlacementPolicyHandler().execute(event(pool("p1"),
                    Map.of("org.ow2.sirocco.vmm.console.vmplacementpolicy", "Consolidation")));
            new TriggerPolicyHandler().execute(event(root().getSubDomains()[0], Map.of()));
            // Waiting inside the capture lets output from work the handlers leave running still
            // land in it.
            waitForJobs();
        });
        // The earlier policy of /p1 was null. DomainImpl increments policyRuns from 0 before
        // logging, so the first trigger of lab prints run 1.
        assertEquals(List.of("setVMPlacementPolicy /p1: null -> Consolidation", "triggerVMManagementPolicy lab: run 1"),
                out.lines().toList());
    }

    /**
     * memoryIndex selects an entry in the first combo of the first wizard page; in the wizard
     * test, index 4 gave 1024 MB. The disk and network dialogs get 300 and lan, and null stands
     * where the wizard test fills the CD-ROM dialog.
     */
    static void provision(AbstractHandler handler, Object target, String name, int memoryIndex) throws Exception {
        when(WizardDialog.class, w -> {
            all((Composite) w.getCurrentPage().getControl(), Combo.class).get(0).select(memoryIndex);
            fillWizard(w, name, pool("p1").getStoragePools(), d -> all(d, Text.class).get(0).setText("300"), null,
                    d -> all(d, Text.class).get(0).setText("lan"));
        });
        handler.execute(event(target, Map.of()));
        waitForJobs();
    }

    @Test
    void provisionOnAServerPoolCreatesTheVmFromTheWizard() throws Exception {
        ServerPoolProxy p1 = pool("p1");
        provision(new ProvisionVMHandler(), p1, "new1", 3);
        assertEquals("running", vm("new1").getState());
        assertTrue(names(p1.getRootResourcePartition().getVirtualMachines()).contains("new1"));
    }

    @Test
    void provisionPastAPartitionLimitShowsTheRefusal() throws Exception {
        List<String> shown = new ArrayList<>();
        when(MessageDialog.class, d -> {
            all(d.getShell(), Label.class).forEach(l -> shown.add(l.getText()));
            click(d.getShell(), "OK");
        });
        provision(new ProvisionVMHandler(), pool("p1").getRootResourcePartition().getSubPartitions()[0], "big", 4);
        // Index 4 asks for 1024 MB, more than the 600 MB that prod already refuses. The test waits
        // until the refusal message has been shown.
        waitFor(() -> !shown.isEmpty());
        assertTrue(shown.contains("Not enough resource capacity"), shown.toString());
        assertNull(vm("big"));
    }

    @Test
    void newVmOnAHostCreatesItThere() throws Exception {
        provision(new NewVMHandler(), pool("p1").getHosts()[0], "new2", 3);
        assertTrue(names(pool("p1").getHosts()[0].getResidentVMs()).contains("new2"));
    }

    @Test
    void templateSavesAHaltedVmAsAnImageOfTheChosenPool() throws Exception {
        when(SaveVMImageDialog.class, d -> {
            all(d.getShell(), Text.class).get(0).setText("gold");
            // Index 1 picks the second storage pool, which the final assertion reads back.
            all(d.getShell(), Combo.class).get(0).select(1);
            click(d.getShell(), "OK");
        });
        new TemplateVMHandler().execute(event(vm("vm1"), Map.of()));
        waitForJobs();
        // true forces a fresh read, since the volume list is otherwise kept from the earlier read.
        assertEquals(List.of("gold"), names(pool("p1").getStoragePools()[1].getVolumes(true).toArray()));
    }

    @Test
    void removeTakesAPartitionAwayOnlyAfterOkAndMovesItsVmsUp() throws Exception {
        ResourcePartitionProxy prod = pool("p1").getRootResourcePartition().getSubPartitions()[0];
        answer("Cancel");
        new RemoveObjectHandler().execute(event(prod.getSubPartitions()[0], Map.of()));
        // Cancel leaves the sub-partition web in place.
        assertEquals(List.of("web"), names((Object[]) prod.getSubPartitions()));
        answer("OK");
        new RemoveObjectHandler().execute(event(prod.getSubPartitions()[0], Map.of()));
        assertEquals(0, prod.getSubPartitions().length);
        // web1, formerly in web, now sits in prod beside old.
        assertEquals(List.of("old", "web1"), names((Object[]) prod.getVirtualMachines()));
    }
}
