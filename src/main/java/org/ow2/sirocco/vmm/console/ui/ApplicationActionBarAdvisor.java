/*
 * Builds the window's actions and its Console, View and Help menus. The workbench calls
 * makeActions before fillMenuBar, so every action field is set by the time the menus are filled.
 * On the SWT macOS platforms, Preferences and About go onto the bar as hidden items rather than
 * into the menus, and Exit is not added at all. The cool bar is left empty.
 */
package org.ow2.sirocco.vmm.console.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.ow2.sirocco.vmm.console.model.AgentConnector;

/**
 * Instantiates and installs the actions for the current window.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    private IAction exitAction;

    private IAction helpContentsAction;

    private IAction preferencesAction;

    private IAction aboutAction;

    private IAction connectAction;

    private IAction parentVMsToResourcePartitionAction;

    private IAction parentVMsToHostAction;

    private IAction updateAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    protected void makeActions(final IWorkbenchWindow window) {

        this.exitAction = ActionFactory.QUIT.create(window);
        // Registering the standard actions lets the workbench manage their key bindings and
        // dispose of them with the window.
        register(this.exitAction);

        this.helpContentsAction = ActionFactory.HELP_CONTENTS.create(window);
        register(this.helpContentsAction);

        this.aboutAction = ActionFactory.ABOUT.create(window);
        register(this.aboutAction);

        this.preferencesAction = ActionFactory.PREFERENCES.create(window);
        register(this.preferencesAction);

        // Added as the last item of the Help menu.
        this.updateAction = new UpdateAction();

        this.connectAction = new Action() {
            public void run() {
                // Only drops the current connection held by the connector singleton.
                AgentConnector.getInstance().disconnect();
            }
        };
        this.connectAction.setText("Change connection..."); //$NON-NLS-1$

        // The two parenting actions behave as a radio pair: each run sets the content provider's
        // mode, refreshes the outline, checks itself and unchecks the other. They reach each other
        // through fields, and both fields are set before either action can run.
        this.parentVMsToHostAction = new Action("Parent VMs to host", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
            public void run() {
                OutlineViewContentProvider.parentVMstoHost(true);
                OutlineView.getInstance().refresh();
                parentVMsToHostAction.setChecked(true);
                parentVMsToResourcePartitionAction.setChecked(false);
            }
        };

        this.parentVMsToResourcePartitionAction = new Action("Parent VMs to resource partition", //$NON-NLS-1$
                IAction.AS_CHECK_BOX) {
            public void run() {
                OutlineViewContentProvider.parentVMstoHost(false);
                OutlineView.getInstance().refresh();
                parentVMsToResourcePartitionAction.setChecked(true);
                parentVMsToHostAction.setChecked(false);
            }
        };

        // Host parenting starts as the checked member of the pair.
        this.parentVMsToHostAction.setChecked(true);
    }

    protected void fillMenuBar(IMenuManager menuBar) {

        // SWT reports "carbon" or "cocoa" as its platform name on macOS.
        boolean isMacOSX = SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa");

        if (isMacOSX) {
            // on Mac OS X, Preferences and About are added but kept hidden
            ActionContributionItem item = new ActionContributionItem(this.preferencesAction);
            item.setVisible(false);
            menuBar.add(item);

            item = new ActionContributionItem(this.aboutAction);
            item.setVisible(false);
            menuBar.add(item);
        }

        MenuManager consoleMenu = new MenuManager("&Console", "console"); //$NON-NLS-1$ //$NON-NLS-2$
        consoleMenu.add(this.connectAction);
        if (!isMacOSX) {
            consoleMenu.add(this.preferencesAction);
        }
        consoleMenu.add(new Separator());
        if (!isMacOSX) {
            consoleMenu.add(this.exitAction);
        }

        MenuManager viewMenu = new MenuManager("&View", "view"); //$NON-NLS-1$ //$NON-NLS-2$
        viewMenu.add(this.parentVMsToHostAction);
        viewMenu.add(this.parentVMsToResourcePartitionAction);

        MenuManager helpMenu = new MenuManager("&Help", "help"); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(this.helpContentsAction);
        if (!isMacOSX) {
            helpMenu.add(this.aboutAction);
        }
        helpMenu.add(
                this.updateAction);

        // Menus appear left to right in the order they are added.
        menuBar.add(consoleMenu);
        menuBar.add(viewMenu);
        menuBar.add(helpMenu);
    }

    protected void fillCoolBar(ICoolBarManager coolBar) {
    }

}
