/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

import java.util.List;

public interface ServerPoolMXBean {

    String getName();

    List<HostMXBean> getHosts();

    List<StoragePoolMXBean> getStoragePools();

    ResourcePartitionMXBean getRootResourcePartition();

    VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException;

    void deleteHost(HostMXBean host) throws VMMException;

    void setVMPlacementPolicy(String policyName);
}
