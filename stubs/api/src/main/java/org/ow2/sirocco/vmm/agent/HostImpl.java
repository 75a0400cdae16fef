/* Stand-in for the VMM agent (a server that commands hypervisors, not rebuilt here): a host of a server pool. */
package org.ow2.sirocco.vmm.agent;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.HostMXBean;
import org.ow2.sirocco.vmm.api.InsufficientResourcesException;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

public class HostImpl implements HostMXBean {

    private final StandInAgent agent;

    final ServerPoolImpl pool;

    private final String name;

    final String path;

    private final ObjectName objectName;

    private final int cpus;

    private final long memoryMB;

    final boolean on;

    final List<VirtualMachineImpl> vms = new ArrayList<>();

    HostImpl(StandInAgent agent, ServerPoolImpl pool, String name, String path, int cpus, long memoryMB,
            boolean on) {
        this.agent = agent;
        this.pool = pool;
        this.name = name;
        this.path = path;
        this.cpus = cpus;
        this.memoryMB = memoryMB;
        this.on = on;
        this.objectName = agent.register(this, "Host", path);
        pool.hosts.add(this);
    }

    @Override
    public String getHostName() {
        return this.name;
    }

    @Override
    public int getNumCPU() {
        return this.cpus;
    }

    @Override
    public long getMemorySizeMB() {
        return this.memoryMB;
    }

    @Override
    public long getFreeMemoryMB() {
        synchronized (this.agent) {
            return this.memoryMB - this.vms.stream().filter(vm -> !vm.state.equals("halted"))
                    .mapToLong(vm -> vm.memoryMB).sum();
        }
    }

    @Override
    public String getPowerState() {
        return this.on ? "on" : "off";
    }

    @Override
    public List<VirtualMachineMXBean> getResidentVMs() {
        synchronized (this.agent) {
            return new ArrayList<>(this.vms);
        }
    }

    @Override
    public VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException {
        synchronized (this.agent) {
            return this.pool.provision(vmSpec, start, this, this.pool.rootPartition);
        }
    }

    /** Refuses a VM of that memory if this host is off or has not that much free memory. */
    void checkRoom(long memory, String vmName) throws VMMException {
        if (!this.on) {
            throw new InsufficientResourcesException("Host " + this.name + " is powered off, cannot run VM " + vmName);
        }
        if (getFreeMemoryMB() < memory) {
            throw new InsufficientResourcesException("Host " + this.name + " has " + getFreeMemoryMB()
                    + " MB of free memory, VM " + vmName + " needs " + memory + " MB");
        }
    }

    void drop() {
        new ArrayList<>(this.vms).forEach(VirtualMachineImpl::drop);
        this.agent.unregister(this.objectName);
    }
}
