/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

public class VnicIPSettings {

    public enum IpAssignmentMode {
        NONE, DHCP, FIXED
    }

    private IpAssignmentMode ipAssignmentMode;

    private String ipAddress;

    private String subnetMask;

    private String gateway;

    public IpAssignmentMode getIpAssignmentMode() {
        return this.ipAssignmentMode;
    }

    public void setIpAssignmentMode(IpAssignmentMode ipAssignmentMode) {
        this.ipAssignmentMode = ipAssignmentMode;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSubnetMask() {
        return this.subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getGateway() {
        return this.gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
}
