/*
 * Wraps one agent domain as a node of the console's inventory, holding its parent wrapper and the
 * DomainMXBean proxy it forwards to. Child accessors build new AdminDomain and ServerPoolProxy
 * wrappers on every call, each with this domain as parent. The aggregate figures go through
 * getAllServerPools, which collects this domain's pools and then recurses into each sub-domain,
 * and through getAllHosts, which flattens the hosts of those pools. Every figure therefore makes a
 * new round of remote calls and shows the agent's state at that moment. Delete and policy calls
 * hand the wrapped MXBean of their argument to the agent.
 */
package org.ow2.sirocco.vmm.console.model;

import java.util.ArrayList;
import java.util.List;

import org.ow2.sirocco.vmm.api.DomainMXBean;
import org.ow2.sirocco.vmm.api.HostMXBean;
import org.ow2.sirocco.vmm.api.ServerPoolMXBean;
import org.ow2.sirocco.vmm.api.StoragePoolMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

/**
 * An administration domain of the agent. Its aggregate figures cover every host, VM and storage pool
 * of its server pools and of its sub-domains, read from the agent on each call.
 */
public class AdminDomain extends ManagedObjectProxy implements IAggregateResourceUtilizationProvider {

    /**
     * Null for the root domain, which AgentConnector builds with a null parent; getSubDomains
     * passes this domain as the parent of each child.
     */
    private final AdminDomain parentDomain;

    private final DomainMXBean domain;

    /**
     * Package-private, so wrappers come from the model classes, which set the parent link.
     */
    AdminDomain(AdminDomain parentDomain, DomainMXBean domain) {
        super(domain);
        this.parentDomain = parentDomain;
        this.domain = domain;
    }

    public String getName() {
        return this.domain.getName();
    }

    /**
     * Null for the root domain.
     */
    public AdminDomain getParentDomain() {
        return this.parentDomain;
    }

    /**
     * Wraps each child again on every call; ManagedObjectProxy equality lets the tree match the
     * new wrappers with the old ones. Returns an empty array when the agent lists no sub-domains.
     */
    public AdminDomain[] getSubDomains() {
        List<AdminDomain> result = new ArrayList<AdminDomain>();
        for (DomainMXBean subDomain : this.domain.getSubDomains()) {
            result.add(new AdminDomain(this, subDomain));
        }
        return result.toArray(new AdminDomain[result.size()]);
    }

    public ServerPoolProxy[] getServerPools() {
        List<ServerPoolProxy> result = new ArrayList<ServerPoolProxy>();
        for (ServerPoolMXBean pool : this.domain.getServerPools()) {
            result.add(new ServerPoolProxy(this, pool));
        }
        return result.toArray(new ServerPoolProxy[result.size()]);
    }

    /**
     * Reads the argument's private MXBean field, which this class can see. Failures come back from
     * the agent as VMMException.
     */
    public void deleteDomain(AdminDomain subDomain) throws VMMException {
        this.domain.deleteSubDomain(subDomain.domain);
    }

    public void deleteServerPool(ServerPoolProxy serverPool) throws VMMException {
        this.domain.deleteServerPool(serverPool.getMXBean());
    }

    public void triggerVMManagementPolicy() throws VMMException {
        this.domain.triggerVMManagementPolicy();
    }

    /**
     * Depth-first in agent order: this domain's pools come first, then each sub-domain's pools.
     * For a root with pool A and a sub-domain holding pool B, the result is [A, B]. The agent's
     * list is copied, so the addAll calls only grow the local list.
     */
    private List<ServerPoolMXBean> getAllServerPools() {
        List<ServerPoolMXBean> pools = new ArrayList<ServerPoolMXBean>(this.domain.getServerPools());
        for (AdminDomain subDomain : this.getSubDomains()) {
            pools.addAll(subDomain.getAllServerPools());
        }
        return pools;
    }

    private List<HostMXBean> getAllHosts() {
        List<HostMXBean> hosts = new ArrayList<HostMXBean>();
        for (ServerPoolMXBean pool : this.getAllServerPools()) {
            hosts.addAll(pool.getHosts());
        }
        return hosts;
    }

    /**
     * Sums the physical cores of every host below the domain. For example, two hosts with 8 and 16
     * cores give 24.
     */
    public int getNumberOfCpuCores() {
        int result = 0;
        for (HostMXBean host : this.getAllHosts()) {
            result += host.getNumCPU();
        }
        return result;
    }

    /**
     * Counts the vCPUs of the VMs that the hosts report as resident, which is the same set of VMs
     * that getNumberOfVirtualMachines counts.
     */
    public int getNumberOfVirtualCpuCores() {
        int result = 0;
        for (HostMXBean host : this.getAllHosts()) {
            for (VirtualMachineMXBean vm : host.getResidentVMs()) {
                result += vm.getNumVCPUs();
            }
        }
        return result;
    }

    /**
     * Totals are kept in long, because MB sums over many hosts can pass the int range.
     */
    public long getAggregateMemoryCapacityMB() {
        long result = 0;
        for (HostMXBean host : this.getAllHosts()) {
            result += host.getMemorySizeMB();
        }
        return result;
    }

    public long getAggregateFreeMemoryMB() {
        long result = 0;
        for (HostMXBean host : this.getAllHosts()) {
            result += host.getFreeMemoryMB();
        }
        return result;
    }

    public long getAggregateStorageCapacityMB() {
        long result = 0;
        for (ServerPoolMXBean pool : this.getAllServerPools()) {
            for (StoragePoolMXBean storagePool : pool.getStoragePools()) {
                result += storagePool.getCapacityMB();
            }
        }
        return result;
    }

    /**
     * Same walk as getAggregateStorageCapacityMB, summing free space instead of capacity.
     */
    public long getAggregateFreeStorageMB() {
        long result = 0;
        for (ServerPoolMXBean pool : this.getAllServerPools()) {
            for (StoragePoolMXBean storagePool : pool.getStoragePools()) {
                result += storagePool.getFreeSpaceMB();
            }
        }
        return result;
    }

    /**
     * A host listed by two pools is counted twice, because getAllHosts keeps duplicates.
     */
    public int getNumberOfPhysicalHosts() {
        return this.getAllHosts().size();
    }

    /**
     * Every power state other than exactly "on" counts as stopped. Calling equals on the constant
     * keeps a null state from throwing; a null state is counted as stopped.
     */
    public int getNumberOfStoppedHosts() {
        int result = 0;
        for (HostMXBean host : this.getAllHosts()) {
            if (!HostProxy.POWER_ON.equals(host.getPowerState())) {
                result++;
            }
        }
        return result;
    }

    /**
     * Each host adds the size of its resident VM list.
     */
    public int getNumberOfVirtualMachines() {
        int result = 0;
        for (HostMXBean host : this.getAllHosts()) {
            result += host.getResidentVMs().size();
        }
        return result;
    }
}
