/*
 * Builds right-click menus for selected session model nodes. Each show clears items left from the
 * previous display, calls the subclass's prepare to fill the menu again, then pops it up at the
 * mouse position. Subclasses build prepare from the protected add helpers here, which share the
 * selected nodes, the navigator and the focus manager held in fields. The location-based helpers
 * (ignore, selecting tools, SSL proxying, using tools) all go through toLocation or toLocations.
 * So a subclass whose toLocation throws must override toLocations or avoid the helpers that call
 * toLocation directly.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.actions.CollapsePathAction;
import com.xk72.charles.gui.lib.actions.ExpandPathAction;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.gui.session.actions.ClearAction;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.ClearOthersSequenceAction;
import com.xk72.charles.gui.session.tables.TransactionTableNavigator;
import com.xk72.charles.gui.session.trees.SequenceTreeNavigator;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.gui.session.trees.StructureTreeNavigator;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.HostNameComparator;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.tools.LocationSelectingTool;
import com.xk72.charles.tools.LocationUsingTool;
import com.xk72.charles.tools.SslProxyingTool;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public abstract class AbstractModelNodePopupMenu extends JPopupMenu {
	/**
	 * Selected nodes; the single-node constructor wraps one node in a one-element array, so every
	 * helper iterates an array.
	 */
	protected ModelNode[] nodes;
	protected Navigator<?> navigator;
	/**
	 * May be null, as in the validator menus; addFocus then adds no item.
	 */
	final FocusManager focusManager;

	public AbstractModelNodePopupMenu(ModelNode node, Navigator<?> navigator, FocusManager focusManager) {
		this(new ModelNode[] { node }, navigator, focusManager);
	}

	public AbstractModelNodePopupMenu(ModelNode[] nodes, Navigator<?> navigator, FocusManager focusManager) {
		this.nodes = nodes;
		this.navigator = navigator;
		this.focusManager = focusManager;
	}

	/**
	 * Items are rebuilt on every show so checkbox states match the current configuration and
	 * selection; without removeAll a second show would append a duplicate set of items.
	 */
	public void show(MouseEvent event) {
		if (this.getComponentCount() != 0) {
			removeAll();
		}
		prepare(event);
		show((Component)event.getSource(), event.getX(), event.getY());
	}

	protected abstract void prepare(MouseEvent event);

	/**
	 * Adds a Focus checkbox covering the distinct hosts above the selected nodes. It returns false
	 * and adds nothing when there is no focus manager or no node has a Host ancestor. The box is
	 * checked only when every host is already focused; for example, two hosts with one focused
	 * give an unchecked box.
	 */
	protected boolean addFocus() {
		if (focusManager == null) {
			return false;
		}

		// A set drops duplicates, so several transactions under one host yield a single host.
		Set<Host> hosts_set = new HashSet<Host>();
		for (ModelNode node : nodes) {
			Host host = findHost(node);
			if (host != null) {
				hosts_set.add(host);
			}
		}

		Host[] hosts = !hosts_set.isEmpty() ? hosts_set.toArray(new Host[hosts_set.size()]) : null;
		if (hosts == null) {
			return false;
		}

		boolean is_focused = true;
		for (Host host : hosts) {
			is_focused = is_focused && focusManager.isFocused(host);
		}

		JCheckBoxMenuItem focus = new JCheckBoxMenuItem("Focus");
		focus.setSelected(is_focused);
		focus.addItemListener(new HostFocusItemListener(this, hosts));
		add(focus);
		return true;
	}

	private Host[] getHosts() {
		Set<Host> hosts_set = new HashSet<Host>();
		for (ModelNode node : nodes) {
			Host host = findHost(node);
			if (host != null) {
				hosts_set.add(host);
			}
		}
		return hosts_set.isEmpty() ? null : hosts_set.toArray(new Host[hosts_set.size()]);
	}

	/**
	 * Walks up the parent chain starting at the node itself, so a Host node returns itself and a
	 * deeper node returns its nearest Host ancestor; returns null if the chain ends first.
	 */
	private Host findHost(ModelNode node) {
		for (ModelNode n = node; n != null; n = n.getParent()) {
			if (n instanceof Host) {
				return (Host)n;
			}
		}
		return null;
	}

	/**
	 * Adds a Sort By Name toggle when all selected nodes share one parent, and expand/collapse
	 * actions for the tree's current selection paths. It returns true if it added anything, so
	 * callers can follow it with a separator. It needs the navigator's data source to be a
	 * SessionStructureTreeBuilder and then treats the navigator's component as a JTree.
	 */
	protected boolean addReorder() {
		if (navigator == null || !(navigator.getDataSource() instanceof SessionStructureTreeBuilder)) {
			return false;
		}
		JTree tree = (JTree)navigator.getComponent();
		boolean result = false;

		// Starts from the first node's parent and becomes null at the first node with a different
		// parent; an empty selection also leaves it null, so no sort item is added.
		ModelNode parentNode = nodes.length != 0 ? nodes[0].getParent() : null;
		for (int i = 1; i < nodes.length; i++) {
			if (nodes[i].getParent() != parentNode) {
				parentNode = null;
				break;
			}
		}
		if (parentNode != null) {
			SessionStructureTreeBuilder builder = (SessionStructureTreeBuilder)navigator.getDataSource();
			JCheckBoxMenuItem item = new JCheckBoxMenuItem("Sort By Name");
			// Checked only when the builder's comparator for that parent is the very
			// HostNameComparator.INSTANCE object.
			item.setSelected(builder.getComparator(parentNode) == HostNameComparator.INSTANCE);
			item.addItemListener(new ModelNodeItemListener(this, builder, parentNode));
			add(item);
			result = true;
		}

		// getSelectionPaths returns null when nothing is selected, hence the null check.
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null && ExpandPathAction.canExpand(tree, paths)) {
			add(new ExpandPathAction(tree, paths));
			add(new CollapsePathAction(tree, paths));
			result = true;
		}

		return result;
	}

	protected void addIgnore() {
		JCheckBoxMenuItem ignore = new JCheckBoxMenuItem("Ignore");
		ignore.setSelected(isIgnored());
		ignore.addItemListener(new IgnoreKeyItemListener(this));
		this.add(ignore);
	}

	protected void addClear() {
		add(new ClearAction(nodes));
	}

	/**
	 * Chooses the clear-others action by navigator kind: table and structure views get the
	 * sequence variant, the sequence view gets the plain one, and any other navigator gets
	 * nothing, not even the separator.
	 */
	protected void addClearOthers() {
		if (navigator instanceof TransactionTableNavigator || navigator instanceof StructureTreeNavigator) {
			addSeparator();
			add(new ClearOthersSequenceAction(nodes));
		} else if (navigator instanceof SequenceTreeNavigator) {
			addSeparator();
			add(new ClearOthersAction(nodes));
		}
	}

	protected abstract Location toLocation();

	/**
	 * By default wraps toLocation in a one-element collection, or returns an empty one when it is
	 * null, in which case isIgnored returns false.
	 */
	protected Collection<Location> toLocations() {
		Location l = toLocation();
		return l != null ? Collections.singleton(l) : Collections.<Location>emptyList();
	}

	/**
	 * True if any location from getIgnoreKey matches one of the ignore-hosts patterns in the
	 * recording configuration; an empty key gives false.
	 */
	protected boolean isIgnored() {
		LocationPatternConfiguration ignoreHosts = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    	for (Location l : getIgnoreKey()) {
    		if (LocationMatcher.matches(l, ignoreHosts.getLocationPatterns())) {
    			return true;
    		}
    	}
    	return false;
	}

	/**
	 * A separate hook, so a subclass can change what the Ignore item tests without changing
	 * toLocations.
	 */
	protected Collection<Location> getIgnoreKey() {
		return toLocations();
	}

	protected boolean isSelectedLocation(LocationSelectingTool t) {
		return t.isSelectedLocation(toLocation());
	}

	protected void selectLocation(LocationSelectingTool t) {
		t.selectLocation(toLocation());
	}

	protected void deselectLocation(LocationSelectingTool t) {
		t.deselectLocation(toLocation());
	}

	protected void useLocation(LocationUsingTool t) {
		t.useLocation(toLocation());
	}

	protected boolean isUsingLocation(LocationUsingTool t) {
		return t.isUsingLocation(toLocation());
	}

	/**
	 * Adds one checkbox per registered tool that can select locations, checked when that tool
	 * already selects this menu's location.
	 */
	protected void addSelectingTools() {
		for (Tool t : CharlesContext.getInstance().getAllTools()) {
			if (t instanceof LocationSelectingTool) {
				LocationSelectingTool selectingTool = (LocationSelectingTool)t;
				JCheckBoxMenuItem selecting = new JCheckBoxMenuItem(selectingTool.getName());
				selecting.setSelected(isSelectedLocation(selectingTool));
				selecting.addItemListener(new SelectingToolItemListener(this, selectingTool));
				this.add(selecting);
			}
		}
	}

	/**
	 * Adds nothing when there are no nodes. The checkbox shows whether the SSL proxying tool
	 * selects this location, but it is disabled unless SSL decryption is on in the proxy
	 * configuration.
	 */
	protected void addSSLProxyingSelector() {
		if (nodes.length > 0) {
			Location location = toLocation();
			SslProxyingTool sslProxyingTool = new SslProxyingTool();
			
			JCheckBoxMenuItem selecting = new JCheckBoxMenuItem("SSL Proxying");
			selecting.setSelected(sslProxyingTool.isSelectedLocation(location));
			selecting.addItemListener(new LocationSelectItemListener(this, sslProxyingTool, location));
			this.add(selecting);

			boolean isSSLEnabled = CharlesContext.getInstance().getConfiguration().getProxyConfiguration().isDecryptSSL();
			selecting.setEnabled(isSSLEnabled);
		}
	}

	protected void addUsingTools() {
		for (Tool t : CharlesContext.getInstance().getAllTools()) {
			if (t instanceof LocationUsingTool) {
				addLocationUsingTool((LocationUsingTool)t);
			}
		}
	}

	/**
	 * Checked when the tool is already using this menu's location; the listener receives this menu
	 * and the tool.
	 */
	protected void addLocationUsingTool(LocationUsingTool t) {
		JCheckBoxMenuItem selecting = new JCheckBoxMenuItem(t.getName() + "...");
		selecting.setSelected(isUsingLocation(t));
		selecting.addItemListener(new UsingToolItemListener(this, t));
		this.add(selecting);
	}
}
