/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

import java.util.List;
import java.util.Map;

public class CustomizationSpec {

    private String guestOsHostName;

    private String guestOsDomain;

    private List<String> guestOsDnsServerList;

    private List<VnicIPSettings> vnicIpSettingsList;

    public String getGuestOsHostName() {
        return this.guestOsHostName;
    }

    public void setGuestOsHostName(String guestOsHostName) {
        this.guestOsHostName = guestOsHostName;
    }

    public String getGuestOsDomain() {
        return this.guestOsDomain;
    }

    public void setGuestOsDomain(String guestOsDomain) {
        this.guestOsDomain = guestOsDomain;
    }

    public List<String> getGuestOsDnsServerList() {
        return this.guestOsDnsServerList;
    }

    public void setGuestOsDnsServerList(List<String> guestOsDnsServerList) {
        this.guestOsDnsServerList = guestOsDnsServerList;
    }

    public List<VnicIPSettings> getVnicIpSettingsList() {
        return this.vnicIpSettingsList;
    }

    public void setVnicIpSettingsList(List<VnicIPSettings> vnicIpSettingsList) {
        this.vnicIpSettingsList = vnicIpSettingsList;
    }

    /**
     * Has no getter: an MXBean cannot carry Object values, so these parameters stay on the caller's
     * side.
     */
    public void setGuestOsCustomizationParams(Map<String, Object> guestOsCustomizationParams) {
    }
}
