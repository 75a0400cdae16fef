/*
 * Builds a dashboard of aggregate resource use: a white three-column grid of headers, pie charts
 * and value labels for CPU, memory and storage over the top 80% of its composite, with a group of
 * host and virtual machine counts below it. The constructor creates every widget once and keeps
 * the ones that change in fields. update() then reads all figures from the provider and rewrites
 * those fields' text and chart values on the UI thread. The constructor ends with a first
 * update(), so the provider must be able to answer as soon as the viewer is built.
 */
package org.ow2.sirocco.vmm.console.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.ow2.sirocco.vmm.console.model.IAggregateResourceUtilizationProvider;
import org.ow2.sirocco.vmm.console.ui.chart.PieChart;

public class AggregateResourceViewer {

    /**
     * Source of every figure shown; read only in update(), once per getter per call.
     */
    private IAggregateResourceUtilizationProvider model;

    /**
     * Outer composite returned by getControl(); its FormLayout stacks the chart grid above the
     * counts group, and its disposal both frees the fonts and images and makes pending updates
     * return early.
     */
    private Composite comp;

    /**
     * Chart grid with three equal columns, filled cell by cell in creation order, so headers,
     * charts and info containers land in rows one, two and three; reordering the creation code
     * below moves widgets between cells.
     */
    private Composite parent;

    /**
     * Taken from the display's system colors, so this class never disposes it.
     */
    private Color whiteColor;

    /**
     * Created in the constructor before the first createLabel call, which reads it; disposed along
     * with comp.
     */
    private Font infoFont;

    /**
     * Each chart receives a Free and Used pair of percentages from update().
     */
    private PieChart cpuChart;

    private PieChart memoryChart;

    private PieChart storageChart;
    
    /**
     * Value labels returned by createLabel; update() sets them to bare numbers or sizes, while the
     * title labels beside them never change.
     */
    private Label cpuCoreLabel;
    
    private Label vcpuLabel;
    
    private Label memCapacityLabel;
    
    private Label memFreeCapacityLabel;
    
    private Label storageCapacityLabel;
    
    private Label storageFreeCapacityLabel;
    
    /**
     * Bottom counts, rewritten by update(); the running-host count is derived as total hosts minus
     * stopped hosts.
     */
    private Label physicalHostsLabel;
    
    private Label vmsLabel;
    
    private Label ratioLabel;
    
    private Label totalPhysicalHostsLabel;

    private Label offPhysicalHostsLabel;

