// Stand-in for the maker's library class edu.tau.compbio.util.ProgressManager: the members this program calls.
package edu.tau.compbio.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * A small non-modal window showing what a running operation reports, with a Cancel button that
 * tells the operation (its ProgressListener). The window title is the operation's title
 * (setDlgTitle); setTitle shows the latest line of text inside the window.
 */
public class ProgressManager extends JDialog {

	private JLabel text = new JLabel(" ");

	public ProgressManager(Frame inOwner, final ProgressListener inListener) {
		super(inOwner, false);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> inListener.processCancelled());
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(cancel, BorderLayout.SOUTH);
		setSize(400, 110);
	}

	public void setDlgTitle(String inTitle) {
		super.setTitle(inTitle);
	}

	@Override
	public void setTitle(String inText) {
		text.setText(inText);
	}
}
