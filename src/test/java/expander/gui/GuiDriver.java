/*
 * Helpers that drive a Swing main window from the test thread as a user would. Every read or
 * change of a component goes to the event thread: synchronously through call or invokeAndWait, or
 * asynchronously through press, so that a modal dialog opened by a click cannot block the test.
 * Waiting is done by polling: waitFor repeats a lookup such as top, showing, pane or view every
 * 100 ms until it gives a non-null, non-false value. Components are located by type and text with
 * find and all, a breadth-first walk that also enters menu popups. After each test every window is
 * disposed.
 */
package expander.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.gui.dialog.ClickClustDlg;
import expander.gui.dialog.LoadStudyDlg;
import expander.gui.dialog.NewSessionDlg;
import expander.gui.display.ClustSolView;
import expander.util.ConstStrs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * What the GUI tests share: driving the main window (field gui, started by each test class) as a
 * user would, through its menus, dialogs, message boxes and views, on the event thread; every
 * window is closed after each test.
 */
public abstract class GuiDriver {

	/**
	 * The window under test; subclasses assign it in their setup, and the instance helpers
	 * (clickMenu, top, tabs, view, study, sols) all read it.
	 */
	protected MainGUI gui;

	@After
	public void closeWindows() throws Exception {
		// Disposes every window the JVM knows, dialogs left open by a failed test included, so the
		// next test starts with none showing.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** A main window shown, with its preferences in the file. */
	protected static MainGUI startGui(String inPrefs) throws Exception {
		// The preferences paths used by the tests lie under target, so that directory must exist
		// before the window is built.
		new File("target").mkdirs();
		// The window is built and shown on the event thread, as Swing requires, and handed back to
		// the test thread.
		return call(() -> {
			MainGUI res = new MainGUI(inPrefs);
			res.setVisible(true);
			return res;
		});
	}

	/** A new session of the human organism (named so, if a name is given). */
	protected void newSession(String inName) throws Exception {
		clickMenu("File", "New Session...");
		NewSessionDlg dlg = waitFor(() -> top(NewSessionDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			JComboBox combo = find(dlg, JComboBox.class, null);
			// Selects the item whose text is "human"; if several match, the last one wins, and if
			// none does, the combo keeps its default.
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getItemAt(i).toString().equals("human"))
					combo.setSelectedIndex(i);
			}
			// The name field is found by the default session name it shows, so this works only on
			// a fresh dialog.
			if (inName != null)
				find(dlg, JTextField.class, ConstStrs.DEFAULT_SESSION_NAME).setText(inName);
		});
		press(find(dlg, AbstractButton.class, "OK"));
		// The session counts as made once no dialog is left on the window's stack.
		waitFor(() -> gui.getTopStackDlg() == null);
	}

	/** The dialog of "Load Expression Data..." with the data file and the conversion file (if given) chosen. */
	protected LoadStudyDlg openLoadStudyDlg(String inFile, String inConv) throws Exception {
		clickMenu("Data", "Load Expression Data...");
		LoadStudyDlg dlg = waitFor(() -> top(LoadStudyDlg.class));
		SwingUtilities.invokeAndWait(() -> {
			// The files are added to the dialog's combos directly rather than through a file
			// chooser; the assertions below confirm that the dialog now reports them as the chosen
			// files.
			dlg.addValsToCombo(new String[]{inFile}, LoadStudyDlg.RAW_DATA_FILE_FIELD, 1);
			if (inConv != null)
				dlg.addValsToCombo(new String[]{inConv}, LoadStudyDlg.CONV_FILE_FIELD, 1);
		});
		assertEquals(inFile, dlg.getRawFileName());
		if (inConv != null)
			assertEquals(inConv, dlg.getConvFileName());
		return dlg;
	}

	/** CLICK with the dialog's defaults on the active study; its view. */
	protected ClustSolView clusterClick() throws Exception {
		clickMenu("Clustering", "CLICK...");
		press(find(waitFor(() -> top(ClickClustDlg.class)), AbstractButton.class, "OK"));
		return waitFor(() -> view(ClustSolView.class));
	}

	protected void clickMenu(String inMenu, String inItem) throws Exception {
		JMenuItem item = call(() -> {
			// Every menu of the bar is scanned, but only menus titled inMenu are searched item by
			// item; null entries, which JMenu gives for separators, are skipped.
			for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++) {
				JMenu menu = gui.getJMenuBar().getMenu(i);
				for (int j = 0; menu.getText().equals(inMenu) && j < menu.getItemCount(); j++) {
					if (menu.getItem(j) != null && menu.getItem(j).getText().equals(inItem))
						return menu.getItem(j);
				}
			}
			return null;
		});
		// A missing item fails here, naming the menu path, before anything is clicked.
		assertNotNull(inMenu + " > " + inItem, item);
		press(item);
	}

	/** Clicks later on the event thread (a modal dialog it opens must not block the test). */
	protected static void press(AbstractButton inButton) {
		assertNotNull(inButton);
		// doClick runs later on the event thread and this returns at once; callers then wait for
		// whatever the click opens or changes.
		SwingUtilities.invokeLater(inButton::doClick);
	}

	/** Chooses the file in the file dialog that the window shows. */
	protected static void approveFile(String inPath) throws Exception {
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// The chooser is looked for inside any showing dialog, not only on the window's
				// dialog stack.
				if (w.isShowing() && w instanceof JDialog && find(w, JFileChooser.class, null) != null)
					return find(w, JFileChooser.class, null);
			}
			return null;
		});
		SwingUtilities.invokeLater(() -> {
			// An absolute path is set so the chooser's current directory does not change which
			// file is picked; the wait below holds until the chooser has closed.
			chooser.setSelectedFile(new File(inPath).getAbsoluteFile());
			chooser.approveSelection();
		});
		waitFor(() -> !chooser.isShowing());
	}

	/** The message of the message box shown, answered with the button named. */
	protected static String reply(String inButton) throws Exception {
		JOptionPane pane = waitFor(() -> pane(null));
		// HTML tags and non-breaking space entities are stripped so callers can compare plain
		// text.
		String msg = pane.getMessage().toString().replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
		assertNotNull(msg, find(pane, AbstractButton.class, inButton));
		press(find(pane, AbstractButton.class, inButton));
		waitFor(() -> !pane.isShowing());
		return msg;
	}

	/** The message of the message box shown, which is then closed. */
	protected static String dismissMessage() throws Exception {
		JOptionPane pane = waitFor(() -> pane(null));
		// Unlike reply, no button is pressed: the box's window is disposed, so this works whatever
		// buttons the box offers. Tags are stripped here but entities are not replaced.
		String msg = pane.getMessage().toString().replaceAll("<[^>]*>", "");
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		waitFor(() -> !pane.isShowing());
		return msg;
	}

	/** The message box shown (with the message, if given). */
	protected static JOptionPane pane(String inMsg) {
		for (Window w : Window.getWindows()) {
			// Only showing dialogs are searched; with inMsg given, the message object must equal
			// that string exactly, so an HTML-formatted message never matches.
			JOptionPane p = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class, null) : null;
			if (p != null && (inMsg == null || inMsg.equals(p.getMessage())))
				return p;
		}
		return null;
	}

	/** The dialog on top of the window's stack, if it is of the type and showing. */
	protected <T> T top(Class<T> inType) {
		JDialog dlg = gui.getTopStackDlg();
		// Null when the stack is empty, when the top dialog is of another type or when it is not
		// yet showing; waitFor polls until all three conditions hold.
		return inType.isInstance(dlg) && dlg.isShowing() ? inType.cast(dlg) : null;
	}

	/**
	 * The first showing window of the type, in the order Window.getWindows lists them, or null if
	 * there is none.
	 */
	protected static <T> T showing(Class<T> inType) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && inType.isInstance(w))
				return inType.cast(w);
		}
		return null;
	}

	/** The window's tabs of views. */
	protected JTabbedPane tabs() {
		return find(gui, JTabbedPane.class, null);
	}

	/** The view in front. */
	protected Component front() {
		return tabs().getSelectedComponent();
	}

	/** The open view of the type in the window's tabs (the one in front first). */
	protected <T> T view(Class<T> inType) {
		JTabbedPane tabs = tabs();
		// The selected tab is tried first, so when several views share a type the one in front is
		// returned rather than the first in tab order.
		if (inType.isInstance(tabs.getSelectedComponent()))
			return inType.cast(tabs.getSelectedComponent());
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (inType.isInstance(tabs.getComponentAt(i)))
				return inType.cast(tabs.getComponentAt(i));
		}
		return null;
	}

	/** The active study. */
	protected PreprocGEData study() {
		return gui.getEngine().getMainData().getStudy(gui.getEngine().getActiveStudyName());
	}

	/** The solutions of the active study. */
	protected List<Solution> sols() {
		return gui.getEngine().getMainData().getAllStudySols(gui.getEngine().getActiveStudyName());
	}

	/** The first component of the type (with the text, for buttons, fields and labels, if given) under inRoot. */
	public static <T> T find(Component inRoot, Class<T> inType, String inText) {
		for (T c : all(inRoot, inType)) {
			// Only buttons, text fields and labels carry text to match; for any other type a
			// non-null inText never matches, so callers pass null for them.
			if (inText == null || inText.equals(c instanceof AbstractButton ? ((AbstractButton)c).getText()
					: c instanceof JTextField ? ((JTextField)c).getText() : c instanceof JLabel ? ((JLabel)c).getText() : null))
				return c;
		}
		return null;
	}

	/** The components of the type under inRoot (menus' items included), breadth first. */
	public static <T> List<T> all(Component inRoot, Class<T> inType) {
		List<T> res = new ArrayList<T>();
		List<Component> todo = new ArrayList<Component>();
		if (inRoot != null)
			todo.add(inRoot);
		while (!todo.isEmpty()) {
			// Taking from the front of the list makes the walk breadth first, so find returns the
			// shallowest match.
			Component c = todo.remove(0);
			if (inType.isInstance(c))
				res.add(inType.cast(c));
			// A menu's items live in its popup menu, which is not among the menu's child
			// components, so the popup is queued explicitly.
			if (c instanceof JMenu)
				todo.add(((JMenu)c).getPopupMenu());
			if (c instanceof Container)
				todo.addAll(Arrays.asList(((Container)c).getComponents()));
		}
		return res;
	}

	/** The task's value, computed on the event thread. */
	protected static <T> T call(Callable<T> inTask) throws Exception {
		// A one-element array carries the result out of the lambda, because a lambda cannot assign
		// a local variable.
		Object[] res = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				res[0] = inTask.call();
			}
			catch (Exception e) {
				// Checked exceptions are wrapped because a Runnable cannot throw them;
				// invokeAndWait then reports the failure back to this thread.
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T)res[0];
		return t;
	}

	/** Polls (on the event thread) until the value is there, at most 60 seconds. */
	protected static <T> T waitFor(Callable<T> inValue) throws Exception {
		// 600 polls with 100 ms sleeps bound the wait at about 60 seconds, plus the time the
		// lookups take.
		for (int i = 0; i < 600; i++) {
			T res = call(inValue);
			// Both null and Boolean.FALSE mean "not yet", so a lookup may return either a found
			// object or a plain condition.
			if (res != null && !Boolean.FALSE.equals(res))
				return res;
			Thread.sleep(100);
		}
		// On timeout the message of any box still showing is added to the error, since such a box
		// may be what kept the expected state from arriving.
		JOptionPane pane = call(() -> pane(null));
		throw new AssertionError("Timed out waiting" + (pane == null ? "" : ": " + pane.getMessage()));
	}
}
