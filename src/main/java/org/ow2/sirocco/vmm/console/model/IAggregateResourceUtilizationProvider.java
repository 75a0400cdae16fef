package org.ow2.sirocco.vmm.console.model;

/**
 * The figures the dashboard shows, summed over every host, VM and storage pool below a domain.
 */
public interface IAggregateResourceUtilizationProvider {

    /**
     * Counts are int. The MB figures are long because they are sums over many hosts or pools.
     */
    int getNumberOfCpuCores();

    int getNumberOfVirtualCpuCores();

    long getAggregateMemoryCapacityMB();

    long getAggregateFreeMemoryMB();

    long getAggregateStorageCapacityMB();

    long getAggregateFreeStorageMB();

    int getNumberOfPhysicalHosts();

    int getNumberOfStoppedHosts();

    int getNumberOfVirtualMachines();
}
