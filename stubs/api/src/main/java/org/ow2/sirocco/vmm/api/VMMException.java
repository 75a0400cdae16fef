/* Stand-in: replaces the VMM agent's API jar, which no registry serves; only the members the console calls. */
package org.ow2.sirocco.vmm.api;

public class VMMException extends Exception {

    private static final long serialVersionUID = 1L;

    public VMMException(String message) {
        super(message);
    }
}
