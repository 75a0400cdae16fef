/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

public class VirtualDiskSpec {

    private long capacityMB;

    private Volume volume;

    public long getCapacityMB() {
        return this.capacityMB;
    }

    public void setCapacityMB(long capacityMB) {
        this.capacityMB = capacityMB;
    }

    public Volume getVolume() {
        return this.volume;
    }

    public void setVolume(Volume volume) {
        this.volume = volume;
    }
}
