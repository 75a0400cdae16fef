/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

import java.util.List;

public interface ResourcePartitionMXBean {

    String getName();

    List<ResourcePartitionMXBean> getSubPartitions();

    List<VirtualMachineMXBean> getVirtualMachines();

    VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException;

    void removeSubPartition(ResourcePartitionMXBean partition) throws VMMException;
}
