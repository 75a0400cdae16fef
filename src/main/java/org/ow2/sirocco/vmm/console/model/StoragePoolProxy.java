package org.ow2.sirocco.vmm.console.model;

import java.util.List;

import org.ow2.sirocco.vmm.api.StoragePoolMXBean;
import org.ow2.sirocco.vmm.api.Volume;

/**
 * A storage pool of a server pool, and the volumes (disk and ISO images) it holds.
 */
public class StoragePoolProxy extends ManagedObjectProxy {

    private final StoragePoolMXBean storagePool;

    /**
     * Null until the first read. The cache belongs to this proxy instance only.
     */
    private List<Volume> volumes;

    StoragePoolProxy(StoragePoolMXBean storagePool) {
        super(storagePool);
        this.storagePool = storagePool;
    }

    StoragePoolMXBean getMXBean() {
        return this.storagePool;
    }

    public String getName() {
        return this.storagePool.getName();
    }

    /**
     * The volumes last read from the agent; refresh reads them again.
     */
    public List<Volume> getVolumes(boolean refresh) {
        // The first call reads from the agent even when refresh is false.
        if (refresh || this.volumes == null) {
            this.volumes = this.storagePool.getVolumes();
        }
        return this.volumes;
    }
}
