package org.ow2.sirocco.vmm.console.model;

/**
 * Base of the console's proxies over the agent's MXBean proxies. Two proxies of the same class are
 * equal when they stand for the same agent object, so that tree expansion and selection survive a
 * refresh, which builds new proxies.
 */
abstract class ManagedObjectProxy {

    /**
     * Must not be null: hashCode and equals dereference it.
     */
    protected final Object mbean;

    ManagedObjectProxy(Object mbean) {
        this.mbean = mbean;
    }

    /**
     * The exact class must match, so proxies of different classes over one MXBean are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        // MXBean proxies are equal when they name the same ObjectName on the same connection.
        return obj != null && obj.getClass() == this.getClass()
                && ((ManagedObjectProxy) obj).mbean.equals(this.mbean);
    }

    /**
     * Consistent with equals: both rest on the MXBean.
     */
    @Override
    public int hashCode() {
        return this.mbean.hashCode();
    }
}
