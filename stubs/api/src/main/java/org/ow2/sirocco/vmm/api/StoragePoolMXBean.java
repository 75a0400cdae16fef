/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

import java.util.List;

public interface StoragePoolMXBean {

    String getName();

    long getCapacityMB();

    long getFreeSpaceMB();

    List<Volume> getVolumes();
}
