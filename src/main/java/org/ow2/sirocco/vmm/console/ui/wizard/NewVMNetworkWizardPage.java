/*
 * Builds a wizard page where the user lists the virtual NICs of a new virtual machine in a table.
 * Add VNIC opens a dialog and appends its spec, and Remove deletes the selected spec by identity.
 * Each add or remove refreshes the table and marks the page complete only while at least one VNIC
 * is listed. The live list is exposed through getVNICSpecs.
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
import org.ow2.sirocco.vmm.api.VNICSpec;

public class NewVMNetworkWizardPage extends WizardPage {

	/**
	 * Copy-on-write, so the Remove handler can delete from the list inside its own for-each loop;
	 * list order also gives each VNIC its device number.
	 */
	private List<VNICSpec> vnicSpecs = new CopyOnWriteArrayList<VNICSpec>();

	public NewVMNetworkWizardPage() {
		super("VM Network", "Virtual Machine", AbstractUIPlugin.imageDescriptorFromPlugin("org.ow2.sirocco.vmm.console",
				"icons/server.png"));
		this.setMessage("Configure VM network");
	}

	/**
	 * Lays out a group with the three-column Device, Network and MAC table beside a column of Add
	 * VNIC and Remove buttons.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Group nicsGroup = new Group(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		nicsGroup.setLayoutData(gridData);
		nicsGroup.setText("Virtual NICs:");
		layout = new GridLayout(2, false);
		nicsGroup.setLayout(layout);

		final TableViewer nicTableViewer = new TableViewer(nicsGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.H_SCROLL);
		Table table = nicTableViewer.getTable();
		GridData gd = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn deviceColumn = new TableColumn(table, SWT.LEFT);
		deviceColumn.setText("Device");
		deviceColumn.setWidth(60);

		TableColumn networkColumn = new TableColumn(table, SWT.LEFT);
		networkColumn.setText("Network");
		networkColumn.setWidth(90);

		TableColumn macColumn = new TableColumn(table, SWT.LEFT);
		macColumn.setText("MAC");
		macColumn.setWidth(120);

		nicTableViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The input is the vnicSpecs list set below, so its current contents become the
				// rows, in insertion order.
				return ((List<?>) inputElement).toArray();
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public void dispose() {

			}
		});

		nicTableViewer.setLabelProvider(new ITableLabelProvider() {

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				VNICSpec vnicSpec = (VNICSpec) element;
				switch (columnIndex) {
				case 0:
					// Device number is the position of the VNIC in the list
					for (int i = 0; i < NewVMNetworkWizardPage.this.vnicSpecs.size(); i++) {
						// Compared by identity; for example, the second VNIC added shows 1, and
						// after the first is removed and the table refreshed it shows 0.
						if (NewVMNetworkWizardPage.this.vnicSpecs.get(i) == vnicSpec) {
							return Integer.toString(i);
						}
					}
					// A spec not found in the list falls back to 0.
					return "0";
				case 1:
					return vnicSpec.getNetworkName();
				case 2:
					// An address type of "generated" shows as auto instead of a MAC; any other
					// type shows the stored MAC address.
					if (vnicSpec.getAddressType().equals("generated")) {
						return "auto";
					} else {
						return vnicSpec.getMacAddress();
					}
				}
				// Column indexes outside 0 to 2 give an empty cell.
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

		nicTableViewer.setInput(this.vnicSpecs);

		Composite buttonsComposite = new Composite(nicsGroup, SWT.NONE);
		buttonsComposite.setLayout(new GridLayout(1, false));

		final Button newVNICButton = new Button(buttonsComposite, SWT.PUSH);
		newVNICButton.setText("Add VNIC...");
		newVNICButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Opens the dialog on the active workbench window's shell and adds its spec only
				// when it closes with OK.
				AddVNICDialog addVNICDialog = new AddVNICDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell());
				if (addVNICDialog.open() == Window.OK) {
					VNICSpec newVNICSpec = addVNICDialog.getVNICSpec();
					NewVMNetworkWizardPage.this.vnicSpecs.add(newVNICSpec);
					nicTableViewer.refresh();
					NewVMNetworkWizardPage.this.setPageComplete(NewVMNetworkWizardPage.this.vnicSpecs.size() > 0);
				}
			}

		});

		final Button delVNICButton = new Button(buttonsComposite, SWT.PUSH);
		delVNICButton.setText("Remove");
		delVNICButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				final IStructuredSelection sel = (IStructuredSelection) nicTableViewer.getSelection();
				// An empty selection yields null, which matches no list entry, so nothing is
				// removed.
				VNICSpec nicSpec = (VNICSpec) sel.getFirstElement();
				for (VNICSpec spec : NewVMNetworkWizardPage.this.vnicSpecs) {
					if (spec == nicSpec) {
						NewVMNetworkWizardPage.this.vnicSpecs.remove(spec);
						nicTableViewer.refresh();
						// A removal can empty the list, which makes the page incomplete again.
						NewVMNetworkWizardPage.this.setPageComplete(NewVMNetworkWizardPage.this.vnicSpecs.size() > 0);
						return;
					}
				}
			}

		});
		// Remove stays disabled until a row is selected, and turns off again when the selection
		// clears.
		delVNICButton.setEnabled(false);
		nicTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				if ((sel == null) || (sel.getFirstElement() == null)) {
					delVNICButton.setEnabled(false);
				} else {
					delVNICButton.setEnabled(true);
				}
			}
		});

		this.setControl(composite);
		// The page starts incomplete because the list is empty.
		this.setPageComplete(false);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<VNICSpec> getVNICSpecs() {
		return this.vnicSpecs;
	}

}
