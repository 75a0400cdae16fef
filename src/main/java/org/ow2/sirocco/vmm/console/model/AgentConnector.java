package org.ow2.sirocco.vmm.console.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.eclipse.ui.PlatformUI;
import org.ow2.sirocco.vmm.api.DomainMXBean;
import org.ow2.sirocco.vmm.api.VMMException;

/**
 * The console's one JMX connection to the VMM agent, and the root domain found through it.
 */
public class AgentConnector {

    /**
     * Created eagerly. Every caller shares this one connection and root domain.
     */
    private static final AgentConnector instance = new AgentConnector();

    private JMXConnector connector;

    private AdminDomain rootDomain;

    public static AgentConnector getInstance() {
        return instance;
    }

    /**
     * Opens the connection to the agent at the given JMX service URL and finds its root domain.
     */
    public void connect(String url) throws IOException {
        // The name is built before connecting. A malformed constant is a programming error, so it
        // is rethrown unchecked.
        ObjectName rootName;
        try {
            rootName = new ObjectName(DomainMXBean.ROOT_DOMAIN_OBJECT_NAME);
        } catch (MalformedObjectNameException ex) {
            throw new IllegalStateException(ex);
        }
        Map<String, Object> env = new HashMap<String, Object>();
        // Lets exceptions thrown by the agent, such as VMMException, be deserialized as themselves on
        // any thread, whatever its context class loader.
        env.put(JMXConnectorFactory.DEFAULT_CLASS_LOADER, VMMException.class.getClassLoader());
        JMXConnector newConnector = JMXConnectorFactory.connect(new JMXServiceURL(url), env);
        MBeanServerConnection connection = newConnector.getMBeanServerConnection();
        // Checked before the fields are set, so a failed connect leaves any earlier connection and
        // root domain in place. The new connector is closed first.
        if (!connection.isRegistered(rootName)) {
            newConnector.close();
            throw new IOException("No VMM agent at " + url);
        }
        this.rootDomain = new AdminDomain(null, JMX.newMXBeanProxy(connection, rootName, DomainMXBean.class));
        // The fields are set only once the agent is confirmed.
        this.connector = newConnector;
    }

    public AdminDomain getRootDomain() {
        return this.rootDomain;
    }

    /**
     * Closes the connection and restarts the workbench, whose start asks for an agent again.
     */
    public void disconnect() {
        try {
            this.connector.close();
        } catch (IOException ex) {
            // the connection is dropped either way
        }
        this.connector = null;
        this.rootDomain = null;
        // Ends the workbench with RETURN_RESTART. Application maps this to EXIT_RESTART, so the
        // next start asks for an agent again.
        PlatformUI.getWorkbench().restart();
    }
}
