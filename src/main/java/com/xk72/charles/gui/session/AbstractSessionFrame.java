/*
 * A Swing panel that shows one recorded session, with a left tab pane holding a structure tree
 * (tab 0) and a sequence view (tab 1) and a right panel holding a view of the chosen node. The
 * sequence view is a tree or a table, depending on the configured layout, and it is filtered by a
 * keyword field and a focus checkbox whose filters are combined in buildFilter. Menu items and
 * selection actions reach this frame through ActionRegistry proxies whose targets are reset in
 * switchActions and switchSelectionActions, and activeNavigator decides which tab's selection they
 * act on. The constructors must set the context and the host focus manager before init, because
 * initLayout registers listeners on both; close removes those listeners again.
 */
package com.xk72.charles.gui.session;

import com.xk72.amf.externalizable.FocusFilter;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.export.ExportFileChooser;
import com.xk72.charles.export.SessionWriter;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.ActionRegistry;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.MenuAction;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.lib.TableCellDetailListener;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.navigator.TreeDataSource;
import com.xk72.charles.gui.session.actions.ClearSessionAction;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.session.actions.FindSessionAction;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.charles.gui.session.popups.HostPopupMenu;
import com.xk72.charles.gui.session.popups.MultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.PathPopupMenu;
import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.session.trees.SequenceTreeBuilder;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.gui.session.trees.SequenceTreeNavigator;
import com.xk72.charles.gui.session.trees.StructureTreeNavigator;
import com.xk72.charles.gui.session.tables.SessionSequenceNavigator;
import com.xk72.charles.gui.session.tables.TransactionTableNavigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.util.Scheduler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public abstract class AbstractSessionFrame extends SavableJPanel implements ModelSelector {
	private static final Logger logger = Logger.getLogger(AbstractSessionFrame.class.getName());
	/**
	 * Tab titles; they also serve as the stored tab mode values and as the names of the two view
	 * menu items.
	 */
	private static final String sequenceTabName = "Sequence";
	private static final String structureTabName = "Structure";
	/**
	 * Configuration keys under which the divider positions for each split orientation and the
	 * chosen tab are stored.
	 */
	static final String horizontalDividerKey = "SessionFrame.splitPlane.dividerLocation.horizontal";
	static final String verticalDividerKey = "SessionFrame.splitPlane.dividerLocation.vertical";
	static final String navTabsModeKey = "SessionFrame.navTabs.mode";
	/**
	 * Configuration keys for the sequence regex flag and the sequence size limit.
	 */
	private static String filterRegexKey = "sequence.filterRegex";
	private static String maxTransactionsKey = "sequence.maxTransactions";
	private static String selectLabel = "Select";

	/**
	 * Taken from the configuration's auto scroll setting when the layout is built.
	 */
	boolean autoScrollSequence;
	/**
	 * When true, buildKeywordFilter hands the keyword to AMFRPC instead of KeywordFilter.
	 */
	boolean sequenceFilterRegex;
	boolean temporarilyDisableAutoScrollSequence;
	protected CharlesContext ctx;

	private String name;
	/**
	 * The view in the right panel; setCurrentViewPanel replaces it and calls finish on the one it
	 * drops.
	 */
	private AbstractViewFrame currentViewPanel;
	protected Session session;
	/**
	 * Tab 0's navigator; it is built once in initLayout, and close reads its tree model to
	 * unregister it.
	 */
	private Navigator<ModelNode> structureNav;
	/**
	 * Tab 1's navigator; refreshSequenceNav swaps it for a tree or a table when the sequence
	 * layout setting changes.
	 */
	Navigator<ModelNode> sequenceNav;
	JTabbedPane navTabs;
	JPanel rightPanel;
	JSplitPane splitPane;
	/**
	 * Set only in switchActions; refreshViewMenu and switchSelectionActions dereference it, so
	 * they cannot run before switchActions has been called.
	 */
	protected ActionRegistry actionSwitchboard;

	/** Sequence filter controls */
	final JCheckBox sequenceFocusFilter = new JCheckBox("Focussed");
	/**
	 * Reruns the sequence filter whenever the field loses focus, in addition to the document
	 * listener added in initLayout.
	 */
	private final JTextField sequenceKeywordFilter = new JTextField(3) {
		@Override
		protected void processFocusEvent(FocusEvent e) {
			super.processFocusEvent(e);
			if (e.getID() == FocusEvent.FOCUS_LOST) {
				scheduleFilter();
			}
		}

		@Override
		public void setText(String text) {
			// Restores the look-and-feel default text field border each time the text is set from
			// code.
			setBorder(UIManager.getBorder("TextField.border"));
			super.setText(text);
		}

	};
	/**
	 * Red help text under the filter controls; hidden when the panel is built.
	 */
	final JTextArea sequenceHelp = FormUtils.createWrappedTextArea("");
	/**
	 * Cleared by clearViewer.
	 */
	List<ModelNode> selectedNodes;

	/**
	 * Shared host focus manager from the context; the focus filter, the popups and the structure
	 * tree builder all use this same instance.
	 */
	private final FocusManager hostFocusManager;

	/**
	 * Each of these actions reads the active navigator's selection at the moment it fires, not
	 * when switchSelectionActions set it as a target.
	 */
	private final Action repeatTransactionAction = new AbstractAction("Repeat") {
		public void actionPerformed(ActionEvent actionEvent) {
			List<ModelNode> nodes = activeNavigator().getSelectedItems();
			new RepeatAction(toNodeArray(nodes)).actionPerformed(actionEvent);
		}
	};

	private final Action advancedRepeatTransactionAction = new AbstractAction("Advanced Repeat...") {
		public void actionPerformed(ActionEvent actionEvent) {
			List<ModelNode> nodes = activeNavigator().getSelectedItems();
			new AdvancedRepeatAction(toNodeArray(nodes)).actionPerformed(actionEvent);
		}
	};

	private final Action editTransactionAction = new AbstractAction("Edit") {
		public void actionPerformed(ActionEvent actionEvent) {
			List<ModelNode> nodes = activeNavigator().getSelectedItems();
			// Opens one EditAction per Transaction in the selection; hosts, paths and other nodes
			// are skipped.
			for (int i = 0; i < nodes.size(); i++) {
				ModelNode node = nodes.get(i);
				if (node instanceof Transaction) {
					new EditAction((Transaction) node).actionPerformed(actionEvent);
				}
			}
		}
	};

	private final Action validateTransactionAction = new AbstractAction("Validate") {
		public void actionPerformed(ActionEvent actionEvent) {
			List<ModelNode> nodes = activeNavigator().getSelectedItems();
			new ValidateAction(AbstractSessionFrame.toNodeArray(nodes)).actionPerformed(actionEvent);
		}
	};

	private final Action publishTransactionAction = new AbstractAction("Publish Gist") {
		public void actionPerformed(ActionEvent actionEvent) {
			List<ModelNode> nodes = activeNavigator().getSelectedItems();
			new PublishAction(AbstractSessionFrame.toNodeArray(nodes)).actionPerformed(actionEvent);
		}
	};

	/**
	 * Counter raised by scheduleFilter so that each scheduled filter task carries a distinct
	 * number.
	 */
	int sequenceFilterSequence;
	/**
	 * Listeners are held in fields so that close can remove the very instances that initLayout
	 * registered.
	 */
	private final MouseAdapter popupMouseAdapter = new PopupMouseAdapter(this);
	private final KeyAdapter keyAdapter = new NavigatorKeyAdapter(this);
	private JScrollPane sequenceNavPanel;
	private int orientation;
	private int viewMenuItemCount;
	private final ModelDescendantListener selectionListener = new SessionSelectionListener(this);
	private final PropertyChangeListener navLayoutListener = new NavLayoutListener(this, (byte) 0);
	private final PropertyChangeListener uiListener = new UserInterfaceConfigurationListener(this, (byte) 0);
	private final PropertyChangeListener hostFocusListener = new HostFocusListener(this);

	/**
	 * ctx must be set before setName, because setName updates the title and setTitleFromName asks
	 * ctx for the recording session.
	 */
	public AbstractSessionFrame(Session session, String name) {
		ctx = CharlesContext.getInstance();
		this.session = session;
		hostFocusManager = ctx.getHostFocusManager();
		setName(name);
		init();
	}

	/**
	 * A null file is rejected up front; setFile then derives the frame name from the file name.
	 */
	public AbstractSessionFrame(Session session, File file) {
		if (file == null) {
			throw new NullPointerException("File is null");
		}
		ctx = CharlesContext.getInstance();
		this.session = session;
		hostFocusManager = ctx.getHostFocusManager();
		setFile(file);
		init();
	}

	@Override
	protected void finalize() throws Throwable {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Finalised instance of AbstractSessionFrame");
		}
		super.finalize();
	}

	/**
	 * The selection listener is attached to the session before the layout is built.
	 */
	protected void init() {
		session.addModelDescendantListener(selectionListener);
		initLayout();
	}

	@Override
	protected boolean isPromptToSave() {
		return ctx.getConfiguration().getUserInterfaceConfiguration().isPromptToSaveSessions();
	}

	/**
	 * Close this frame. Once the close goes ahead, recording into this session stops and the frame
	 * stops following the settings and the focused hosts.
	 */
	@Override
	protected boolean close() {
		// The superclass decides whether the close goes ahead, which may involve prompting to
		// save.
		boolean isClosed = super.close();
		// A close cancelled at the save prompt leaves the frame open, still recording and following.
		if (isClosed) {
			// Recording stops only if this frame's session is the one currently being recorded
			// into.
			if (ctx.getProxyManager().getRecordingSession() == session) {
				ctx.getProxyManager().setRecordingSession(null);
			}
			UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
			ui.removePropertyChangeListener("sessionNavSequenceLayout", navLayoutListener);
			ui.removePropertyChangeListener("sessionNavStructureLayout", navLayoutListener);
			ui.removePropertyChangeListener(uiListener);
			hostFocusManager.removeFocusListener(hostFocusListener);
			// The structure navigator's tree model is cast to SessionListener and removed from the
			// host focus manager as well.
			hostFocusManager.removeFocusListener((SessionListener) ((TreeDataSource<?>) structureNav.getDataSource()).getTreeModel());
		}
		return isClosed;
	}

	@Override
	public void switchActions(ActionRegistry actions) {
		super.switchActions(actions);
		actions.getAction("clear").setTarget(new ClearSessionAction() {
			protected void clear() {
				AbstractSessionFrame.this.clear();
			}

			protected String getTitle() {
				return AbstractSessionFrame.this.getTitle();
			}
		});
		actions.getAction("export").setTarget(new ExportSessionAction(session));
		actions.getAction("find").setTarget(new FindSessionAction());
		SwitchingMenu viewmenu = actions.getMenu("view");
		JMenuItem item = viewmenu.add(new AbstractAction(structureTabName) {
			public void actionPerformed(ActionEvent actionEvent) {
				navTabs.setSelectedIndex(0);
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke('9', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item = viewmenu.add(new AbstractAction(sequenceTabName) {
			public void actionPerformed(ActionEvent actionEvent) {
				navTabs.setSelectedIndex(1);
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke('0', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		viewmenu.addSeparator();
		actionSwitchboard = actions;
		// Item count after this frame's fixed items; refreshViewMenu trims the menu back to this
		// count before the current view panel adds its own items.
		viewMenuItemCount = viewmenu.getItemCount();
		refreshViewMenu();
		switchSelectionActions();
	}

	/**
	 * Actions displayed in the "view" menu
	 */
	private void refreshViewMenu() {
		// Only the frame that is the current view may change the shared menu.
		if (!actionSwitchboard.isCurrentView(this)) {
			return;
		}
		SwitchingMenu viewmenu = actionSwitchboard.getMenu("view");
		// Removes items from the end until the count is back to the recorded base, dropping those
		// added by an earlier view panel.
		while (viewmenu.getItemCount() > viewMenuItemCount) {
			viewmenu.remove(viewMenuItemCount);
		}
		AbstractViewFrame currentViewPanel = getCurrentViewPanel();
		if (currentViewPanel != null) {
			currentViewPanel.switchActions(actionSwitchboard);
		}
	}

	public static ModelNode[] toNodeArray(List<ModelNode> nodes) {
		return nodes.toArray(new ModelNode[nodes.size()]);
	}

	/**
	 * Retargets the shared selection action proxies, only while this frame is the current view.
	 */
	protected void switchSelectionActions() {
		if (!actionSwitchboard.isCurrentView(this)) {
			return;
		}
		MenuAction repeatActionProxy = actionSwitchboard.getAction("repeatTransactionAction");
		MenuAction advancedRepeatActionProxy = actionSwitchboard.getAction("advancedRepeatTransactionAction");
		MenuAction editActionProxy = actionSwitchboard.getAction("editTransactionAction");
		MenuAction validateActionProxy = actionSwitchboard.getAction("validateTransactionAction");
		MenuAction publishActionProxy = actionSwitchboard.getAction("publishTransactionAction");
		List<ModelNode> nodes = activeNavigator().getSelectedItems();
		if (nodes != null) {
			repeatActionProxy.setTarget(repeatTransactionAction);
			advancedRepeatActionProxy.setTarget(advancedRepeatTransactionAction);
			validateActionProxy.setTarget(validateTransactionAction);
			publishActionProxy.setTarget(publishTransactionAction);
			// Edit needs at least one Transaction; a selection of only a Host and a Path leaves
			// Edit without a target while Repeat, Validate and Publish stay targeted.
			boolean hasTransactionNode = false;
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.get(i) instanceof Transaction) {
					hasTransactionNode = true;
					break;
				}
			}
			if (hasTransactionNode) {
				editActionProxy.setTarget(editTransactionAction);
			} else {
				editActionProxy.setTarget(null);
			}
		} else {
			// A null selection list clears all five targets.
			repeatActionProxy.setTarget(null);
			advancedRepeatActionProxy.setTarget(null);
			editActionProxy.setTarget(null);
			validateActionProxy.setTarget(null);
			publishActionProxy.setTarget(null);
		}
	}

	@Override
	public boolean isDirty() {
		// Dirty state lives in the session, not in the panel.
		return session.isDirty();
	}

	@Override
	public void setDirty(boolean dirty) {
		session.setDirty(dirty);
	}

	@Override
	public void setFile(File file) {
		super.setFile(file);
		if (file != null) {
			String filename = file.getName();
			int sep = filename.lastIndexOf(".");
			if (sep != -1) {
				setName(filename.substring(0, sep));
			} else {
				setName(filename);
			}
		}
		if (getSaveAction() != null) {
			// The label ends with "..." when there is no file yet, since saving will then ask for
			// one.
			getSaveAction().putValue(Action.NAME, file != null ? "Save Session" : "Save Session...");
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		if (oldName != name || oldName == null || name == null || !oldName.equals(name)) {
			firePropertyChange("name", oldName, name);
		}
		setTitleFromName(name);
	}

	protected void setTitleFromName(String name) {
		if (name != null) {
			// A trailing " *" marks the session that the proxy is currently recording into.
			boolean isRecording = ctx.getProxyManager().getRecordingSession() == session;
			setTitle(name + (isRecording ? " *" : ""));
		} else {
			setTitle(null);
		}
	}

	/**
	 * Reapplies the current name so that the recording marker in the title is recomputed.
	 */
	public void updateName() {
		setName(name);
	}

	@Override
	protected File approveFile(File file) {
		String name = file.getName();
		if (name.lastIndexOf(".") == -1) {
			file = new File(file.getParentFile(), name + ".chls");
		}
		return file;
	}

	@Override
	protected JFileChooser fileChooser() {
		JFileChooser fileChooser = ExportFileChooser.createChooser();
		ExtensionFileFilter fileFilter = new ExtensionFileFilter();
		fileFilter.addExtension("chls");
		fileFilter.setDescription("Charles Session File");
		fileChooser.addChoosableFileFilter(fileFilter);
		return fileChooser;
	}

	/**
	 * Builds the whole frame. The order matters: sequenceNav must exist before its data source is
	 * configured, and navTabs, sequenceNavPanel and both split children must exist before
	 * updateOrientation runs, because it reads the tab index and may swap the sequence viewport.
	 */
	private void initLayout() {
		UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
		ui.addPropertyChangeListener("sessionNavSequenceLayout", navLayoutListener);
		ui.addPropertyChangeListener("sessionNavStructureLayout", navLayoutListener);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		add(splitPane, BorderLayout.CENTER);
		structureNav = new SequenceTreeNavigator(new SessionStructureTreeBuilder(session, hostFocusManager));
		structureNav.addActionListener(new NavigatorActionListener(this, (byte) 0));
		structureNav.addChangeListener(new NavigatorChangeListener(this, (byte) 0));
		structureNav.getComponent().addMouseListener(popupMouseAdapter);
		structureNav.getComponent().addKeyListener(keyAdapter);

		createSequenceNav();

		autoScrollSequence = ui.isAutoScroll();
		sequenceFilterRegex = ui.getBooleanProperty("sequence.filterRegex", false);
		((SessionNodeCache) sequenceNav.getDataSource()).setMaxSize(ui.getIntProperty("sequence.maxTransactions", 0));

		ui.addPropertyChangeListener(uiListener);

		sequenceNavPanel = new JScrollPane(sequenceNav.getComponent());

		JPanel sequencePanel = new JPanel();
		sequencePanel.setLayout(new BorderLayout());
		sequencePanel.add(sequenceNavPanel, BorderLayout.CENTER);
		JPanel loweroptions = new JPanel();
		loweroptions.setLayout(new OptionsLayout());

		sequenceKeywordFilter.getDocument().addDocumentListener(new KeywordFilterDocumentListener(this));
		sequenceFocusFilter.addItemListener(new FocusFilterItemListener(this));
		// The frame follows host focus changes from here until close removes this listener.
		hostFocusManager.addFocusListener(hostFocusListener);

		Box filterbox = Box.createHorizontalBox();
		filterbox.setBorder(new EmptyBorder(0, 5, 0, 5));
		filterbox.add(new JLabel("Filter: "));
		filterbox.add(sequenceKeywordFilter);

		Box optionsBox = Box.createHorizontalBox();
		optionsBox.setBorder(new EmptyBorder(0, 5, 0, 5));
		optionsBox.add(sequenceFocusFilter);
		optionsBox.add(Box.createHorizontalStrut(10));
		JButton settingsButton = new JButton("Settings");
		settingsButton.addActionListener(new SequenceSettingsActionListener(this));
		optionsBox.add(settingsButton);

		sequenceHelp.setForeground(Color.red);
		sequenceHelp.setVisible(false);

		loweroptions.add(filterbox);
		loweroptions.add(optionsBox);
		loweroptions.add(sequenceHelp, "hanging");

		sequencePanel.add(loweroptions, BorderLayout.SOUTH);

		navTabs = new JTabbedPane(JTabbedPane.TOP);
		JScrollPane structureNavPanel = new JScrollPane(structureNav.getComponent());
		navTabs.add(structureTabName, structureNavPanel);
		navTabs.add(sequenceTabName, sequencePanel);

		splitPane.add(navTabs);

		// Restores the last chosen tab; a missing or unknown value leaves the first tab,
		// Structure, selected.
		String mode = (String) ui.getProperty(navTabsModeKey);
		if (mode != null) {
			if (mode.equals(structureTabName)) {
				navTabs.setSelectedIndex(0);
			} else if (mode.equals(sequenceTabName)) {
				navTabs.setSelectedIndex(1);
			}
		}

		rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		splitPane.add(rightPanel);
		// Sets the split direction and the stored divider position for the selected tab.
		updateOrientation();

		splitPane.validate();

		// This listener is added only after the stored divider position has been applied.
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new DividerLocationListener(this, ui));

		navTabs.addChangeListener(new NavTabsChangeListener(this, ui));
		// Loads the configured focus hosts into the shared manager.
		hostFocusManager.setHosts(ctx.getConfiguration().getFocusConfiguration().getHosts());

		// Save reuses the current file when there is one; Save As always asks for one.
		setSaveAction(new AbstractAction(getFile() != null ? "Save" : "Save...") {
			public void actionPerformed(ActionEvent actionEvent) {
				save(false);
			}
		});
		setSaveAsAction(new AbstractAction("Save As...") {
			public void actionPerformed(ActionEvent actionEvent) {
				save(true);
			}
		});
		setCloseAction(new AbstractAction("Close") {
			public void actionPerformed(ActionEvent actionEvent) {
				try {
					// If the close is vetoed, the exception is swallowed and the frame stays open.
					setClosed(true);
				} catch (PropertyVetoException e) {
				}
			}
		});
	}

	/**
	 * Layout 0 calls for a StructureTreeNavigator and any other value for a
	 * TransactionTableNavigator; the navigator is rebuilt and put into the scroll pane only when
	 * its type does not match the setting.
	 */
	private void refreshSequenceNav() {
		boolean recreate = false;
		UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
		int orientation = ui.getSessionNavSequenceLayout();
		switch (orientation) {
		case 0:
			if (!(sequenceNav instanceof StructureTreeNavigator)) {
				recreate = true;
			}
			break;
		case 1:
		default:
			if (!(sequenceNav instanceof TransactionTableNavigator)) {
				recreate = true;
			}
			break;
		}
		if (recreate) {
			createSequenceNav();
			sequenceNavPanel.setViewportView(sequenceNav.getComponent());
		}
	}

	/**
	 * Builds the sequence navigator for the current layout setting, attaches the shared listeners,
	 * and gives its data source the current filter and size limit.
	 */
	private void createSequenceNav() {
		final SequenceNodeFilter selector = new SequenceNodeFilter(this);
		UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
		if (ui.getSessionNavSequenceLayout() == 0) {
			SequenceTreeBuilder treeBuilder = new SequenceTreeBuilder(session, selector);
			sequenceNav = new StructureTreeNavigator(treeBuilder);
		} else {
			SessionSequenceNavigator dataSource = new SessionSequenceNavigator(session, selector);
			sequenceNav = new TransactionTableNavigator(dataSource);
			// In table mode, clicks in the Info column go to a detail listener found by the
			// column's model index.
			JTable sequenceTable = (JTable) sequenceNav.getComponent();
			TableColumn infoColumn = sequenceTable.getColumn("Info");
			sequenceTable.addMouseListener(new TableCellDetailListener(infoColumn.getModelIndex()));
		}
		sequenceNav.addActionListener(new NavigatorActionListener(this, (byte) 0));
		sequenceNav.addChangeListener(new NavigatorChangeListener(this, (byte) 0));
		sequenceNav.getComponent().addMouseListener(popupMouseAdapter);
		sequenceNav.getComponent().addKeyListener(keyAdapter);
		((SessionNodeCache) sequenceNav.getDataSource()).setFilter(buildFilter());
		((SessionNodeCache) sequenceNav.getDataSource()).setMaxSize(ui.getIntProperty("sequence.maxTransactions", 0));
	}

	/**
	 * Repeats the structure navigator setup that initLayout performs inline.
	 */
	private void createStructureNav() {
		structureNav = new SequenceTreeNavigator(new SessionStructureTreeBuilder(session, hostFocusManager));
		structureNav.addActionListener(new NavigatorActionListener(this, (byte) 0));
		structureNav.addChangeListener(new NavigatorChangeListener(this, (byte) 0));
		structureNav.getComponent().addMouseListener(popupMouseAdapter);
		structureNav.getComponent().addKeyListener(keyAdapter);
	}

	/**
	 * The selected tab decides which layout setting applies: Structure reads the structure layout,
	 * Sequence reads the sequence layout, and any other index gives 0. A layout of 0 gives a
	 * horizontal split, with the divider restored from the horizontal key or 300 by default; any
	 * other value gives a vertical split, using the vertical key or 200.
	 */
	final void updateOrientation() {
		UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
		int orientation;
		int oldOrientation = this.orientation;
		switch (navTabs.getSelectedIndex()) {
		case 0:
			orientation = ui.getSessionNavStructureLayout();
			break;
		case 1:
			orientation = ui.getSessionNavSequenceLayout();
			break;
		default:
			orientation = 0;
		}
		splitPane.setOrientation(orientation == 0 ? JSplitPane.HORIZONTAL_SPLIT
			: JSplitPane.VERTICAL_SPLIT);
		if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
			splitPane.setDividerLocation(ui.getIntProperty(horizontalDividerKey, 300));
		} else {
			splitPane.setDividerLocation(ui.getIntProperty(verticalDividerKey, 200));
		}
		// The sequence navigator is rebuilt here too, so a layout change also swaps the tree and
		// table views.
		refreshSequenceNav();
		this.orientation = orientation;
		// Listeners get the old and new orientation values.
		firePropertyChange("orientation", oldOrientation, orientation);
	}

	/**
	 * Builds the same sequence panel that initLayout builds inline, reading the same settings and
	 * registering the same listeners each time it runs.
	 */
	private JPanel createSequencePanel(UserInterfaceConfiguration ui) {
		autoScrollSequence = ui.isAutoScroll();
		sequenceFilterRegex = ui.getBooleanProperty("sequence.filterRegex", false);
		((SessionNodeCache) sequenceNav.getDataSource()).setMaxSize(ui.getIntProperty("sequence.maxTransactions", 0));

		ui.addPropertyChangeListener(uiListener);

		JPanel sequencePanel = new JPanel();
		sequencePanel.setLayout(new BorderLayout());
		sequenceNavPanel = new JScrollPane(sequenceNav.getComponent());
		sequencePanel.add(sequenceNavPanel, BorderLayout.CENTER);
		JPanel loweroptions = new JPanel();
		loweroptions.setLayout(new OptionsLayout());

		sequenceKeywordFilter.getDocument().addDocumentListener(new KeywordFilterDocumentListener(this));
		sequenceFocusFilter.addItemListener(new FocusFilterItemListener(this));
		hostFocusManager.addFocusListener(hostFocusListener);

		Box filterbox = Box.createHorizontalBox();
		filterbox.setBorder(new EmptyBorder(0, 5, 0, 5));
		filterbox.add(new JLabel("Filter: "));
		filterbox.add(sequenceKeywordFilter);

		Box optionsBox = Box.createHorizontalBox();
		optionsBox.setBorder(new EmptyBorder(0, 5, 0, 5));
		optionsBox.add(sequenceFocusFilter);
		optionsBox.add(Box.createHorizontalStrut(10));
		JButton settingsButton = new JButton("Settings");
		settingsButton.addActionListener(new SequenceSettingsActionListener(this));
		optionsBox.add(settingsButton);

		sequenceHelp.setForeground(Color.red);
		sequenceHelp.setVisible(false);

		loweroptions.add(filterbox);
		loweroptions.add(optionsBox);
		loweroptions.add(sequenceHelp, "hanging");

		sequencePanel.add(loweroptions, BorderLayout.SOUTH);
		return sequencePanel;
	}

	void scheduleFilter() {
		// Each call takes a new number from the shared counter and schedules a task carrying it,
		// so two quick calls give tasks numbered n+1 and n+2.
		final int filterSequence = ++sequenceFilterSequence;
		Scheduler.schedule(new SequenceFilterTask(this, filterSequence));
	}

	/**
	 * Combines the two optional filters: with neither active it returns null, with one active it
	 * returns that filter alone, and with both it wraps them in a CompositeFilter.
	 */
	final ModelNodeFilter buildFilter() {
		ModelNodeFilter focusFilter = buildFocusFilter();
		ModelNodeFilter keywordFilter = buildKeywordFilter();

		if (focusFilter == null) {
			return keywordFilter;
		}
		if (keywordFilter == null) {
			return focusFilter;
		}
		return new CompositeFilter(this, focusFilter, keywordFilter);
	}

	private ModelNodeFilter buildFocusFilter() {
		// The focus filter exists only while the Focussed checkbox is ticked.
		if (sequenceFocusFilter.isSelected() == true) {
			return new FocusFilter(hostFocusManager);
		}
		return null;
	}

	private ModelNodeFilter buildKeywordFilter() {
		String keyword = sequenceKeywordFilter.getText();
		// Empty text means no keyword filter; any text gives a regex or plain filter depending on
		// sequenceFilterRegex.
		if (keyword.length() > 0) {
			if (sequenceFilterRegex) {
				return new AMFRPC(keyword);
			} else {
				return new KeywordFilter(keyword);
			}
		}
		return null;
	}

	/**
	 * Empties the session model first, then resets the right-hand view.
	 */
	public void clear() {
		session.clear();
		clearViewer();
	}

	protected void clearViewer() {
		// Drops the remembered selection and the displayed component, then clears and forgets the
		// view panel.
		selectedNodes = null;
		rightPanel.removeAll();
		rightPanel.validate();
		rightPanel.repaint();
		if (currentViewPanel != null) {
			currentViewPanel.clear();
			currentViewPanel = null;
		}
	}

	public AbstractViewFrame getCurrentViewPanel() {
		return currentViewPanel;
	}

	public void setCurrentViewPanel(AbstractViewFrame currentViewPanel) {
		// Passing the panel that is already current does nothing; otherwise the old panel is
		// finished, the menu is rebuilt for the new panel, and its component replaces the right
		// panel's contents.
		AbstractViewFrame oldViewPanel = this.currentViewPanel;
		if (oldViewPanel != currentViewPanel) {
			this.currentViewPanel = currentViewPanel;
			if (oldViewPanel != null) {
				oldViewPanel.finish();
			}
			refreshViewMenu();
			rightPanel.removeAll();
			rightPanel.add(currentViewPanel.getComponent(), BorderLayout.CENTER);
			rightPanel.validate();
			rightPanel.repaint();
		}
	}

	@Override
	protected boolean saveToFile(File file) throws IOException {
		new SessionWriter().write(session, file);
		return true;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Only replaces the reference that later calls use.
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	@Override
	public boolean select(ModelNode node) {
		return activeNavigator().selectItem(node);
	}

	public boolean select(ModelNode nodes[]) {
		return activeNavigator().selectItems(nodes);
	}

	@Override
	public void select(SearchHit searchMatch) {
		select(searchMatch.getNode());
	}

	/**
	 * Any tab index other than 0, including -1 when no tab is selected, resolves to the sequence
	 * navigator.
	 */
	public Navigator<ModelNode> activeNavigator() {
		if (navTabs.getSelectedIndex() == 0) {
			return structureNav;
		} else {
			return sequenceNav;
		}
	}

	void toggleNavTab() {
		if (navTabs.getSelectedIndex() == 0) {
			navTabs.setSelectedIndex(1);
		} else {
			navTabs.setSelectedIndex(0);
		}
	}

	/**
	 * Returns the first selected item, or null when the navigator reports no selection list.
	 */
	public ModelNode getSelectedModelNode() {
		List<ModelNode> nodes = activeNavigator().getSelectedItems();
		if (nodes != null) {
			return nodes.get(0);
		}
		return null;
	}

	protected abstract void viewModelNode(ModelNode modelNode);

	protected abstract void viewModelNodes(List<ModelNode> nodes);

	/**
	 * A single Transaction, Host or Path gets its own popup. The grouping node whose string form
	 * is "Other Hosts" gets a popup for all unfocused hosts, if there are any. Any other count,
	 * including zero, gets the multiple node popup. Returning false means no menu was shown.
	 */
	protected boolean showPopup(final List<ModelNode> nodes, final Navigator<ModelNode> navigator, MouseEvent evt) {
		if (nodes.size() == 1) {
			ModelNode node = nodes.get(0);
			if (node instanceof Transaction) {
				TransactionPopupMenu popupmenu = new TransactionPopupMenu((Transaction) node, navigator, hostFocusManager);
				popupmenu.show(evt);
				return true;
			}
			if (node instanceof Host) {
				HostPopupMenu popupmenu = new HostPopupMenu((Host) node, navigator, hostFocusManager);
				popupmenu.show(evt);
				return true;
			}
			if (node instanceof Path) {
				PathPopupMenu popupmenu = new PathPopupMenu((Path) node, navigator, hostFocusManager);
				popupmenu.show(evt);
				return true;
			}
			if (("Other Hosts").equals(String.valueOf(node))) {
				List<ModelNode> otherNodes = getUnfocusedHosts();
				if (!otherNodes.isEmpty()) {
					MultipleNodePopupMenu popupmenu = new MultipleNodePopupMenu(AbstractSessionFrame.toNodeArray(otherNodes),
						navigator, hostFocusManager);
					popupmenu.show(evt);
					return true;
				}
			}
			return false;
		} else {
			MultipleNodePopupMenu popupmenu = new MultipleNodePopupMenu(AbstractSessionFrame.toNodeArray(nodes), navigator,
				hostFocusManager);
			popupmenu.show(evt);
			return true;
		}
	}

	/**
	 * Scans only the session's direct children, keeping each Host the focus manager does not
	 * report as focused, in session order.
	 */
	private List<ModelNode> getUnfocusedHosts() {
		List<ModelNode> otherNodes = new ArrayList<ModelNode>();
		List<ModelNode> childNodes = session.getChildren();
		for (ModelNode node : childNodes) {
			if (node instanceof Host) {
				Host host = (Host) node;
				if (!hostFocusManager.isFocused(host)) {
					otherNodes.add(host);
				}
			}
		}
		return otherNodes;
	}

	/**
	 * The value computed by the last updateOrientation: 0 for a horizontal split, anything else
	 * for a vertical one.
	 */
	public int getOrientation() {
		return orientation;
	}

}
