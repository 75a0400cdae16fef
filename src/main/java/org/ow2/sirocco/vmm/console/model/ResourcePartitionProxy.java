/*
 * Wraps one ResourcePartitionMXBean inside the partition tree of a server pool. Each sub-partition
 * wrapper gets the same root pool and this wrapper as its parent. getParent therefore walks back
 * up to the pool's root partition, whose parent is null. VM listing, VM creation and sub-partition
 * removal go straight to the agent.
 */
package org.ow2.sirocco.vmm.console.model;

import java.util.ArrayList;
import java.util.List;

import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.ResourcePartitionMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

/**
 * A resource partition of a server pool, nested below the pool's root partition.
 */
public class ResourcePartitionProxy extends ManagedObjectProxy {

    /**
     * Passed unchanged to every sub-partition. VirtualMachineProxy.getHost uses it as the pool of
     * the host wrappers it builds.
     */
    private final ServerPoolProxy rootServerPool;

    private final ResourcePartitionProxy parent;

    private final ResourcePartitionMXBean partition;

    ResourcePartitionProxy(ServerPoolProxy rootServerPool, ResourcePartitionProxy parent,
            ResourcePartitionMXBean partition) {
        super(partition);
        this.rootServerPool = rootServerPool;
        this.parent = parent;
        this.partition = partition;
    }

    public String getName() {
        return this.partition.getName();
    }

    public ServerPoolProxy getRootServerPool() {
        return this.rootServerPool;
    }

    /**
     * Null for the pool's root partition.
     */
    public ResourcePartitionProxy getParent() {
        return this.parent;
    }

    /**
     * Builds new wrappers on each call; the tree relies on ManagedObjectProxy equality to keep its
     * expansion state.
     */
    public ResourcePartitionProxy[] getSubPartitions() {
        List<ResourcePartitionProxy> result = new ArrayList<ResourcePartitionProxy>();
        for (ResourcePartitionMXBean subPartition : this.partition.getSubPartitions()) {
            result.add(new ResourcePartitionProxy(this.rootServerPool, this, subPartition));
        }
        return result.toArray(new ResourcePartitionProxy[result.size()]);
    }

    /**
     * Leaves the host null, so getHost on these VMs asks the agent for each VM's host.
     */
    public VirtualMachineProxy[] getVirtualMachines() {
        return VirtualMachineProxy.wrap(null, this, this.partition.getVirtualMachines());
    }

    public VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException {
        return this.partition.createVirtualMachine(vmSpec, custSpec, start, sync);
    }

    /**
     * Hands the agent the sub-partition's own MXBean; the agent decides whether the removal is
     * refused.
     */
    public void removeSubPartition(ResourcePartitionProxy subPartition) throws VMMException {
        this.partition.removeSubPartition(subPartition.partition);
    }
}
