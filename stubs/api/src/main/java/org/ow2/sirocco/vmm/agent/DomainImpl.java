/* Stand-in for the VMM agent (a server that commands hypervisors, not rebuilt here): an administrative domain. */
package org.ow2.sirocco.vmm.agent;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.ow2.sirocco.vmm.api.DomainMXBean;
import org.ow2.sirocco.vmm.api.ServerPoolMXBean;
import org.ow2.sirocco.vmm.api.VMMException;

public class DomainImpl implements DomainMXBean {

    private final StandInAgent agent;

    private final String name;

    private final String path;

    private final ObjectName objectName;

    final List<DomainImpl> subDomains = new ArrayList<>();

    final List<ServerPoolImpl> serverPools = new ArrayList<>();

    private int policyRuns;

    DomainImpl(StandInAgent agent, DomainImpl parent, String name, String path) {
        this.agent = agent;
        this.name = name;
        this.path = path;
        this.objectName = agent.register(this, "Domain", path);
        if (parent != null) {
            parent.subDomains.add(this);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<DomainMXBean> getSubDomains() {
        synchronized (this.agent) {
            return new ArrayList<>(this.subDomains);
        }
    }

    @Override
    public List<ServerPoolMXBean> getServerPools() {
        synchronized (this.agent) {
            return new ArrayList<>(this.serverPools);
        }
    }

    @Override
    public void deleteSubDomain(DomainMXBean domain) throws VMMException {
        synchronized (this.agent) {
            DomainImpl removed = this.agent.resolve(domain, DomainImpl.class);
            if (!this.subDomains.remove(removed)) {
                throw new VMMException("Cannot delete domain: it is not a sub-domain of " + this.name);
            }
            removed.drop();
            this.agent.log("deleteSubDomain " + removed.path);
        }
    }

    @Override
    public void deleteServerPool(ServerPoolMXBean serverPool) throws VMMException {
        synchronized (this.agent) {
            ServerPoolImpl removed = this.agent.resolve(serverPool, ServerPoolImpl.class);
            if (!this.serverPools.remove(removed)) {
                throw new VMMException("Cannot delete server pool: it is not a server pool of domain " + this.name);
            }
            removed.drop();
            this.agent.log("deleteServerPool " + removed.path);
        }
    }

    @Override
    public void triggerVMManagementPolicy() throws VMMException {
        synchronized (this.agent) {
            this.policyRuns++;
            this.agent.log("triggerVMManagementPolicy " + this.name + ": run " + this.policyRuns);
        }
    }

    void drop() {
        this.subDomains.forEach(DomainImpl::drop);
        this.serverPools.forEach(ServerPoolImpl::drop);
        this.agent.unregister(this.objectName);
    }
}
