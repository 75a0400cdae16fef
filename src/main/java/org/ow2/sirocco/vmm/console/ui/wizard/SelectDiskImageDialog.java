/*
 * Shows a modal chooser that lists the volumes of a storage pool, limited to ISO images or to
 * non-ISO images, and records the one the user picks. The constructor fills the shared diskImages
 * list from the first pool. Choosing another pool in the combo refills that same list and sets it
 * again as the table's input. The OK button starts disabled and is enabled only while a row is
 * selected, and a double-click selects and closes in one step. Afterwards getDiskImage returns the
 * chosen volume, or null if none was picked.
 */
package org.ow2.sirocco.vmm.console.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.ow2.sirocco.vmm.api.Volume;
import org.ow2.sirocco.vmm.console.model.StoragePoolProxy;

public class SelectDiskImageDialog extends Dialog {

	private StoragePoolProxy[] storagePools;

	private List<Volume> diskImages = new ArrayList<Volume>();
	
	private boolean isoOnly;

	private Combo storagePoolCombo;

	private TableViewer diskImageTableViewer;

	private Volume selectedDiskImage;

	public SelectDiskImageDialog(Shell shell, StoragePoolProxy[] storagePools, boolean isoOnly) {
		super(shell);
		this.storagePools = storagePools;
		this.isoOnly = isoOnly;
		// storagePools must have at least one entry, because the catalog is loaded from the first
		// one and the combo selects index 0 to match.
		this.initDiskImageCatalog(storagePools[0], isoOnly);
	}

	/**
	 * Clears and refills diskImages in place, so the list object that the table uses as input
	 * stays the same.
	 */
	private void initDiskImageCatalog(StoragePoolProxy imageStoragePool, boolean isoOnly) {
		this.diskImages.clear();
		// keep either only ISO images or only non-ISO images
		for (Volume image : imageStoragePool.getVolumes(true)) {
			// The format must equal "iso" exactly. With isoOnly true, a volume of format "iso" is
			// kept and one of format "raw" is dropped; with isoOnly false it is the other way
			// round.
			if ((!isoOnly && !image.getFormat().equals("iso")) || (isoOnly && image.getFormat().equals("iso"))) 
				this.diskImages.add(image);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(this.isoOnly ? "Select ISO image" : "Select Disk Image");
	}

	protected Point getInitialSize() {
		return new Point(550, 340);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button button = createButton(parent, IDialogConstants.OK_ID, "OK", true);
		// OK stays disabled until the table's selection listener sees a selected row.
		button.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 15;
		layout.marginLeft = 15;
		composite.setLayout(layout);

		Composite group = new Composite(composite, SWT.NONE);
		layout = new GridLayout(2, false);
		group.setLayout(layout);
		Label storagePoolLabel = new Label(group, SWT.NONE);
		storagePoolLabel.setText("Storage Pool:");

		this.storagePoolCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] storagePoolNames = new String[this.storagePools.length];
		for (int i = 0; i < storagePoolNames.length; i++) {
			storagePoolNames[i] = this.storagePools[i].getName();
		}
		this.storagePoolCombo.setItems(storagePoolNames);
		this.storagePoolCombo.select(0);
		this.storagePoolCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Reloads from the pool at the new index. The combo items are built in
				// storagePools order, so index i names storagePools[i].
				SelectDiskImageDialog.this.initDiskImageCatalog(SelectDiskImageDialog.this.storagePools[SelectDiskImageDialog.this.storagePoolCombo
						.getSelectionIndex()], isoOnly);
				// Setting the input again makes the viewer re-read the refilled list.
				diskImageTableViewer.setInput(diskImages);

			}
		});

		this.diskImageTableViewer = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table table = this.diskImageTableViewer.getTable();
		GridData gd = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText("Name");
		nameColumn.setWidth(150);

		TableColumn formatColumn = new TableColumn(table, SWT.LEFT);
		formatColumn.setText("Format");
		formatColumn.setWidth(70);

		TableColumn capacityColumn = new TableColumn(table, SWT.LEFT);
		capacityColumn.setText("Size (MB)");
		capacityColumn.setWidth(90);

		TableColumn descriptionColumn = new TableColumn(table, SWT.LEFT);
		descriptionColumn.setText("Description");
		descriptionColumn.setWidth(270);

		this.diskImageTableViewer.setContentProvider(new IStructuredContentProvider() {
			// The input is always the diskImages list, shown as one row per volume in list order.
			@Override
			public Object[] getElements(Object inputElement) {
				return ((List<?>) inputElement).toArray();
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

		});
		this.diskImageTableViewer.setLabelProvider(new ITableLabelProvider() {

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			// Column indexes follow the order in which the four columns were created: name,
			// format, size in MB as a decimal string, and description. Any other index gets an
			// empty cell.
			@Override
			public String getColumnText(Object element, int columnIndex) {
				Volume image = (Volume) element;
				switch (columnIndex) {
				case 0:
					return image.getName();
				case 1:
					return image.getFormat();
				case 2:
					return Long.toString(image.getCapacityMB());
				case 3:
					return image.getDescription();
				}
				return "";
			}

			@Override
			public void addListener(ILabelProviderListener listener) {

			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

		});
		// The initial rows come from the first pool, loaded in the constructor.
		this.diskImageTableViewer.setInput(this.diskImages);
		this.diskImageTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				// An empty selection only disables OK; selectedDiskImage is not reset.
				if (sel != null && sel.getFirstElement() != null) {
					SelectDiskImageDialog.this.selectedDiskImage = (Volume) sel.getFirstElement();
					SelectDiskImageDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(true);
				} else {
					SelectDiskImageDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		});

		this.diskImageTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				if (sel != null && sel.getFirstElement() != null) {
					SelectDiskImageDialog.this.selectedDiskImage = (Volume) sel.getFirstElement();
					// Sets the OK return code before closing, so a double-click counts the same as
					// pressing OK.
					SelectDiskImageDialog.this.setReturnCode(Dialog.OK);
					SelectDiskImageDialog.this.close();
				}
			}
		});

		return composite;
	}

	/**
	 * Returns null until a row has been selected or double-clicked.
	 */
	public Volume getDiskImage() {
		return this.selectedDiskImage;
	}

}
