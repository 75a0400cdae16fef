/* Stand-in for the VMM agent (a server that commands hypervisors, not rebuilt here): a resource partition of a
   server pool, with an optional memory limit over the running VMs of it and its sub-partitions. */
package org.ow2.sirocco.vmm.agent;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.InsufficientResourcesException;
import org.ow2.sirocco.vmm.api.ResourcePartitionMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

public class ResourcePartitionImpl implements ResourcePartitionMXBean {

    private final StandInAgent agent;

    final ServerPoolImpl pool;

    private final ResourcePartitionImpl parent;

    private final String name;

    final String path;

    private final ObjectName objectName;

    /** 0: no limit. */
    private final long memoryMB;

    private final List<ResourcePartitionImpl> subPartitions = new ArrayList<>();

    final List<VirtualMachineImpl> vms = new ArrayList<>();

    ResourcePartitionImpl(StandInAgent agent, ServerPoolImpl pool, ResourcePartitionImpl parent, String name,
            String path, long memoryMB) {
        this.agent = agent;
        this.pool = pool;
        this.parent = parent;
        this.name = name;
        this.path = path;
        this.memoryMB = memoryMB;
        this.objectName = agent.register(this, "ResourcePartition", path);
        if (parent != null) {
            parent.subPartitions.add(this);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<ResourcePartitionMXBean> getSubPartitions() {
        synchronized (this.agent) {
            return new ArrayList<>(this.subPartitions);
        }
    }

    @Override
    public List<VirtualMachineMXBean> getVirtualMachines() {
        synchronized (this.agent) {
            return new ArrayList<>(this.vms);
        }
    }

    @Override
    public VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException {
        synchronized (this.agent) {
            return this.pool.provision(vmSpec, start, null, this);
        }
    }

    @Override
    public void removeSubPartition(ResourcePartitionMXBean partition) throws VMMException {
        synchronized (this.agent) {
            ResourcePartitionImpl removed = this.agent.resolve(partition, ResourcePartitionImpl.class);
            if (!this.subPartitions.remove(removed)) {
                throw new VMMException("Cannot remove partition: it is not a sub-partition of " + this.name);
            }
            int before = this.vms.size();
            removed.moveVMsTo(this);
            removed.drop();
            this.agent.log("removeSubPartition " + removed.path + ": " + (this.vms.size() - before) + " VMs moved to "
                    + this.path);
        }
    }

    private void moveVMsTo(ResourcePartitionImpl target) {
        this.subPartitions.forEach(p -> p.moveVMsTo(target));
        this.vms.forEach(vm -> vm.partition = target);
        target.vms.addAll(this.vms);
        this.vms.clear();
    }

    /** Memory of the VMs that are not halted, in this partition and below. */
    private long usedMB() {
        return this.vms.stream().filter(vm -> !vm.state.equals("halted")).mapToLong(vm -> vm.memoryMB).sum()
                + this.subPartitions.stream().mapToLong(ResourcePartitionImpl::usedMB).sum();
    }

    /** Refuses a VM of that memory if this partition or one above would exceed its limit. */
    void checkRoom(long memory, String vmName) throws VMMException {
        for (ResourcePartitionImpl p = this; p != null; p = p.parent) {
            if (p.memoryMB > 0 && p.usedMB() + memory > p.memoryMB) {
                throw new InsufficientResourcesException("Partition " + p.name + " uses " + p.usedMB() + " MB of its "
                        + p.memoryMB + " MB limit, VM " + vmName + " needs " + memory + " MB");
            }
        }
    }

    void drop() {
        this.subPartitions.forEach(ResourcePartitionImpl::drop);
        this.agent.unregister(this.objectName);
    }
}
