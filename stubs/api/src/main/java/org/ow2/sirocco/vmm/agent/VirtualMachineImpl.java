/* Stand-in for the VMM agent (a server that commands hypervisors, not rebuilt here): a VM and its life cycle. */
package org.ow2.sirocco.vmm.agent;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.ObjectName;

import org.ow2.sirocco.vmm.api.HostMXBean;
import org.ow2.sirocco.vmm.api.StoragePoolMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.VirtualMachineMXBean;
import org.ow2.sirocco.vmm.api.Volume;

public class VirtualMachineImpl implements VirtualMachineMXBean {

    private final StandInAgent agent;

    private final HostImpl host;

    ResourcePartitionImpl partition;

    final String name;

    private final ObjectName objectName;

    private final int vcpus;

    final long memoryMB;

    String state;

    /** Disk space per storage pool. */
    final Map<StoragePoolImpl, Long> disks = new LinkedHashMap<>();

    VirtualMachineImpl(StandInAgent agent, HostImpl host, ResourcePartitionImpl partition, String name, String path,
            int vcpus, long memoryMB, String state) {
        this.agent = agent;
        this.host = host;
        this.partition = partition;
        this.name = name;
        this.vcpus = vcpus;
        this.memoryMB = memoryMB;
        this.state = state;
        this.objectName = agent.register(this, "VirtualMachine", path);
        host.vms.add(this);
        partition.vms.add(this);
    }

    @Override
    public String getNameLabel() {
        return this.name;
    }

    @Override
    public String getState() {
        synchronized (this.agent) {
            return this.state;
        }
    }

    @Override
    public int getNumVCPUs() {
        return this.vcpus;
    }

    @Override
    public long getMemorySizeMB() {
        return this.memoryMB;
    }

    @Override
    public HostMXBean getHostMBean() {
        return this.host;
    }

    @Override
    public void start() throws VMMException {
        change("start", "halted", "running");
    }

    @Override
    public void shutdown() throws VMMException {
        change("shutdown", "running", "halted");
    }

    @Override
    public void reboot() throws VMMException {
        change("reboot", "running", "running");
    }

    @Override
    public void suspend() throws VMMException {
        change("suspend", "running", "suspended");
    }

    @Override
    public void resume() throws VMMException {
        change("resume", "suspended", "running");
    }

    @Override
    public void pause() throws VMMException {
        change("pause", "running", "paused");
    }

    @Override
    public void unpause() throws VMMException {
        change("unpause", "paused", "running");
    }

    private void change(String command, String from, String to) throws VMMException {
        synchronized (this.agent) {
            if (!this.state.equals(from)) {
                throw new VMMException("Cannot " + command + " VM " + this.name + ": it is " + this.state);
            }
            if (command.equals("start")) {
                this.host.checkRoom(this.memoryMB, this.name);
                this.partition.checkRoom(this.memoryMB, this.name);
            }
            this.agent.log(command + " " + this.name + ": " + this.state + " -> " + to);
            this.state = to;
        }
    }

    @Override
    public void makeImage(String imageName, StoragePoolMXBean storagePool) throws VMMException {
        synchronized (this.agent) {
            if (this.state.equals("running")) {
                throw new VMMException("Cannot make an image of VM " + this.name + ": it is running");
            }
            StoragePoolImpl pool = this.agent.resolve(storagePool, StoragePoolImpl.class);
            if (pool == null) {
                throw new VMMException("Cannot make an image of VM " + this.name + ": unknown storage pool");
            }
            Volume image = new Volume();
            image.setName(imageName);
            image.setFormat("raw");
            image.setCapacityMB(this.disks.isEmpty() ? this.memoryMB
                    : this.disks.values().stream().mapToLong(Long::longValue).sum());
            image.setDescription("Image of " + this.name);
            pool.addVolume(image);
            this.agent.log("makeImage " + this.name + ": volume " + imageName + " (" + image.getCapacityMB()
                    + " MB) in " + pool.path);
        }
    }

    void drop() {
        this.disks.forEach((sp, size) -> sp.allocatedMB -= size);
        this.partition.vms.remove(this);
        this.host.vms.remove(this);
        this.agent.unregister(this.objectName);
    }
}
