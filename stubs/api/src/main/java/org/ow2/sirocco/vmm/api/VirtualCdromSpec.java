/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

public class VirtualCdromSpec {

    private Volume isoVolume;

    public Volume getIsoVolume() {
        return this.isoVolume;
    }

    public void setIsoVolume(Volume isoVolume) {
        this.isoVolume = isoVolume;
    }
}
