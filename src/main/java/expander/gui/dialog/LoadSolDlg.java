/*
 * Adds a bordered six-row comments area to LoadFileDlg and reports its text through getComments.
 */
package expander.gui.dialog;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class LoadSolDlg extends LoadFileDlg {
	private JTextArea _commentsText = new JTextArea(6, 10);

	//---------------------------------------------------------------------
	public LoadSolDlg(JFrame f, ActionListener DLGListener_, String title, File dir_)
	{
		super(f, DLGListener_, title, dir_);
		
		_commentsText.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		_commentsText.setText("Comments");
		central.add(_commentsText);
	}
	//----------------------------------------------------------------
	public String getComments()
	{
		String txt = _commentsText.getText();
		// Both an empty box and the untouched "Comments" placeholder return null, so a caller gets
		// a string only when the user typed other text.
		if (txt.equals("") || txt.equals("Comments")) return null;
		return txt;
	}
}
