/*
 * Checks, on the Swing event thread, that dialogs built on BasicDlg send each button click first
 * to their own actionPerformed and then to the listener given at construction, stay open after a
 * click, and refuse bad input with a message while accepting good input. setUp creates an owner
 * frame and starts a repeating timer, and tearDown stops the timer before disposing the frame.
 * Each test runs whole inside one invokeAndWait, so a modal message dialog would block it; the
 * timer closes those dialogs and counts them in messages.
 */
package expander.gui.dialog;

import static expander.gui.GuiDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The BasicDlg contract the dialogs rest on, under a display: buttons reach the dialog's own
 * actionPerformed, then the listener; the dialog stays open; validateInput refuses bad input
 * with a message and accepts good input. Everything runs on the event thread; a timer closes the
 * error messages, so nothing modal is left open.
 */
public class BasicDlgTest {

	/**
	 * Records action commands in arrival order so the tests can assert both which handlers ran and
	 * in what sequence.
	 */
	private final List<String> log = new ArrayList<String>();
	/**
	 * Each refused validation shows one message dialog, so this count tells how many refusals
	 * happened.
	 */
	private int messages;
	private JFrame owner;
	/**
	 * Every 100 ms, disposes any showing JDialog whose first content component is a JOptionPane. A
	 * modal dialog keeps Swing dispatching events while the test is blocked on it, so this timer
	 * still fires and disposing the dialog lets the test go on.
	 */
	private Timer closer = new Timer(100, e -> {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane) {
				messages++;
				w.dispose();
			}
	});

	@Before
	public void setUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> owner = new JFrame());
		closer.start();
	}

	@After
	public void tearDown() throws Exception {
		closer.stop();
		SwingUtilities.invokeAndWait(() -> owner.dispose());
	}

	/** CLICK's dialog. */
	@Test
	public void clickClustDlgDeliversActionsAndValidates() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The subclass logs before calling super, so the log proves the dialog's own handling
			// comes before the listener.
			ClickClustDlg dlg = new ClickClustDlg(owner, e -> log.add("listener " + e.getActionCommand())) {
				public void actionPerformed(ActionEvent e) {
					log.add("own " + e.getActionCommand());
					super.actionPerformed(e);
				}
			};
			dlg.pack();
			dlg.setVisible(true);
			// Relies on the button panel being the content pane's last component.
			Container buttons = (Container)dlg.getContentPane().getComponent(dlg.getContentPane().getComponentCount() - 1);
			for (Component btn : buttons.getComponents())
				((AbstractButton)btn).doClick();
			// Each click gives "own" then "listener" for the same command, OK before Cancel by
			// panel order.
			assertEquals(Arrays.asList("own OK", "listener OK", "own Cancel", "listener Cancel"), log);
			assertTrue(dlg.isShowing());

			assertTrue(dlg.validateInput());
			// Before the homogeneity option is chosen, input validates and the getter gives -1.
			assertEquals(-1f, dlg.getInputExpHom(), 0);
			find(dlg, AbstractButton.class, "Homogeneity Value:").doClick();
			JTextField hom = find(dlg, JTextField.class, null);
			// Empty, above 1 and below 0 are each refused, giving the three messages asserted
			// next.
			for (String bad : new String[] {"", "1.5", "-0.2"}) {
				hom.setText(bad);
				assertFalse(bad, dlg.validateInput());
			}
			assertEquals(3, messages);
			hom.setText("0.35");
			assertTrue(dlg.validateInput());
			assertEquals(0.35f, dlg.getInputExpHom(), 1e-6);
		});
	}

	/**
	 * The group-analysis wizard is the listener of its sub-dialogs: their OK validates and hides (the entries
	 * kept), their Cancel disposes (defaults next time); none reaches the wizard's own listener, its own buttons do.
	 */
	@Test
	public void wizardHandlesItsSubDialogs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AutoGroupAnalDlg wizard = new AutoGroupAnalDlg(owner, new Object[] {"CLICK 1"}, new ArrayList<String>(),
					false, false, false, null, null, new String[] {"OK", "Cancel"}, e -> log.add(e.getActionCommand()));
			wizard.pack();
			wizard.setVisible(true);
			find(wizard, AbstractButton.class, "Define parameters").doClick();
			BasicDlg sub = wizard.getDialogBox("GO Enrich.");
			assertTrue(sub.isShowing());
			JTextField pVal = find(sub, JTextField.class, "0.05");
			// A p-value of 2 is refused: one message is shown and the sub-dialog stays open.
			pVal.setText("2");
			find(sub, AbstractButton.class, "OK").doClick();
			assertEquals(1, messages);
			assertTrue(sub.isShowing());
			pVal.setText("0.01");
			find(sub, AbstractButton.class, "OK").doClick();
			assertFalse(sub.isShowing());
			// After a valid OK the same instance is only hidden, so it keeps the entered 0.01.
			assertSame(sub, wizard.getDialogBox("GO Enrich."));
			assertEquals(0.01f, ((FuncAnalDlg)sub).getThreshPVal(), 1e-6);

			find(wizard, AbstractButton.class, "Define parameters").doClick();
			assertTrue(sub.isShowing());
			find(sub, AbstractButton.class, "Cancel").doClick();
			// Cancel disposes the sub-dialog, so the next "Define parameters" builds a fresh one
			// holding the default 0.05.
			assertFalse(sub.isDisplayable());
			find(wizard, AbstractButton.class, "Define parameters").doClick();
			BasicDlg again = wizard.getDialogBox("GO Enrich.");
			assertNotSame(sub, again);
			assertEquals(0.05f, ((FuncAnalDlg)again).getThreshPVal(), 1e-6);
			assertTrue(wizard.validateInput());
			// No sub-dialog click reached the wizard's listener; only the wizard's own OK below
			// does.
			assertEquals(new ArrayList<String>(), log);
			find(wizard, AbstractButton.class, "OK").doClick();
			assertEquals(Arrays.asList("OK"), log);
		});
	}
}
