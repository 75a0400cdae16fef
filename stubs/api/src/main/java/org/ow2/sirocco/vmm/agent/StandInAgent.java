/* Stand-in for the VMM agent (a server that commands hypervisors, not rebuilt here): serves an in-memory
   inventory read from a text file over JMX on loopback and prints one line per command it carries out. */
package org.ow2.sirocco.vmm.agent;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.ow2.sirocco.vmm.api.DomainMXBean;
import org.ow2.sirocco.vmm.api.VMMException;
import org.ow2.sirocco.vmm.api.Volume;

/**
 * Usage: {@code java -cp <api jar> org.ow2.sirocco.vmm.agent.StandInAgent <inventory file> <port>}. Every
 * agent object is registered as its own MXBean; all of them share this agent as their lock.
 */
public class StandInAgent {

    static final String JMX_DOMAIN = "org.ow2.sirocco.vmm.api";

    private final MBeanServer mbs = MBeanServerFactory.newMBeanServer();

    private final Map<ObjectName, Object> registered = new HashMap<>();

    private final DomainImpl root = new DomainImpl(this, null, "root", "");

    private Registry registry;

    private RMIConnectorServer connector;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StandInAgent <inventory file> <port>");
            System.exit(2);
        }
        try {
            StandInAgent agent = start(Path.of(args[0]), Integer.parseInt(args[1]));
            System.out.println("Stand-in VMM agent serving " + agent.connector.getAddress());
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        Thread.currentThread().join();
    }

    public static StandInAgent start(Path inventory, int port) throws Exception {
        StandInAgent agent = new StandInAgent();
        agent.load(inventory);
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        }
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        agent.registry = LocateRegistry.createRegistry(port, null, loopback);
        try {
            Map<String, Object> env = new HashMap<>();
            env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
            agent.connector = new RMIConnectorServer(
                    new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"), env, agent.mbs);
            agent.connector.start();
        } catch (Exception e) {
            agent.stop();
            throw e;
        }
        return agent;
    }

    public void stop() {
        try {
            if (this.connector != null) {
                this.connector.stop();
            }
        } catch (IOException e) {
            // closing anyway
        }
        try {
            UnicastRemoteObject.unexportObject(this.registry, true);
        } catch (NoSuchObjectException e) {
            // already gone
        }
    }

    ObjectName register(Object impl, String type, String path) {
        try {
            String value = path.matches("[^,=:\"*?\\\\\\n]*") ? path : ObjectName.quote(path);
            ObjectName name = path.isEmpty() ? new ObjectName(DomainMXBean.ROOT_DOMAIN_OBJECT_NAME)
                    : new ObjectName(JMX_DOMAIN + ":type=" + type + ",path=" + value);
            this.mbs.registerMBean(impl, name);
            this.registered.put(name, impl);
            return name;
        } catch (JMException e) {
            throw new IllegalStateException("Cannot register " + type + " " + path + ": " + e, e);
        }
    }

    void unregister(ObjectName name) {
        this.registered.remove(name);
        try {
            this.mbs.unregisterMBean(name);
        } catch (JMException e) {
            // already unregistered
        }
    }

    /**
     * The object behind an MXBean reference received as a parameter: the MXBean framework hands over a proxy to
     * the ObjectName, not the registered object. Null if it is none of ours or not of that type.
     */
    <T> T resolve(Object ref, Class<T> type) {
        if (ref instanceof Proxy && Proxy.getInvocationHandler(ref) instanceof MBeanServerInvocationHandler h) {
            ref = this.registered.get(h.getObjectName());
        }
        return type.isInstance(ref) ? type.cast(ref) : null;
    }

    void log(String line) {
        System.out.println(line);
    }

    private void load(Path file) throws IOException {
        Map<String, Object> objects = new HashMap<>();
        objects.put("", this.root);
        List<String> lines = Files.readAllLines(file);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                synchronized (this) {
                    parse(line, objects);
                }
            } catch (RuntimeException | VMMException e) {
                throw new IllegalArgumentException(file + " line " + (i + 1) + ": " + e.getMessage(), e);
            }
        }
    }

    private void parse(String line, Map<String, Object> objects) throws VMMException {
        String[] head = line.split("\\s+", 3);
        if (head.length < 2 || !head[1].matches("(/[^/]+)+")) {
            throw new IllegalArgumentException("expected: kind /path key=value...");
        }
        String path = head[1];
        Map<String, String> a = new HashMap<>();
        String rest = head.length > 2 ? head[2] : "";
        while (!rest.isEmpty()) {
            if (rest.startsWith("description=")) {
                a.put("description", rest.substring("description=".length()).trim());
                break;
            }
            String[] kv = rest.split("\\s+", 2);
            int eq = kv[0].indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("expected key=value: " + kv[0]);
            }
            a.put(kv[0].substring(0, eq), kv[0].substring(eq + 1));
            rest = kv.length > 1 ? kv[1] : "";
        }
        if (objects.containsKey(path)) {
            throw new IllegalArgumentException("duplicate path " + path);
        }
        Object parent = objects.get(path.substring(0, path.lastIndexOf('/')));
        String name = path.substring(path.lastIndexOf('/') + 1);
        Object created;
        switch (head[0]) {
        case "domain" -> {
            keys(a);
            created = new DomainImpl(this, parent(parent, DomainImpl.class, path), name, path);
        }
        case "serverpool" -> {
            keys(a);
            created = new ServerPoolImpl(this, parent(parent, DomainImpl.class, path), name, path);
        }
        case "host" -> {
            keys(a, "cpus", "memoryMB", "power");
            String power = a.getOrDefault("power", "on");
            if (!power.equals("on") && !power.equals("off")) {
                throw new IllegalArgumentException("power must be on or off");
            }
            created = new HostImpl(this, parent(parent, ServerPoolImpl.class, path), name, path,
                    (int) num(a, "cpus", -1), num(a, "memoryMB", -1), power.equals("on"));
        }
        case "storagepool" -> {
            keys(a, "capacityMB");
            created = new StoragePoolImpl(this, parent(parent, ServerPoolImpl.class, path), name, path,
                    num(a, "capacityMB", -1));
        }
        case "volume" -> {
            keys(a, "format", "capacityMB", "description");
            Volume v = new Volume();
            v.setName(name);
            v.setFormat(a.getOrDefault("format", "raw"));
            v.setCapacityMB(num(a, "capacityMB", -1));
            v.setDescription(a.getOrDefault("description", ""));
            parent(parent, StoragePoolImpl.class, path).addVolume(v);
            created = v;
        }
        case "partition" -> {
            keys(a, "memoryMB");
            ResourcePartitionImpl up = parent instanceof ServerPoolImpl pool ? pool.rootPartition
                    : parent(parent, ResourcePartitionImpl.class, path);
            created = new ResourcePartitionImpl(this, up.pool, up, name, path, num(a, "memoryMB", 0));
        }
        case "vm" -> {
            keys(a, "memoryMB", "vcpus", "state", "partition");
            HostImpl host = parent(parent, HostImpl.class, path);
            ResourcePartitionImpl partition = host.pool.rootPartition;
            if (a.containsKey("partition")) {
                Object p = objects.get(host.pool.path + "/" + a.get("partition"));
                if (!(p instanceof ResourcePartitionImpl)) {
                    throw new IllegalArgumentException("no partition " + a.get("partition") + " in " + host.pool.path);
                }
                partition = (ResourcePartitionImpl) p;
            }
            String state = a.getOrDefault("state", "halted");
            if (!Set.of("halted", "running", "suspended", "paused").contains(state)) {
                throw new IllegalArgumentException("unknown VM state " + state);
            }
            long memory = num(a, "memoryMB", -1);
            if (host.pool.findVm(name) != null) {
                throw new IllegalArgumentException("duplicate VM name " + name + " in " + host.pool.path);
            }
            if (!state.equals("halted")) {
                host.checkRoom(memory, name);
                partition.checkRoom(memory, name);
            }
            created = new VirtualMachineImpl(this, host, partition, name, path, (int) num(a, "vcpus", 1), memory,
                    state);
        }
        default -> throw new IllegalArgumentException("unknown kind " + head[0]);
        }
        objects.put(path, created);
    }

    private static <T> T parent(Object parent, Class<T> type, String path) {
        if (!type.isInstance(parent)) {
            throw new IllegalArgumentException("the parent of " + path + " is not a declared "
                    + type.getSimpleName().replace("Impl", ""));
        }
        return type.cast(parent);
    }

    private static void keys(Map<String, String> a, String... allowed) {
        for (String key : a.keySet()) {
            if (!List.of(allowed).contains(key)) {
                throw new IllegalArgumentException("unexpected key " + key);
            }
        }
    }

    private static long num(Map<String, String> a, String key, long absent) {
        String value = a.get(key);
        if (value == null && absent < 0) {
            throw new IllegalArgumentException("missing " + key + "=");
        }
        long n = value == null ? absent : value.matches("\\d{1,15}") ? Long.parseLong(value) : -1;
        if (n < 0) {
            throw new IllegalArgumentException(key + " must be a number >= 0: " + value);
        }
        return n;
    }
}
