/*
 * Checks the outline tree in both of its modes: VMs listed under their host, or VMs listed under
 * their resource partition or server pool.
 */
package org.ow2.sirocco.vmm.console.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.ow2.sirocco.vmm.console.AgentTestSupport;
import org.ow2.sirocco.vmm.console.model.ServerPoolProxy;

class OutlineViewContentProviderTest extends AgentTestSupport {
    final OutlineViewContentProvider tree = new OutlineViewContentProvider();

    @AfterEach
    void resetMode() {
        // The mode is set through a static method, so it outlives this instance; resetting it
        // keeps later tests in host mode.
        OutlineViewContentProvider.parentVMstoHost(true);
    }

    @Test
    void vmsUnderTheirHost() {
        ServerPoolProxy p1 = pool("p1");
        Object[] children = tree.getChildren(p1);
        assertEquals(List.of("lab", "p1"), names(tree.getElements(root())));
        assertEquals(List.of("h1", "h2", "prod"), names(children));
        assertEquals(List.of("web1", "vm1", "vm2"), names(tree.getChildren(children[0])));
        // children[2] is the prod partition, which in this mode shows only its sub-partition web.
        assertEquals(List.of("web"), names(tree.getChildren(children[2])));
    }

    @Test
    void vmsUnderTheirPartitionOrPool() {
        OutlineViewContentProvider.parentVMstoHost(false);
        Object[] children = tree.getChildren(pool("p1"));
        assertEquals(List.of("h1", "h2", "prod", "vm1", "vm2"), names(children));
        // In this mode hosts have no children, because their VMs appear under partitions or the
        // pool instead.
        assertFalse(tree.hasChildren(children[0]));
        Object[] prod = tree.getChildren(children[2]);
        assertEquals(List.of("web", "old"), names(prod));
        assertEquals(List.of("web1"), names(tree.getChildren(prod[0])));
    }
}
