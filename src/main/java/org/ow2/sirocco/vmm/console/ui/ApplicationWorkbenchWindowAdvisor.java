/*
 * Sets up the workbench window: its size, title and bars before it opens, then a banner on top, a
 * perspective-switching toolbar at the bottom, and the workbench parts in between. Once the window
 * exists, postWindowCreate runs createWindowContents. That method finds the shell's client area,
 * moves the parts already in it into a new page composite, and lays the banner, page and toolbar
 * out there with a FormLayout. The toolbar's two actions switch between the default and log
 * perspectives, replacing the perspective bar that preWindowOpen hides.
 */
package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Configures the workbench window and creates the Shell's contents.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    /**
     * Initial window size in pixels, applied in preWindowOpen.
     */
    private static int DEFAULT_WINDOW_WIDTH = 1390;

    private static int DEFAULT_WINDOW_HEIGHT = 760;

    private static String BANNER_TEXT = "SIROCCO VMM"; //$NON-NLS-1$

    private Control page;

    private Composite banner;

    private Composite bottomToolbarContainer;

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    public void createWindowContents(Shell shell) {

        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

        // The 4.x workbench has already rendered its menu bar, trims and parts into the shell, and
        // needs its own layout on the shell: the banner, page and toolbar laid out below end up in
        // its client area (the shell's child with a FillLayout), and the parts held there in the page.
        Layout workbenchLayout = shell.getLayout();
        Composite clientArea = null;
        // If several children qualify, the last Composite child with a FillLayout becomes the
        // client area.
        for (Control control : shell.getChildren()) {
            if (control instanceof Composite && ((Composite) control).getLayout() instanceof FillLayout) {
                clientArea = (Composite) control;
            }
        }
        // Captured before anything new is created, so only the workbench's own parts are moved
        // into the page later.
        Control[] parts = clientArea.getChildren();

        // This layout sits on the shell only while the new composites are built; it then moves to
        // the client area, and the shell gets its saved layout back at the end.
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);

        this.banner = new Composite(shell, SWT.NONE);
        FormData fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        // The banner is a fixed 65 pixels tall across the full width.
        fd.height = 65;
        // Allocated once per window, captured by the paint listener and disposed with the banner.
        final Color bannerColor = new Color(shell.getDisplay(), 109, 207, 246);
        final Image image = VMManagerPlugin.getImageDescriptor("icons/sirocco-logo.png") //$NON-NLS-1$
                .createImage();
        // Paints a border in the banner color, then a left-to-right gradient from that color to
        // white over the area, then the logo offset up and to the left so its edges are clipped.
        this.banner.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                final Rectangle clientArea = banner.getClientArea();
                e.gc.setForeground(bannerColor);
                e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
                e.gc.drawRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1);
                e.gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.x + clientArea.width, clientArea.y + clientArea.height, false);
                e.gc.drawImage(image, -10, -15);
            }
        });
        this.banner.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                bannerColor.dispose();
                image.dispose();
            }
        });
        this.banner.setLayoutData(fd);

        this.bottomToolbarContainer = new Composite(shell, SWT.NONE);
        this.bottomToolbarContainer.setLayout(new RowLayout());
        ToolBarManager tbm = new ToolBarManager(new ToolBar(this.bottomToolbarContainer, SWT.FLAT | SWT.RIGHT));
        ActionContributionItem ci = new ActionContributionItem(new SwitchPerspectiveAction(configurer.getWindow(),
                "org.ow2.sirocco.vmm.console.defaultperspective")); //$NON-NLS-1$
        // Forces each button to show the perspective's label as text, even when the button has an
        // image.
        ci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        tbm.add(ci);
        ci = new ActionContributionItem(new SwitchPerspectiveAction(configurer.getWindow(),
                "org.ow2.sirocco.vmm.console.logperspective")); //$NON-NLS-1$
        ci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        tbm.add(ci);
        // Makes the manager create the tool items now, so the toolbar has its real preferred size
        // when the layout first measures it.
        tbm.update(true);
        // The toolbar is pinned to the bottom at full width; its height comes from the toolbar's
        // preferred size.
        fd = new FormData();
        fd.bottom = new FormAttachment(100, 0);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        this.bottomToolbarContainer.setLayoutData(fd);

        Composite pageComposite = new Composite(shell, SWT.NONE);
        pageComposite.setLayout(new FillLayout());
        // Moves each workbench part under the page, where the FillLayout sizes it to the space
        // between the banner and the toolbar.
        for (Control part : parts) {
            part.setParent(pageComposite);
        }
        this.page = pageComposite;
        fd = new FormData();
        // The page fills the gap between the bottom of the banner and the top of the toolbar.
        fd.top = new FormAttachment(this.banner, 0, SWT.BOTTOM);
        fd.bottom = new FormAttachment(this.bottomToolbarContainer, 0);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        this.page.setLayoutData(fd);

        // Moves the three composites into the client area, where their FormData now applies, and
        // puts the workbench's layout back on the shell.
        clientArea.setLayout(layout);
        this.banner.setParent(clientArea);
        this.bottomToolbarContainer.setParent(clientArea);
        this.page.setParent(clientArea);
        shell.setLayout(workbenchLayout);

        // Lays out the whole shell tree, so the reparented controls take their new places at once.
        shell.layout(true, true);
    }

    /**
     * The 4.x workbench does not call createWindowContents; it is called here, once the window's
     * shell holds the workbench's own contents.
     */
    public void postWindowCreate() {
        createWindowContents(getWindowConfigurer().getWindow().getShell());
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(DEFAULT_WINDOW_WIDTH, DEFAULT_WINDOW_HEIGHT));
        configurer.setShowMenuBar(true);
        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(true);
        IProduct product = Platform.getProduct();
        getWindowConfigurer().setTitle(product.getName() + " " //$NON-NLS-1$
                + product.getDefiningBundle().getVersion());
        // Replaces the title set just above: the window shows "SIROCCO VMM Console", two spaces,
        // then the version of the bundle that defines the product.
        configurer
                .setTitle("SIROCCO VMM Console " //$NON-NLS-1$
                        + (" " + product.getDefiningBundle().getVersion())); //$NON-NLS-1$
        configurer.setShowProgressIndicator(true);
        // With the perspective bar hidden, switching goes through the bottom toolbar built in
        // createWindowContents.
        configurer.setShowPerspectiveBar(false);
    }

    /**
     * Switches the window to one registered perspective. The descriptor is looked up once, when
     * the action is created, so the id must already be in the perspective registry at that point;
     * the action's label and image come from that descriptor.
     */
    private class SwitchPerspectiveAction extends Action {

        private final IWorkbenchWindow window;

        private IPerspectiveDescriptor desc;

        private String id;

        public SwitchPerspectiveAction(IWorkbenchWindow window, String id) {
            this.window = window;
            this.id = id;
            this.desc = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id);
            this.setText(this.desc.getLabel());
            this.setImageDescriptor(this.desc.getImageDescriptor());
        }

        @Override
        public void run() {
            try {
                // Shows the perspective in this window; if the workbench throws, the stack trace
                // is printed and the current perspective stays.
                PlatformUI.getWorkbench().showPerspective(this.id, this.window);
            } catch (WorkbenchException ex) {
                ex.printStackTrace();
            }
        }

    };
}
