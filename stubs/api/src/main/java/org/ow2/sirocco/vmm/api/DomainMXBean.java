/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

import java.util.List;

public interface DomainMXBean {

    /** The ObjectName of the root domain, named "root", known to the agent and its clients. */
    String ROOT_DOMAIN_OBJECT_NAME = "org.ow2.sirocco.vmm.api:type=Domain,name=root";

    String getName();

    List<DomainMXBean> getSubDomains();

    List<ServerPoolMXBean> getServerPools();

    void deleteSubDomain(DomainMXBean domain) throws VMMException;

    void deleteServerPool(ServerPoolMXBean serverPool) throws VMMException;

    void triggerVMManagementPolicy() throws VMMException;
}
