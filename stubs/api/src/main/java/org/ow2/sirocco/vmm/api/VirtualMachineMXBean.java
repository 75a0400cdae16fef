/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

public interface VirtualMachineMXBean {

    String getNameLabel();

    /** "halted", "running", "suspended" or "paused". */
    String getState();

    int getNumVCPUs();

    long getMemorySizeMB();

    HostMXBean getHostMBean();

    void start() throws VMMException;

    void shutdown() throws VMMException;

    void reboot() throws VMMException;

    void suspend() throws VMMException;

    void resume() throws VMMException;

    void pause() throws VMMException;

    void unpause() throws VMMException;

    void makeImage(String name, StoragePoolMXBean storagePool) throws VMMException;
}
