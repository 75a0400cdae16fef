/*
 * Base class for UI tests against a running agent. Before each test it starts a StandInAgent on a
 * free port from an inventory file and connects the console's AgentConnector to it. After each
 * test it disposes every shell, stops the agent and rethrows any failure recorded by timed UI
 * steps. Helpers walk the connected model, build ExecutionEvents for handlers, capture standard
 * output and drive SWT. The helpers when and answer schedule polls on the display's timer, so they
 * must be called before the step that blocks in a modal open().
 */
package org.ow2.sirocco.vmm.console;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.ISources;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.ow2.sirocco.vmm.agent.StandInAgent;
import org.ow2.sirocco.vmm.console.model.*;
import org.ow2.sirocco.vmm.console.ui.wizard.*;

/** A fresh stand-in agent on src/test/resources/inventory.txt per test, the JVM's one Display, and UI drivers. */
public abstract class AgentTestSupport {
    /**
     * Display.getDefault ties the display to the thread that first loads this class, and every
     * helper here must run on that thread.
     */
    protected static final Display display = Display.getDefault();
    /**
     * This is static because timer callbacks set it outside any test method; stopAgent reads it
     * and resets it.
     */
    private static Throwable failure;
    private StandInAgent agent;
    protected String url;

    @BeforeEach
    void startAgent() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port, which is released again before the agent
        // binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        agent = StandInAgent.start(Path.of("src/test/resources/inventory.txt"), port);
        // as in OSGi, the connecting thread's context loader does not see the API: VMMException then
        // arrives as itself only through the connector's DEFAULT_CLASS_LOADER
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(ClassLoader.getPlatformClassLoader());
        try {
            url = "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi";
            AgentConnector.getInstance().connect(url);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    @AfterEach
    void stopAgent() throws Throwable {
        // Shells left open by a test are disposed first, so none carry over into the next test.
        for (Shell s : display.getShells()) s.dispose();
        agent.stop();
        // The failure is read and cleared before it is rethrown, so one test's failure does not
        // leak into the next.
        Throwable t = failure;
        failure = null;
        if (t != null) throw t;
    }

    protected static AdminDomain root() {
        return AgentConnector.getInstance().getRootDomain();
    }

    static Stream<ServerPoolProxy> pools(AdminDomain d) {
        // This recurses depth first: first a domain's own pools, then those of each sub-domain.
        return Stream.concat(Stream.of(d.getServerPools()), Stream.of(d.getSubDomains()).flatMap(AgentTestSupport::pools));
    }

    protected static ServerPoolProxy pool(String name) {
        // A missing name throws NoSuchElementException, whereas vm below returns null.
        return pools(root()).filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    protected static VirtualMachineProxy vm(String name) {
        return pools(root()).flatMap(p -> Stream.of(p.getHosts())).flatMap(h -> Stream.of(h.getResidentVMs()))
                .filter(v -> v.getNameLabel().equals(name)).findFirst().orElse(null);
    }

    protected static List<String> names(Object... objects) {
        List<String> r = new ArrayList<>();
        for (Object o : objects) {
            // Each object adds the result of every one of the three getters it has. Getters it
            // lacks throw and are skipped, so an object with two of them adds two names.
            for (String m : List.of("getName", "getHostName", "getNameLabel")) {
                try {
                    r.add((String) o.getClass().getMethod(m).invoke(o));
                } catch (ReflectiveOperationException e) {
                }
            }
        }
        return r;
    }

    protected static ExecutionEvent event(Object selected, Map<String, String> parameters) {
        // The context carries the selection and a new shell, which HandlerUtil.getCurrentSelection
        // and getActiveShell read from the event.
        EvaluationContext ctx = new EvaluationContext(null, new Object());
        ctx.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
        ctx.addVariable(ISources.ACTIVE_SHELL_NAME, new Shell(display));
        return new ExecutionEvent(null, parameters, null, ctx);
    }

    protected static String stdout(Executable action) throws Throwable {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Output is captured only while the action runs, and the old stream is restored even if
        // the action throws.
        System.setOut(new PrintStream(b, true));
        try {
            action.execute();
        } finally {
            System.setOut(old);
        }
        return b.toString();
    }

    protected static void waitFor(BooleanSupplier done) {
        // The deadline is 10 s. Each round dispatches one pending UI event, or sleeps 10 ms when
        // none is queued, so asynchronous UI work keeps moving while the test waits.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) LockSupport.parkNanos(10_000_000);
        }
    }

    protected static void waitForJobs() {
        // The job manager is idle once background jobs, such as a scheduled provisioning job, have
        // finished.
        waitFor(() -> Job.getJobManager().isIdle());
    }

    protected static <W extends Widget> List<W> all(Composite parent, Class<W> type) {
        List<W> r = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) r.add(type.cast(c));
            // The search goes depth first through nested composites, so buttons inside a dialog's
            // button bar are found.
            if (c instanceof Composite k) r.addAll(all(k, type));
        }
        return r;
    }

    protected static Button button(Composite parent, String label) {
        // SWT labels mark mnemonics with '&', so "&OK" matches "OK".
        return all(parent, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst()
                .orElseThrow();
    }

    protected static void click(Composite parent, String label) {
        Button b = button(parent, label);
        assertTrue(b.isEnabled(), label + " is disabled");
        // The Selection event goes straight to the button's listeners, so its handler runs as if
        // clicked, but only after the enabled check.
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the action on the window of that type once a modal open() shows it; closes it if left open. */
    protected static <T extends Window> void when(Class<T> type, Consumer<T> action) {
        poll(() -> {
            // A JFace Window is found through its shell's data.
            T w = Stream.of(display.getShells()).map(Shell::getData).filter(type::isInstance).map(type::cast)
                    .findFirst().orElse(null);
            if (w == null) return false;
            try {
                action.accept(w);
            } catch (Throwable t) {
                // A throwing action is recorded for stopAgent, and its window is closed so the
                // blocked open() returns.
                failure = t;
                w.close();
                return true;
            }
            // After 3 s, a window the action left open is closed, and that counts as a failure
            // unless one is already recorded.
            display.timerExec(3000, () -> {
                if (w.getShell() != null && !w.getShell().isDisposed()) {
                    if (failure == null) failure = new AssertionError(type.getSimpleName() + " left open");
                    w.close();
                }
            });
            return true;
        }, type.getSimpleName() + " never opened");
    }

    /** Presses that button of the native MessageBox that opens next: SWT keeps no handle on it, so GTK's windows are searched. */
    protected static void answer(String label) {
        poll(() -> {
            // This walks GTK's list of top-level windows; the type-name test keeps only message
            // dialogs, whose buttons press then searches.
            for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l)) {
                long w = OS.g_list_data(l);
                if (string(OS.G_OBJECT_TYPE_NAME(w)).equals("GtkMessageDialog") && press(w, label)) return true;
            }
            return false;
        }, "no MessageBox opened");
    }

    /** Tries the step on the UI thread every 20 ms until it is done, for 10 s at the most. */
    private static void poll(BooleanSupplier done, String never) {
        long end = System.currentTimeMillis() + 10000;
        // The first check runs 20 ms later from the display's timer, which lets the caller go on
        // to the blocking open() that makes the window appear.
        display.timerExec(20, new Runnable() {
            public void run() {
                if (done.getAsBoolean()) return;
                // The poll reschedules itself until done or the deadline. At the deadline it
                // records the given message as the failure.
                if (System.currentTimeMillis() < end) display.timerExec(20, this);
                else failure = new AssertionError(never);
            }
        });
    }

    private static boolean press(long widget, String label) {
        if (GTK.GTK_IS_BUTTON(widget)) {
            long[] text = new long[1];
            // Reads the button's label property into text[0]; the property name is passed as a
            // NUL-terminated C string.
            OS.g_object_get(widget, "label\0".getBytes(), text, 0);
            // GTK marks mnemonics with '_', which is removed before comparing. A button counts as
            // pressed only if activation succeeds.
            return string(text[0]).replace("_", "").equals(label) && GTK.gtk_widget_activate(widget);
        }
        if (GTK.GTK_IS_CONTAINER(widget)) {
            // Containers are searched recursively until a matching button is found and activated.
            for (long l = GTK3.gtk_container_get_children(widget); l != 0; l = OS.g_list_next(l)) {
                if (press(OS.g_list_data(l), label)) return true;
            }
        }
        return false;
    }

    private static String string(long chars) {
        // Copies a C string into Java: strlen bytes, or none for a null pointer, decoded with the
        // default charset.
        byte[] b = new byte[chars == 0 ? 0 : C.strlen(chars)];
        C.memmove(b, chars, b.length);
        return new String(b);
    }

    protected static <D extends Window> D open(D dialog) {
        // A non-blocking open lets the test fill and click the dialog on this same thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    protected static <D extends Window> D ok(D dialog, Consumer<Shell> fill) {
        // fill receives the open dialog's shell. OK must then be enabled, or click fails the test.
        fill.accept(open(dialog).getShell());
        click(dialog.getShell(), "OK");
        return dialog;
    }

    /** The pages' Add buttons parent their dialogs to the workbench window, absent here: the dialogs are run beside. */
    protected static void fillWizard(WizardDialog w, String name, StoragePoolProxy[] pools, Consumer<Shell> disk,
            Consumer<Shell> cdrom, Consumer<Shell> nic) {
        // The first Text of the first page receives the VM name.
        all((Composite) w.getCurrentPage().getControl(), Text.class).get(0).setText(name);
        click(w.getShell(), "Next >");
        NewVMDisksWizardPage disks = (NewVMDisksWizardPage) w.getCurrentPage();
        // The specs go straight into the pages' lists, and setPageComplete marks each page done by
        // hand.
        disks.getDiskSpecs().add(ok(new AddDiskDialog(w.getShell(), pools), disk).getVirtualDiskSpec());
        // A null cdrom consumer adds no CDROM.
        if (cdrom != null) disks.getCdromSpecs().add(ok(new AddCdromDialog(w.getShell(), pools), cdrom).getVirtualCdromSpec());
        disks.setPageComplete(true);
        click(w.getShell(), "Next >");
        NewVMNetworkWizardPage net = (NewVMNetworkWizardPage) w.getCurrentPage();
        net.getVNICSpecs().add(ok(new AddVNICDialog(w.getShell()), nic).getVNICSpec());
        net.setPageComplete(true);
        click(w.getShell(), "Next >");
        click(w.getShell(), "Finish");
    }
}
