/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

import java.util.List;

public interface HostMXBean {

    String getHostName();

    int getNumCPU();

    long getMemorySizeMB();

    long getFreeMemoryMB();

    /** "on" or "off". */
    String getPowerState();

    List<VirtualMachineMXBean> getResidentVMs();

    VirtualMachineMXBean createVirtualMachine(VirtualMachineConfigSpec vmSpec, CustomizationSpec custSpec,
            boolean start, boolean sync) throws VMMException;
}
