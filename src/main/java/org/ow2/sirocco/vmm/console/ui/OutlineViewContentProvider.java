/*
 * Maps the model proxies to tree children. Domains show their sub-domains and then their server
 * pools. A pool shows its hosts and then the sub-partitions of its root partition. A static flag
 * decides whether VMs appear under hosts or under partitions, with the root partition's VMs going
 * under the pool. Each call reads the agent again, and no element reports a parent.
 */
package org.ow2.sirocco.vmm.console.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.ow2.sirocco.vmm.console.model.AdminDomain;
import org.ow2.sirocco.vmm.console.model.HostProxy;
import org.ow2.sirocco.vmm.console.model.ResourcePartitionProxy;
import org.ow2.sirocco.vmm.console.model.ServerPoolProxy;

/**
 * The inventory tree below the root domain: domains hold sub-domains and server pools, a server pool
 * holds its hosts and the partitions below its root partition. VMs sit under their host, or under
 * their partition (those of the root partition under the pool) in the other mode.
 */
public class OutlineViewContentProvider implements ITreeContentProvider {

    /**
     * Static, so it is shared by every content provider; a change shows only after the next tree
     * refresh.
     */
    private static boolean vmsUnderHost = true;

    public static void parentVMstoHost(boolean parentToHost) {
        vmsUnderHost = parentToHost;
    }

    /**
     * The input is the root domain, so the top level is its sub-domains and pools, and the root
     * node itself is not shown.
     */
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public Object[] getChildren(Object parentElement) {
        List<Object> children = new ArrayList<Object>();
        if (parentElement instanceof AdminDomain) {
            AdminDomain domain = (AdminDomain) parentElement;
            // Sub-domains come before server pools, in agent order.
            children.addAll(Arrays.asList(domain.getSubDomains()));
            children.addAll(Arrays.asList(domain.getServerPools()));
        } else if (parentElement instanceof ServerPoolProxy) {
            ServerPoolProxy pool = (ServerPoolProxy) parentElement;
            children.addAll(Arrays.asList(pool.getHosts()));
            // The root partition gets no node of its own; its children are placed directly under
            // the pool.
            ResourcePartitionProxy rootPartition = pool.getRootResourcePartition();
            children.addAll(Arrays.asList(rootPartition.getSubPartitions()));
            // In partition mode, the root partition's VMs sit under the pool next to its hosts.
            if (!vmsUnderHost) {
                children.addAll(Arrays.asList(rootPartition.getVirtualMachines()));
            }
        } else if (parentElement instanceof HostProxy) {
            // In partition mode, hosts have no children.
            if (vmsUnderHost) {
                children.addAll(Arrays.asList(((HostProxy) parentElement).getResidentVMs()));
            }
        } else if (parentElement instanceof ResourcePartitionProxy) {
            ResourcePartitionProxy partition = (ResourcePartitionProxy) parentElement;
            children.addAll(Arrays.asList(partition.getSubPartitions()));
            if (!vmsUnderHost) {
                children.addAll(Arrays.asList(partition.getVirtualMachines()));
            }
        }
        return children.toArray();
    }

    /**
     * With no parent known, the viewer cannot walk up from an element to its ancestors.
     */
    public Object getParent(Object element) {
        return null;
    }

    /**
     * Builds the full child list just to test for emptiness, which costs remote calls for each
     * node whose expand arrow is drawn.
     */
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }
}
