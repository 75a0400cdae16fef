package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The console plug-in's activator. Its preference store holds the console's one setting, the JMX URL
 * of the VMM agent.
 */
public class VMManagerPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.ow2.sirocco.vmm.console"; //$NON-NLS-1$

    public static final String AGENT_URL_PREFERENCE = "agentURL"; //$NON-NLS-1$

    /** The stand-in agent started as the README says, on this machine. */
    public static final String DEFAULT_AGENT_URL = "service:jmx:rmi:///jndi/rmi://localhost:9999/jmxrmi"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop; getDefault returns null outside that span.
     */
    private static VMManagerPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Only a default: a URL already stored in the preference store takes precedence.
        getPreferenceStore().setDefault(AGENT_URL_PREFERENCE, DEFAULT_AGENT_URL);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static VMManagerPlugin getDefault() {
        return plugin;
    }

    /**
     * An image of the plug-in's icons/ folder, found through its class loader so that it is found
     * inside and outside OSGi alike.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // The leading slash resolves the path from the class loader's root rather than this
        // package, e.g. "icons/vm.png" becomes "/icons/vm.png".
        return ImageDescriptor.createFromURL(VMManagerPlugin.class.getResource("/" + path)); //$NON-NLS-1$
    }
}
