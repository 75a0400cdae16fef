/* Stand-in for the VMM agent (a server that commands hypervisors, not rebuilt here): a storage pool holding
   volumes (disk images, ISOs) and the disks of VMs. */
package org.ow2.sirocco.vmm.agent;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.ow2.sirocco.vmm.api.InsufficientResourcesException;
import org.ow2.sirocco.vmm.api.StoragePoolMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.Volume;

public class StoragePoolImpl implements StoragePoolMXBean {

    private final StandInAgent agent;

    private final String name;

    final String path;

    private final ObjectName objectName;

    private final long capacityMB;

    private final List<Volume> volumes = new ArrayList<>();

    /** Disk space of VMs. */
    long allocatedMB;

    StoragePoolImpl(StandInAgent agent, ServerPoolImpl pool, String name, String path, long capacityMB) {
        this.agent = agent;
        this.name = name;
        this.path = path;
        this.capacityMB = capacityMB;
        this.objectName = agent.register(this, "StoragePool", path);
        pool.storagePools.add(this);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getCapacityMB() {
        return this.capacityMB;
    }

    @Override
    public long getFreeSpaceMB() {
        synchronized (this.agent) {
            return this.capacityMB - this.allocatedMB - this.volumes.stream().mapToLong(Volume::getCapacityMB).sum();
        }
    }

    @Override
    public List<Volume> getVolumes() {
        synchronized (this.agent) {
            return new ArrayList<>(this.volumes);
        }
    }

    Volume findVolume(String volumeName) {
        return this.volumes.stream().filter(v -> v.getName().equals(volumeName)).findFirst().orElse(null);
    }

    void addVolume(Volume volume) throws VMMException {
        if (volume.getName() == null || volume.getName().isBlank() || findVolume(volume.getName()) != null) {
            throw new VMMException("Cannot add volume \"" + volume.getName() + "\" to storage pool " + this.name
                    + ": empty name or already used");
        }
        if (getFreeSpaceMB() < volume.getCapacityMB()) {
            throw new InsufficientResourcesException("Storage pool " + this.name + " has " + getFreeSpaceMB()
                    + " MB of free space, volume " + volume.getName() + " needs " + volume.getCapacityMB() + " MB");
        }
        this.volumes.add(volume);
    }

    void drop() {
        this.agent.unregister(this.objectName);
    }
}
