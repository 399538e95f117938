/*
 * Shows generated source code read-only in an Editor inside a scroll pane with line numbers. The
 * dialog takes the main window's full width and 90% of its height, and sits 50 pixels below that
 * window's top edge. Closing only hides it, so clear and load can reuse the same editor later.
 */
package ed.edmain.compile;

import ed.edmain.EDTools;
import ed.edmain.tree.NodeRec;
import ed.edprog.EDProg;
import ed.edprog.Editor;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.fife.ui.rtextarea.RTextScrollPane;

public class SourceCode extends JDialog
{
   private static final long serialVersionUID = 1L;
   Editor editor;

   final int frameWidth= 800;
   final int frameHeight= 800;
   final int frameOffsetY= 50;
   JFrame frame;
   
   public SourceCode(EDProg edProg)
   {
      try
      {
         setLayout(new BorderLayout());
         // For example, a 1000x800 main window gives a 1000x720 dialog.
         setSize(edProg.edSize.x, (int)(0.9 * edProg.edSize.y));
         setTitle("Source code");
         EDTools.setIcon(this, "ed/icons/EDOrigBold.png");
         setLocation(new Point(edProg.edLocation.x, edProg.edLocation.y + frameOffsetY));
         setDefaultCloseOperation(HIDE_ON_CLOSE);
         
         editor= new Editor(null, "", NodeRec.ObjectType.CODE);
         editor.setEditable(false);
         RTextScrollPane scrollPane = new RTextScrollPane(editor);
         add(scrollPane, BorderLayout.CENTER);
      }
      catch (Exception ex)
      {
         // Construction errors are shown in a message box instead of being thrown to the caller.
         JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);
      }
   }
   
   public void clear()
   {
      editor.setText("");
   }

   public void load(String s)
   {
      // load replaces the whole text and then makes the dialog visible again.
      editor.setText(s);
      editor.revalidate();
      setVisible(true);
   }
   
}
