/*
 * Builds a wizard page that collects disk and CDROM specs for a new virtual machine in two lists
 * and shows both in one table. The add buttons open dialogs that receive the storage pools, append
 * the result and refresh the table. Remove deletes the selected row from whichever list holds it.
 * The page counts as complete only while at least one disk is listed, so CDROMs alone never
 * complete it. Callers read the two live lists through the getters.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.ow2.sirocco.vmm.api.VirtualCdromSpec;
import org.ow2.sirocco.vmm.api.VirtualDiskSpec;
import org.ow2.sirocco.vmm.api.Volume;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;

public class NewVMDisksWizardPage extends WizardPage {

	/**
	 * Passed to each AddDiskDialog and AddCdromDialog that the buttons open.
	 */
	protected StoragePoolProxy[] storagePools;

	/**
	 * Copy-on-write lists let the Remove handler delete an element inside its for-each loop
	 * without a ConcurrentModificationException, because the loop walks a snapshot.
	 */
	private List<VirtualDiskSpec> diskSpecs = new CopyOnWriteArrayList<VirtualDiskSpec>();

	private List<VirtualCdromSpec> cdromSpecs = new CopyOnWriteArrayList<VirtualCdromSpec>();

	public NewVMDisksWizardPage(final StoragePoolProxy[] storagePools) {

		super("VM Disks", "Virtual Machine", AbstractUIPlugin.imageDescriptorFromPlugin("org.ow2.sirocco.vmm.console",
				"icons/server.png"));
		this.storagePools = storagePools;
		this.setMessage("Configure VM disks");
	}

	/**
	 * Lays out a group holding the three-column table and a column of Add Disk, Add CDROM and
	 * Remove buttons.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Group disksGroup = new Group(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		disksGroup.setLayoutData(gridData);
		disksGroup.setText("Virtual disks:");
		layout = new GridLayout(2, false);
		disksGroup.setLayout(layout);

		final TableViewer diskTableViewer = new TableViewer(disksGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.H_SCROLL);
		Table table = diskTableViewer.getTable();
		GridData gd = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn deviceTypeColumn = new TableColumn(table, SWT.LEFT);
		deviceTypeColumn.setText("Type");
		deviceTypeColumn.setWidth(60);

		TableColumn capacityColumn = new TableColumn(table, SWT.LEFT);
		capacityColumn.setText("Capacity (MB)");
		capacityColumn.setWidth(90);

		TableColumn diskImageColumn = new TableColumn(table, SWT.LEFT);
		diskImageColumn.setText("Base Volume");
		diskImageColumn.setWidth(150);

		// Disks are listed first, followed by CDROMs
		diskTableViewer.setContentProvider(new IStructuredContentProvider() {
			// Ignores the viewer input and joins the two lists, so with two disks and one CDROM
			// the rows are disk, disk, CDROM, each list in insertion order.
			public Object[] getElements(Object inputElement) {
				Object[] disks = NewVMDisksWizardPage.this.diskSpecs.toArray();
				Object[] cdroms = NewVMDisksWizardPage.this.cdromSpecs.toArray();
				Object[] result = new Object[disks.length + cdroms.length];
				System.arraycopy(disks, 0, result, 0, disks.length);
				System.arraycopy(cdroms, 0, result, disks.length, cdroms.length);
				return result;
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public void dispose() {

			}
		});

		diskTableViewer.setLabelProvider(new ITableLabelProvider() {

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				// Any row that is not a disk spec is treated as a CDROM spec, which matches the
				// two element types that getElements returns.
				if (element instanceof VirtualDiskSpec) {
					VirtualDiskSpec diskSpec = (VirtualDiskSpec) element;
					switch (columnIndex) {
					case 0:
						return "Disk";
					case 1:
						return Long.toString(diskSpec.getCapacityMB());
					case 2:
						Volume diskImage = diskSpec.getVolume();
						if (diskImage == null) {
							return "";
						} else {
							return diskImage.getName();
						}
					}
				} else {
					VirtualCdromSpec cdromSpec = (VirtualCdromSpec) element;
					switch (columnIndex) {
					case 0:
						return "CDROM";
					// CDROMs have no capacity, so their second column is blank.
					case 1:
						return "";
					case 2:
						Volume diskImage = cdromSpec.getIsoVolume();
						if (diskImage == null) {
							return "";
						} else {
							return diskImage.getName();
						}
					}
				}
				// Column indexes outside 0 to 2 fall through to an empty string.
				return "";
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

		});

		// The input only triggers the content provider, which reads both lists itself, so
		// refresh() also picks up the CDROMs.
		diskTableViewer.setInput(this.diskSpecs);

		Composite buttonsComposite = new Composite(disksGroup, SWT.NONE);
		buttonsComposite.setLayout(new GridLayout(1, false));

		final Button newDiskButton = new Button(buttonsComposite, SWT.PUSH);
		newDiskButton.setText("Add Disk...");
		newDiskButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The dialog is parented on the active workbench window's shell, and its spec is
				// added only when it closes with OK.
				AddDiskDialog addDiskDialog = new AddDiskDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), NewVMDisksWizardPage.this.storagePools);
				if (addDiskDialog.open() == Window.OK) {
					VirtualDiskSpec newDiskSpec = addDiskDialog.getVirtualDiskSpec();
					NewVMDisksWizardPage.this.diskSpecs.add(newDiskSpec);
					diskTableViewer.refresh();
					NewVMDisksWizardPage.this.setPageComplete(NewVMDisksWizardPage.this.diskSpecs.size() > 0);

				}
			}

		});

		final Button newCdromButton = new Button(buttonsComposite, SWT.PUSH);
		newCdromButton.setText("Add CDROM...");
		newCdromButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				AddCdromDialog addCdromDialog = new AddCdromDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), NewVMDisksWizardPage.this.storagePools);
				if (addCdromDialog.open() == Window.OK) {
					VirtualCdromSpec newCdromSpec = addCdromDialog.getVirtualCdromSpec();
					NewVMDisksWizardPage.this.cdromSpecs.add(newCdromSpec);
					diskTableViewer.refresh();
					// Adding a CDROM does not change the disk count, so the page stays incomplete
					// until a disk exists.
					NewVMDisksWizardPage.this.setPageComplete(NewVMDisksWizardPage.this.diskSpecs.size() > 0);

				}
			}

		});

		final Button delDiskButton = new Button(buttonsComposite, SWT.PUSH);
		delDiskButton.setText("Remove");
		delDiskButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Selection is single-row, so the first element is the whole selection, and its
				// type decides which list is searched; an empty selection yields null, which goes
				// to the CDROM branch and matches nothing.
				final IStructuredSelection sel = (IStructuredSelection) diskTableViewer.getSelection();
				Object diskSpec = sel.getFirstElement();

				if (diskSpec instanceof VirtualDiskSpec) {
					for (VirtualDiskSpec spec : NewVMDisksWizardPage.this.diskSpecs) {
						// Matching is by identity, so only the exact object shown in the row is
						// removed, even if another spec holds the same values.
						if (spec == diskSpec) {
							NewVMDisksWizardPage.this.diskSpecs.remove(spec);
							diskTableViewer.refresh();
							NewVMDisksWizardPage.this.setPageComplete(NewVMDisksWizardPage.this.diskSpecs.size() > 0);
							return;
						}
					}
				} else {
					for (VirtualCdromSpec spec : NewVMDisksWizardPage.this.cdromSpecs) {
						if (spec == diskSpec) {
							// Removing a CDROM leaves the disk count unchanged, so page
							// completeness is not recomputed here.
							NewVMDisksWizardPage.this.cdromSpecs.remove(spec);
							diskTableViewer.refresh();
							return;
						}
					}

				}
			}

		});
		// Remove stays disabled until a row is selected, and is disabled again when the selection
		// clears.
		delDiskButton.setEnabled(false);
		diskTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				if ((sel == null) || (sel.getFirstElement() == null)) {
					delDiskButton.setEnabled(false);
				} else {
					delDiskButton.setEnabled(true);
				}
			}
		});

		this.setControl(composite);
		// A new page starts incomplete because no disk has been added yet.
		this.setPageComplete(false);
	}

	/**
	 * Returns the live list, not a copy, so it reflects later adds and removes.
	 */
	public List<VirtualDiskSpec> getDiskSpecs() {
		return this.diskSpecs;
	}

	public List<VirtualCdromSpec> getCdromSpecs() {
		return this.cdromSpecs;
	}

}
