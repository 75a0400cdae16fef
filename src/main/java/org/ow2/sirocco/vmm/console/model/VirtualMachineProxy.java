package org.ow2.sirocco.vmm.console.model;

import java.util.List;

import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;

/**
 * A virtual machine, reached either through its host or through its resource partition.
 */
public class VirtualMachineProxy extends ManagedObjectProxy {

    /**
     * Exactly one of host and partition is set, depending on which parent wrap was called from.
     */
    private final HostProxy host;

    private final ResourcePartitionProxy partition;

    private final VirtualMachineMXBean vm;

    private VirtualMachineProxy(HostProxy host, ResourcePartitionProxy partition, VirtualMachineMXBean vm) {
        super(vm);
        this.host = host;
        this.partition = partition;
        this.vm = vm;
    }

    /**
     * Wraps the VMs of a host or of a partition, the other parent being null.
     */
    static VirtualMachineProxy[] wrap(HostProxy host, ResourcePartitionProxy partition, List<VirtualMachineMXBean> vms) {
        // Keeps the agent's order of VMs.
        VirtualMachineProxy[] result = new VirtualMachineProxy[vms.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new VirtualMachineProxy(host, partition, vms.get(i));
        }
        return result;
    }

    public String getNameLabel() {
        return this.vm.getNameLabel();
    }

    public String getState() {
        return this.vm.getState();
    }

    /**
     * The host it runs on; for a VM reached through its partition, a host of the partition's pool.
     */
    public HostProxy getHost() {
        if (this.host != null) {
            return this.host;
        }
        // A new host proxy on each call. It equals any other proxy of the same host MXBean, and
        // its pool is the partition's pool.
        return new HostProxy(this.partition.getRootServerPool(), this.vm.getHostMBean());
    }

    public void start() throws VMMException {
        this.vm.start();
    }

    public void shutdown() throws VMMException {
        this.vm.shutdown();
    }

    public void reboot() throws VMMException {
        this.vm.reboot();
    }

    public void suspend() throws VMMException {
        this.vm.suspend();
    }

    public void resume() throws VMMException {
        this.vm.resume();
    }

    public void pause() throws VMMException {
        this.vm.pause();
    }

    public void unpause() throws VMMException {
        this.vm.unpause();
    }

    /**
     * The name goes to the agent as given; the image is stored in the MXBean of the given pool.
     */
    public void makeImage(String name, StoragePoolProxy storagePool) throws VMMException {
        this.vm.makeImage(name, storagePool.getMXBean());
    }
}
