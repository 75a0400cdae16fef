/*
 * Checks the console model proxies against the shared test agent. It covers aggregate figures of
 * the root domain, how refused state changes and over-large provisioning surface, proxy equality
 * across repeated reads, and when volume lists are re-read. The expected numbers describe that
 * agent: three hosts, one of them stopped, and five VMs.
 */
package org.ow2.sirocco.vmm.console.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.ow2.sirocco.vmm.api.InsufficientResourcesException;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.console.AgentTestSupport;

class ModelTest extends AgentTestSupport {

    @Test
    void aggregatesSumEveryHostVmAndStoragePoolBelowTheRootDomain() {
        AdminDomain r = root();
        assertEquals(List.of(14, 10, 3, 1, 5), List.of(r.getNumberOfCpuCores(), r.getNumberOfVirtualCpuCores(),
                r.getNumberOfPhysicalHosts(), r.getNumberOfStoppedHosts(), r.getNumberOfVirtualMachines()));
        // Worked out, 14336 MB of memory with 11776 MB free leaves 2560 MB in use, and 15000 MB of
        // storage with 13300 MB free leaves 1700 MB in use.
        assertEquals(List.of(14336L, 11776L, 15000L, 13300L), List.of(r.getAggregateMemoryCapacityMB(),
                r.getAggregateFreeMemoryMB(), r.getAggregateStorageCapacityMB(), r.getAggregateFreeStorageMB()));
    }

    @Test
    void refusedTransitionArrivesAsVMMExceptionOnAnyThread() throws Exception {
        VirtualMachineProxy vm1 = vm("vm1");
        // vm1 is halted, as the last assertion confirms, so resume is refused.
        assertThrows(VMMException.class, vm1::resume);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                vm1.pause();
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        // The worker thread has no context class loader, yet the exception must still arrive as
        // exactly VMMException. If pause threw nothing, thrown.get() is null and the check fails.
        t.setContextClassLoader(null);
        t.start();
        t.join();
        assertEquals(VMMException.class, thrown.get().getClass());
        assertEquals("halted", vm1.getState());
    }

    @Test
    void provisioningPastPoolOrPartitionCapacityIsRefused() {
        ServerPoolProxy p1 = pool("p1");
        ResourcePartitionProxy prod = p1.getRootResourcePartition().getSubPartitions()[0];
        // 100000 MB is far above the 14336 MB of memory the whole root domain holds, while 600 MB
        // is already past what the prod partition allows.
        assertThrows(InsufficientResourcesException.class, () -> p1.createVirtualMachine(spec("big", 100000), null, true, true));
        assertThrows(InsufficientResourcesException.class, () -> prod.createVirtualMachine(spec("over", 600), null, true, true));
        assertNull(vm("big"));
        assertNull(vm("over"));
    }

    @Test
    void proxiesOfOneAgentObjectAreEqualAcrossReads() {
        HostProxy[] a = pool("p1").getHosts(), b = pool("p1").getHosts();
        assertEquals(a[0], b[0]);
        // Equal proxies must also share hash codes, as the equals contract requires for hash-based
        // collections.
        assertEquals(a[0].hashCode(), b[0].hashCode());
        assertNotEquals(a[0], b[1]);
        assertEquals(pool("p1"), pool("p1"));
        assertEquals(root().getSubDomains()[0], root().getSubDomains()[0]);
        assertEquals(a[0].getResidentVMs()[1], b[0].getResidentVMs()[1]);
        assertEquals(a[0].getResidentVMs()[1].hashCode(), b[0].getResidentVMs()[1].hashCode());
        ResourcePartitionProxy prod = pool("p1").getRootResourcePartition().getSubPartitions()[0];
        assertEquals(prod, pool("p1").getRootResourcePartition().getSubPartitions()[0]);
    }

    @Test
    void storagePoolVolumesAreReadAgainOnlyOnRefresh() throws Exception {
        StoragePoolProxy s2 = pool("p1").getStoragePools()[1];
        // getVolumes(false) returns the list read before. After makeImage it stays empty until
        // getVolumes(true) reads the pool again.
        assertEquals(List.of(), s2.getVolumes(false));
        vm("vm1").makeImage("img", s2);
        assertEquals(List.of(), s2.getVolumes(false));
        assertEquals(List.of("img"), names(s2.getVolumes(true).toArray()));
    }

    /**
     * Only name and memory are set; every other spec field keeps its default.
     */
    static VirtualMachineConfigSpec spec(String name, int memoryMB) {
        VirtualMachineConfigSpec s = new VirtualMachineConfigSpec();
        s.setName(name);
        s.setMemoryMB(memoryMB);
        return s;
    }
}
