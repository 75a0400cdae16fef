/*
 * Wraps one ServerPoolMXBean under the AdminDomain that listed it. Hosts, storage pools and the
 * root partition are wrapped again on each call. Host wrappers and the root partition get this
 * pool as their owner; storage pool wrappers get no back link. Creation, deletion and policy calls
 * are forwarded to the agent.
 */
package org.ow2.sirocco.vmm.console.model;

import java.util.ArrayList;
import java.util.List;

import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.HostMXBean;
import org.ow2.sirocco.vmm.api.ServerPoolMXBean;
import org.ow2.sirocco.vmm.api.StoragePoolMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

/**
 * A server pool of a domain: its hosts, its storage pools and its resource partitions.
 */
public class ServerPoolProxy extends ManagedObjectProxy {

    /**
     * AdminDomain.getServerPools sets this to itself; the outline tree uses it to find the pool's
     * domain.
     */
    private final AdminDomain parentDomain;

    private final ServerPoolMXBean serverPool;

    ServerPoolProxy(AdminDomain parentDomain, ServerPoolMXBean serverPool) {
        super(serverPool);
        this.parentDomain = parentDomain;
        this.serverPool = serverPool;
    }

    /**
     * Package-private, so AdminDomain.deleteServerPool can hand the raw MXBean to the agent.
     */
    ServerPoolMXBean getMXBean() {
        return this.serverPool;
    }

    public String getName() {
        return this.serverPool.getName();
    }

    public AdminDomain getParentDomain() {
        return this.parentDomain;
    }

    public HostProxy[] getHosts() {
        List<HostProxy> result = new ArrayList<HostProxy>();
        for (HostMXBean host : this.serverPool.getHosts()) {
            result.add(new HostProxy(this, host));
        }
        return result.toArray(new HostProxy[result.size()]);
    }

    /**
     * StoragePoolProxy is built without a parent, so a storage pool cannot lead back to this pool.
     */
    public StoragePoolProxy[] getStoragePools() {
        List<StoragePoolProxy> result = new ArrayList<StoragePoolProxy>();
        for (StoragePoolMXBean storagePool : this.serverPool.getStoragePools()) {
            result.add(new StoragePoolProxy(storagePool));
        }
        return result.toArray(new StoragePoolProxy[result.size()]);
    }

    /**
     * The pool's root partition, whose parent is null; the outline tree never shows it.
     */
    public ResourcePartitionProxy getRootResourcePartition() {
        // Builds a new wrapper per call. OutlineViewContentProvider shows this partition's
        // sub-partitions, and in partition mode its VMs, directly under the pool.
        return new ResourcePartitionProxy(this, null, this.serverPool.getRootResourcePartition());
    }

    public VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException {
        return this.serverPool.createVirtualMachine(vmSpec, custSpec, start, sync);
    }

    /**
     * Hands the agent the host's MXBean, obtained through the package-private getMXBean.
     */
    public void deleteHost(HostProxy host) throws VMMException {
        this.serverPool.deleteHost(host.getMXBean());
    }

    /**
     * The policy name goes to the agent unchecked; what names are accepted is up to the agent.
     */
    public void setVMPlacementPolicy(String policyName) {
        this.serverPool.setVMPlacementPolicy(policyName);
    }
}