    public AggregateResourceViewer(Composite container,
            IAggregateResourceUtilizationProvider model) {
        this.model = model;
        this.comp = new Composite(container, SWT.NONE);
        comp.setLayout(new FormLayout());
        parent = new Composite(comp, SWT.NONE);

        // The grid spans the full width and the top 80% of comp; the group created later is
        // attached to its bottom edge and takes the remaining 20%.
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(80, 0);
        fd.right = new FormAttachment(100, 0);
        parent.setLayoutData(fd);

        this.whiteColor = container.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        parent.setBackground(whiteColor);

        // Equal-width columns with no spacing or margins, so the three sections split the width
        // evenly and the white background is unbroken.
        GridLayout gl = new GridLayout(3, true);
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        parent.setLayout(gl);

        CLabel cpuLabel = new CLabel(parent, SWT.CENTER);
        cpuLabel.setText("CPU"); //$NON-NLS-1$
        cpuLabel.setImage(
                VMManagerPlugin.getImageDescriptor("icons/cpu.png").createImage()); //$NON-NLS-1$
        // The header font is a local variable, but the dispose listener captures it and frees it
        // with comp; all three headers share this one font.
        Font font = new Font(container.getDisplay(), "Arial", 20, SWT.BOLD); //$NON-NLS-1$
        cpuLabel.setFont(font);
        cpuLabel.setBackground(whiteColor);
        // Headers fill their cell and grab width but not height, so spare vertical space goes to
        // the charts in the next row.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        cpuLabel.setLayoutData(gd);

        CLabel memLabel = new CLabel(parent, SWT.CENTER);
        memLabel.setText("Memory"); //$NON-NLS-1$
        memLabel.setImage(
                VMManagerPlugin.getImageDescriptor("icons/memory.png").createImage()); //$NON-NLS-1$    
        memLabel.setFont(font);
        memLabel.setBackground(whiteColor);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        memLabel.setLayoutData(gd);

        CLabel storageLabel = new CLabel(parent, SWT.CENTER);
        storageLabel.setText("Storage"); //$NON-NLS-1$
        storageLabel.setImage(VMManagerPlugin
                .getImageDescriptor("icons/storage.png").createImage()); //$NON-NLS-1$
        storageLabel.setFont(font);
        storageLabel.setBackground(whiteColor);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        storageLabel.setLayoutData(gd);
        
        cpuChart = new PieChart(parent, "CPU"); //$NON-NLS-1$
        // Charts grab both directions, so they take all the height the grid has left after the
        // header and info rows.
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        cpuChart.getControl().setLayoutData(gd);

        memoryChart = new PieChart(parent, "Memory"); //$NON-NLS-1$
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        memoryChart.getControl().setLayoutData(gd);

        storageChart = new PieChart(parent, "Storage"); //$NON-NLS-1$
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        storageChart.getControl().setLayoutData(gd);
        
        // Must exist before the createLabel calls below, since createLabel sets it on each label
        // it makes.
        infoFont = new Font(container.getDisplay(), "Arial", 14, SWT.BOLD); //$NON-NLS-1$
        // Each info container is a two-column grid holding one title and value pair per
        // createLabel call.
        Composite cpuInfoContainer = new Composite(parent, SWT.NONE);
        cpuInfoContainer.setBackground(whiteColor);
        cpuInfoContainer.setLayout(new GridLayout(2, true));
        cpuCoreLabel = createLabel(cpuInfoContainer, "Total CPU cores:"); //$NON-NLS-1$
        vcpuLabel = createLabel(cpuInfoContainer, "Allocated VCPUs:"); //$NON-NLS-1$
        
        Composite memoryInfoContainer = new Composite(parent, SWT.NONE);
        memoryInfoContainer.setBackground(whiteColor);
        memoryInfoContainer.setLayout(new GridLayout(2, true));
        memCapacityLabel = createLabel(memoryInfoContainer, "Memory capacity:"); //$NON-NLS-1$
        memFreeCapacityLabel = createLabel(memoryInfoContainer, "Free Memory:"); //$NON-NLS-1$

        Composite storageInfoContainer = new Composite(parent, SWT.NONE);
        storageInfoContainer.setBackground(whiteColor);
        storageInfoContainer.setLayout(new GridLayout(2, true));
        storageCapacityLabel = createLabel(storageInfoContainer, "Storage capacity:"); //$NON-NLS-1$
        storageFreeCapacityLabel = createLabel(storageInfoContainer, "Free Storage:"); //$NON-NLS-1$
        
        // The counts group runs from the bottom of the chart grid to the bottom of comp. Its three
        // equal columns put on, off and total hosts in row one, and virtual machines and ratio in
        // row two.
        Group g = new Group(comp, SWT.SHADOW_IN);
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(parent, 0);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(100, 0);
        g.setLayoutData(fd);

        g.setLayout(new GridLayout(3, true));
        physicalHostsLabel = new Label(g, SWT.NONE);
        // These initial texts show only until the update() posted at the end of the constructor
        // runs on the UI thread.
        physicalHostsLabel.setText("On Physical hosts: 5"); //$NON-NLS-1$
        physicalHostsLabel.setFont(infoFont);
        physicalHostsLabel.setLayoutData(
                new GridData(SWT.CENTER, SWT.TOP, true, true));
        
        offPhysicalHostsLabel = new Label(g, SWT.NONE);
        offPhysicalHostsLabel.setText("Off Physical hosts: 5"); //$NON-NLS-1$
        offPhysicalHostsLabel.setFont(infoFont);
        offPhysicalHostsLabel.setLayoutData(
                new GridData(SWT.CENTER, SWT.CENTER, true, true));
        
        totalPhysicalHostsLabel = new Label(g, SWT.NONE);
        totalPhysicalHostsLabel.setText("Total Physical hosts: 5"); //$NON-NLS-1$
        totalPhysicalHostsLabel.setFont(infoFont);
        totalPhysicalHostsLabel.setLayoutData(
                new GridData(SWT.CENTER, SWT.BOTTOM, true, true));
        
        vmsLabel = new Label(g, SWT.NONE);
        vmsLabel.setText("Virtual machines: 2"); //$NON-NLS-1$
        vmsLabel.setFont(infoFont);
        vmsLabel.setLayoutData(
                new GridData(SWT.CENTER, SWT.CENTER, true, true));

        ratioLabel = new Label(g, SWT.NONE);
        ratioLabel.setText("Consolidation ratio: 2.5/1"); //$NON-NLS-1$
        ratioLabel.setFont(infoFont);
        ratioLabel.setLayoutData(
                new GridData(SWT.CENTER, SWT.CENTER, true, true));
        
        // The fonts and header images are this viewer's own: they go with its composite.
        comp.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                font.dispose();
                infoFont.dispose();
                cpuLabel.getImage().dispose();
                memLabel.getImage().dispose();
                storageLabel.getImage().dispose();
            }
        });

        // Fills in real values; because update() posts its work, they appear on a later pass of
        // the UI event loop.
        update();
    }
    
    /**
     * Adds a fixed title label and a value label to a two-column parent, and returns only the
     * value label, which is the one update() changes. The title hugs the right of its column, and
     * the value grabs the rest of the width.
     */
    private Label createLabel(Composite parent, String title) {
        Label l = new Label(parent, SWT.NONE);
        l.setFont(infoFont);
        l.setBackground(whiteColor);
        l.setText(title);
        l.setLayoutData(
                new GridData(SWT.RIGHT, SWT.BEGINNING, false, false));
        
        l = new Label(parent, SWT.NONE);
        l.setFont(infoFont);
        l.setBackground(whiteColor);
        // Labels take their size from their text at layout time; the trailing spaces reserve width
        // beyond the single character until update() lays the viewer out again.
        l.setText("?              "); //$NON-NLS-1$
        l.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
        return l;
    }

    public Composite getControl() {
        return comp;
    }

    /**
     * Reads every provider value on the calling thread into finals, then applies them on the UI
     * thread through asyncExec. It may therefore be called from a non-UI thread, and the widgets
     * change after it returns, not before, unless the viewer is disposed by then.
     */
    public void update() {

        // Every provider call happens here on the caller's thread, so the Runnable works only from
        // these copies and never touches the provider itself.
        final int numCpuCores = model.getNumberOfCpuCores();
        final int numVirtualCpuCores = model.getNumberOfVirtualCpuCores();
        final long aggregateMemoryCapacityMB = model.getAggregateMemoryCapacityMB();
        final long aggregateFreeMemoryMB = model.getAggregateFreeMemoryMB();
        final long aggregateStorageCapacityMB = model.getAggregateStorageCapacityMB();
        final long aggregateFreeStorageMB = model.getAggregateFreeStorageMB();
        final int numberOfPhysicalHosts = model.getNumberOfPhysicalHosts();
        final int numberOfStoppedHosts = model.getNumberOfStoppedHosts();
        final int numberOfVirtualMachines = model.getNumberOfVirtualMachines();

        Display.getDefault().asyncExec(
                new Runnable() {
                    public void run() {
                        // The Runnable may run after the viewer is gone; without this check, the
                        // first setText below would act on a disposed widget and SWT would throw.
                        if (comp.isDisposed()) {
                            return;
                        }

                        // Update text fields
                        cpuCoreLabel.setText(Integer.toString(numCpuCores));
                        vcpuLabel.setText(Integer.toString(numVirtualCpuCores));
                        // Values under 1024 MB show as whole megabytes, larger ones as gigabytes
                        // to one decimal: 512 gives "512 MB" and 3584 gives "3.5 GB".
                        // String.format uses the default locale, so the decimal separator can be a
                        // comma.
                        if (aggregateMemoryCapacityMB < 1024) {
                            memCapacityLabel.setText(Long.toString(aggregateMemoryCapacityMB) 
                                    + " MB"); //$NON-NLS-1$
                        }
                        else {
                            memCapacityLabel.setText(String.format("%.1f",  //$NON-NLS-1$
                                                                   aggregateMemoryCapacityMB / 1024.0)
                                    + " GB"); //$NON-NLS-1$
                        }
                        if (aggregateFreeMemoryMB < 1024) {
                            memFreeCapacityLabel.setText(Long.toString(aggregateFreeMemoryMB) + " MB"); //$NON-NLS-1$
                        }
                        else {
                            memFreeCapacityLabel.setText(String.format("%.1f",  //$NON-NLS-1$
                                                                       aggregateFreeMemoryMB / 1024.0)
                                    + " GB"); //$NON-NLS-1$
                        }
                        
                        // One map serves all three charts; each put replaces the previous Free and
                        // Used entries before the next updateValue call.
                        Map<String, Double> values = new HashMap<String, Double>();
                        
                        // Update CPU Pie Chart
                        double free = 100.0 * (numCpuCores - numVirtualCpuCores) / numCpuCores;
                        values.put("Free", free); //$NON-NLS-1$
                        values.put("Used", 100.0 - free); //$NON-NLS-1$
                        cpuChart.updateValue(values);
                    
                        // Update Memory Pie Chart
                        free = 100.0 * aggregateFreeMemoryMB / aggregateMemoryCapacityMB;
                        values.put("Free", free); //$NON-NLS-1$
                        values.put("Used", 100.0 - free); //$NON-NLS-1$
                        memoryChart.updateValue(values);

                        // Update Storage Pie Chart
                        storageCapacityLabel
                                .setText(String.format("%.1f", aggregateStorageCapacityMB / 1024.0) //$NON-NLS-1$
                                        + " GB"); //$NON-NLS-1$
                        storageFreeCapacityLabel
                                .setText(String.format("%.1f", aggregateFreeStorageMB / 1024.0)
                                 + " GB"); //$NON-NLS-1$ //$NON-NLS-2$
                        free = 100.0 * aggregateFreeStorageMB / aggregateStorageCapacityMB;
                        values.put("Free", free); //$NON-NLS-1$
                        values.put("Used", 100.0 - free); //$NON-NLS-1$
                        storageChart.updateValue(values);

                        // Update bottom infos fields
                        physicalHostsLabel.setText(
                                "On Physical hosts: " //$NON-NLS-1$
                                        + (numberOfPhysicalHosts - numberOfStoppedHosts));
                        offPhysicalHostsLabel.setText(
                                "Off Physical hosts: " //$NON-NLS-1$
                                        + numberOfStoppedHosts);
                        totalPhysicalHostsLabel.setText(
                                "Total Physical hosts: " //$NON-NLS-1$
                                        + numberOfPhysicalHosts);
                        vmsLabel.setText("Virtual Machines: " + numberOfVirtualMachines); //$NON-NLS-1$
                        // The ratio is virtual machines per running host, so 5 VMs on 2 running
                        // hosts gives "2.5/1". With no running hosts the division is skipped and
                        // only the caption shows.
                        int numHosts = numberOfPhysicalHosts - numberOfStoppedHosts; 
                        if (numHosts > 0) {
                            float consolidationRatio 
                                = (float) numberOfVirtualMachines / numHosts;
                            ratioLabel.setText("Consolidation ratio: " //$NON-NLS-1$
                                    + String.format("%.1f", consolidationRatio) + "/1"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        else {
                            ratioLabel.setText("Consolidation ratio: "); //$NON-NLS-1$
                        }
                        // Lets a value label that grew, e.g. from 9 to 10 VCPUs, show all of it.
                        comp.layout(true, true);
                    }
                });
    }

    public void updatePerfCharts() {
    }

}
