/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

import java.util.List;
import java.util.Map;

public class VirtualMachineConfigSpec {

    private String name;

    private int memoryMB;

    private int numVCPUs;

    private List<VirtualDiskSpec> diskSpecs;

    private List<VirtualCdromSpec> cdromSpecs;

    private List<VNICSpec> vnicSpecs;

    private Map<String, String> properties;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemoryMB() {
        return this.memoryMB;
    }

    public void setMemoryMB(int memoryMB) {
        this.memoryMB = memoryMB;
    }

    public int getNumVCPUs() {
        return this.numVCPUs;
    }

    public void setNumVCPUs(int numVCPUs) {
        this.numVCPUs = numVCPUs;
    }

    public List<VirtualDiskSpec> getDiskSpecs() {
        return this.diskSpecs;
    }

    public void setDiskSpecs(List<VirtualDiskSpec> diskSpecs) {
        this.diskSpecs = diskSpecs;
    }

    public List<VirtualCdromSpec> getCdromSpecs() {
        return this.cdromSpecs;
    }

    public void setCdromSpecs(List<VirtualCdromSpec> cdromSpecs) {
        this.cdromSpecs = cdromSpecs;
    }

    public List<VNICSpec> getVnicSpecs() {
        return this.vnicSpecs;
    }

    public void setVnicSpecs(List<VNICSpec> vnicSpecs) {
        this.vnicSpecs = vnicSpecs;
    }

    public Map<String, String> getProperties() {
        return this.properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
