/*
 * Wraps one HostMXBean under the ServerPoolProxy it was reached through. The wrapper forwards name
 * lookup and VM creation to the agent. It wraps the resident VMs again on each call, with this
 * host as their parent and no partition.
 */
package org.ow2.sirocco.vmm.console.model;

import java.util.ArrayList;
import java.util.List;

import org.ow2.sirocco.vmm.api.CustomizationSpec;
import org.ow2.sirocco.vmm.api.HostMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineConfigSpec;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

/**
 * A physical host of a server pool, and the VMs resident on it.
 */
public class HostProxy extends ManagedObjectProxy {

    /**
     * AdminDomain compares host power states with this value; every other value counts as a
     * stopped host.
     */
    static final String POWER_ON = "on";

    private final ServerPoolProxy serverPool;

    private final HostMXBean host;

    HostProxy(ServerPoolProxy serverPool, HostMXBean host) {
        super(host);
        this.serverPool = serverPool;
        this.host = host;
    }

    HostMXBean getMXBean() {
        return this.host;
    }

    public String getHostName() {
        return this.host.getHostName();
    }

    /**
     * Returns the same pool as getServerPool, the one this proxy was built under.
     */
    public ServerPoolProxy getResourcePool() {
        return this.serverPool;
    }

    public ServerPoolProxy getServerPool() {
        return this.serverPool;
    }

    /**
     * Sets the host parent and leaves the partition null, so VirtualMachineProxy.getHost returns
     * this proxy without asking the agent.
     */
    public VirtualMachineProxy[] getResidentVMs() {
        return VirtualMachineProxy.wrap(this, null, this.host.getResidentVMs());
    }

    public VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException {
        return this.host.createVirtualMachine(vmSpec, custSpec, start, sync);
    }
}
