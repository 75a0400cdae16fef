/* Stand-in for the VMM agent (a server that commands hypervisors, not rebuilt here): a server pool, which places
   new VMs on its hosts and their disks in its storage pools. */
package org.ow2.sirocco.vmm.agent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.HostMXBean;
import org.ow2.sirocco.vmm.api.InsufficientResourcesException;
import org.ow2.sirocco.vmm.api.ResourcePartitionMXBean;
import org.ow2.sirocco.vmm.api.ServerPoolMXBean;
import org.ow2.sirocco.vmm.api.StoragePoolMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualDiskSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

public class ServerPoolImpl implements ServerPoolMXBean {

    private final StandInAgent agent;

    private final String name;

    final String path;

    private final ObjectName objectName;

    final List<HostImpl> hosts = new ArrayList<>();

    final List<StoragePoolImpl> storagePools = new ArrayList<>();

    final ResourcePartitionImpl rootPartition;

    private String placementPolicy;

    ServerPoolImpl(StandInAgent agent, DomainImpl domain, String name, String path) {
        this.agent = agent;
        this.name = name;
        this.path = path;
        this.objectName = agent.register(this, "ServerPool", path);
        this.rootPartition = new ResourcePartitionImpl(agent, this, null, "root", path, 0);
        domain.serverPools.add(this);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<HostMXBean> getHosts() {
        synchronized (this.agent) {
            return new ArrayList<>(this.hosts);
        }
    }

    @Override
    public List<StoragePoolMXBean> getStoragePools() {
        synchronized (this.agent) {
            return new ArrayList<>(this.storagePools);
        }
    }

    @Override
    public ResourcePartitionMXBean getRootResourcePartition() {
        return this.rootPartition;
    }

    @Override
    public VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException {
        synchronized (this.agent) {
            return provision(vmSpec, start, null, this.rootPartition);
        }
    }

    @Override
    public void deleteHost(HostMXBean host) throws VMMException {
        synchronized (this.agent) {
            HostImpl removed = this.agent.resolve(host, HostImpl.class);
            if (!this.hosts.remove(removed)) {
                throw new VMMException("Cannot delete host: it is not a host of server pool " + this.name);
            }
            removed.drop();
            this.agent.log("deleteHost " + removed.path);
        }
    }

    @Override
    public void setVMPlacementPolicy(String policyName) {
        synchronized (this.agent) {
            this.agent.log("setVMPlacementPolicy " + this.path + ": " + this.placementPolicy + " -> " + policyName);
            this.placementPolicy = policyName;
        }
    }

    VirtualMachineImpl findVm(String vmName) {
        return this.hosts.stream().flatMap(h -> h.vms.stream()).filter(vm -> vm.name.equals(vmName)).findFirst()
                .orElse(null);
    }

    /** Creates a VM on the given host (null: the powered-on host with most free memory) in the partition. */
    VirtualMachineImpl provision(VirtualMachineConfigSpec spec, boolean start, HostImpl host,
            ResourcePartitionImpl partition) throws VMMException {
        String vmName = spec.getName();
        if (vmName == null || vmName.isBlank() || findVm(vmName) != null) {
            throw new VMMException("Cannot create VM \"" + vmName + "\": empty name or already used in " + this.name);
        }
        if (spec.getMemoryMB() <= 0) {
            throw new VMMException("Cannot create VM " + vmName + ": its memory size must be positive");
        }
        long memory = spec.getMemoryMB();
        if (host != null) {
            host.checkRoom(memory, vmName);
        } else {
            host = this.hosts.stream().filter(h -> h.on && h.getFreeMemoryMB() >= memory)
                    .max(Comparator.comparingLong(HostImpl::getFreeMemoryMB))
                    .orElseThrow(() -> new InsufficientResourcesException("No powered-on host of server pool "
                            + this.name + " has " + memory + " MB of free memory for VM " + vmName));
        }
        partition.checkRoom(memory, vmName);
        Map<StoragePoolImpl, Long> disks = new LinkedHashMap<>();
        for (VirtualDiskSpec disk : spec.getDiskSpecs() == null ? List.<VirtualDiskSpec>of() : spec.getDiskSpecs()) {
            long size = Math.max(0, disk.getCapacityMB());
            String base = disk.getVolume() == null ? null : disk.getVolume().getName();
            StoragePoolImpl target = this.storagePools.stream().filter(sp -> sp.findVolume(base) != null)
                    .findFirst().orElse(null);
            if (target == null) {
                target = this.storagePools.stream()
                        .filter(sp -> sp.getFreeSpaceMB() - disks.getOrDefault(sp, 0L) >= size).findFirst()
                        .orElse(null);
            }
            if (target == null || target.getFreeSpaceMB() - disks.getOrDefault(target, 0L) < size) {
                throw new InsufficientResourcesException("No storage pool of server pool " + this.name + " has "
                        + size + " MB of free space for a disk of VM " + vmName);
            }
            disks.merge(target, size, Long::sum);
        }
        VirtualMachineImpl vm = new VirtualMachineImpl(this.agent, host, partition, vmName, host.path + "/" + vmName,
                Math.max(1, spec.getNumVCPUs()), memory, start ? "running" : "halted");
        disks.forEach((sp, size) -> {
            sp.allocatedMB += size;
            vm.disks.put(sp, size);
        });
        this.agent.log("create " + vmName + " on " + host.path + " in partition " + partition.path + " with "
                + disks.values().stream().mapToLong(Long::longValue).sum() + " MB of disks: " + vm.state);
        return vm;
    }

    void drop() {
        new ArrayList<>(this.hosts).forEach(HostImpl::drop);
        this.storagePools.forEach(StoragePoolImpl::drop);
        this.rootPartition.drop();
        this.agent.unregister(this.objectName);
    }
}
