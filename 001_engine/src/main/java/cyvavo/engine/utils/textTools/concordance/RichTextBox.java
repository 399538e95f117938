/*
 * Wraps a Swing editor pane set to RTF and its styled document, and writes text with foreground
 * and background attributes. The colors come either from stored defaults or from each call's
 * arguments. Appends go at the current end of the document, inserts at a given offset, and
 * selectText restyles a range already present. openFile reads RTF into the document through the
 * pane's editor kit, and saveFile writes the whole document back out through that same kit.
 */
package cyvavo.engine.utils.textTools.concordance;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Rich text box object
 * Used for output of concordance results 
 */
public class RichTextBox {

	JEditorPane jep;
	StyledDocument docStyled;
	
	Color textColor = Color.BLACK;
	Color backColor = Color.WHITE;
	
	public RichTextBox() throws IOException, BadLocationException{
		// The RTF content type makes the pane use the RTF editor kit, whose styled document is
		// what the cast below relies on.
		jep = new JEditorPane("text/rtf", "");
		jep.setText("");
		docStyled = (StyledDocument) jep.getDocument();
	}

	public String getText() {
		return jep.getText();
	}
	
	public int length(){
		return jep.getDocument().getLength();
	}
	
	/**
	 * These colors are only defaults for appendText and insertText calls without color arguments;
	 * setting them does not restyle existing text.
	 */
	public void setSelectionBackColor(Color color){
		backColor = color;
	}
	
	public void setSelectionTextColor(Color color){
		textColor = color;
	}
	
	public Color getSelectedTextColor(){
		return textColor;
	}
	
	public Color getSelectedBackColor(){
		return backColor;
	}
	
	public void setText(String s){
		jep.setText(s);
	}
	
	public void selectText(int start,int length,Color textColor,Color backColor) throws BadLocationException{

		MutableAttributeSet attr = null;
		attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, textColor);
		StyleConstants.setBackground(attr, backColor); 
		// With replace set to true, any attributes already on the range are dropped, so only these
		// two colors remain.
		docStyled.setCharacterAttributes(start, length, attr, true);
	}
	
	public void appendText(String s) throws BadLocationException{
		MutableAttributeSet attr = null;
		attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, textColor);
		StyleConstants.setBackground(attr, backColor); 
		// Inserting at getLength puts the text after all existing content; with 10 characters
		// present, the new text starts at offset 10.
		docStyled.insertString(docStyled.getLength(),s, attr);
	}

	public void appendText(String s,Color textColor,Color backColor) throws BadLocationException{
		MutableAttributeSet attr = null;
		attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, textColor);
		StyleConstants.setBackground(attr, backColor); 
		docStyled.insertString(docStyled.getLength(),s, attr);
	}

	public void insertText(String s,int offset) throws BadLocationException{
		MutableAttributeSet attr = null;
		attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, textColor);
		StyleConstants.setBackground(attr, backColor); 
		// An offset outside zero to the current length raises BadLocationException.
		docStyled.insertString(offset,s, attr);
	}

	public void insertText(String s,int offset,Color textColor,Color backColor) throws BadLocationException{
		MutableAttributeSet attr = null;
		attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, textColor);
		StyleConstants.setBackground(attr, backColor); 
		docStyled.insertString(offset,s, attr);
	}
	
	public void openFile(String path) throws Exception{
		
	    InputStream in = null;
		
		try {
			in = new FileInputStream(new File(path));	    
			// The pane's RTF kit parses the file into the existing styled document, starting at
			// offset 0.
			jep.getEditorKit().read(in,docStyled,0);
			jep.setDocument(docStyled);	
		} catch(Exception ex)
		{
			// Any failure, including a missing file, is rethrown as a plain Exception that carries
			// the path and the original message, but not the original exception as its cause.
			throw(new Exception("RichtTextBox.openFile: "+path+"\n"+ex.getMessage()));
		} 
		finally
		{
			// Closing in finally releases the stream on both success and failure.
			if (in != null)
				in.close();
		}
	}
	
	/**
	 * Save the document as RTF into the stimuli folder
	 * @param path
	 * @throws Exception
	 */
	public void saveFile(String path) throws Exception{
		
		FileOutputStream fos = null;
		
		try {
			// The path is resolved relative to the working directory, so out.rtf becomes
			// stimuli/out.rtf. The stimuli folder must already exist, because FileOutputStream
			// does not create it.
			path = "stimuli/"+path;
			fos = new FileOutputStream(path);	    
			final Document document = jep.getDocument();
			// Writes from offset 0 for getLength characters, which is the whole document, with the
			// same kit that openFile reads through.
			jep.getEditorKit().write(fos,document,0,document.getLength());		
		} catch(Exception ex)
		{
			throw(new Exception("RichTextBox.saveFile:\n"+ex.getMessage()));
		} 
		finally
		{
			if (fos != null)
				fos.close();
		}
	}
	
}
