/*
 * A headerless one-column JTable serves as a list editor, with each row holding one item typed
 * into a shared text field. Selecting a row starts editing it at once. Enter inserts and selects a
 * blank row below, and Delete or Backspace on an empty row removes it, never removing the last
 * remaining row. setItems fills rows from a list, getItems returns the non-blank rows as a
 * bracketed, comma-separated string, and getLength counts those same non-blank rows.
 */
package ed.edmain.userinfo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class TableEdit extends JTable {

    private static final long serialVersionUID = 1L;
    /**
     * Field initializers run after super(1, 1), so this is the one-row DefaultTableModel that
     * constructor created.
     */
    DefaultTableModel   model     = (DefaultTableModel) getModel();
    JTextField          textField;
    DefaultCellEditor   cellEditor;

    public TableEdit() {

        super(1, 1);
        setTableHeader(null);
        init();
    }

    void init() {

        TableColumn column = getColumnModel().getColumn(0);

        textField = new JTextField(); // cellEditor will use this one
        cellEditor = new DefaultCellEditor(textField);
        cellEditor.setClickCountToStart(1);
        column.setCellEditor(cellEditor);

        textField.setBorder (null);
        textField.setForeground (Color.BLACK);

        // Whenever a row becomes selected, editing starts on it and focus moves to the text field,
        // so typing lands in the row directly and the Enter and Delete/Backspace handlers on the
        // text field receive the keys.
        getSelectionModel().addListSelectionListener(e -> {

            int selectedRow = getSelectedRow();

            if (selectedRow == -1) return; // ignore if no selection

            boolean editThisCell = isCellEditable(selectedRow, 0);

            if (editThisCell) {
                editCellAt(selectedRow, 0);
                changeSelection(selectedRow, 0, false, false);
                textField.requestFocusInWindow();
            }
        });

        initKeyListeners();
    }

    private void initKeyListeners() {

        // Enter key: createEnterKeyAction. Del/BS: createDelKeyListener
        textField.registerKeyboardAction(createEnterKeyAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
        textField.addKeyListener(createDelKeyListener());
    }

    private Action createEnterKeyAction() {

        return new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {

                int selectedRow = getSelectedRow();
                if (selectedRow == -1) return;

                // Inserting at selectedRow + 1 leaves the edited row's index unchanged; selecting
                // the new row then fires the selection listener, which moves editing onto it.
                insertNewRow(selectedRow + 1);
                selectRow(selectedRow + 1);
            }
        };
    }

    private KeyListener createDelKeyListener() {

        return new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {

                int selectedRow = getSelectedRow();
                if (selectedRow == -1) return; // ignore if no selection
                if (getRowCount() == 1) return; // don't delete the last row

                // The text is checked before the key takes effect, so Backspace on a one-character
                // field only erases that character, and a second press on the now-empty field
                // removes the row.
                boolean  emptyField          = textField.getText().trim().length() == 0;
                boolean  del                 = e.getKeyCode() == KeyEvent.VK_DELETE;
                boolean  bsp                 = e.getKeyCode() == KeyEvent.VK_BACK_SPACE;

                if ((del || bsp) && emptyField) {

                    removeRow(selectedRow);
                    // Delete moves to the row that slid into the removed position and Backspace to
                    // the row above, e.g. removing row 1 of three selects row 1 for Delete and row
                    // 0 for Backspace.
                    int newSel = del ? selectedRow : selectedRow - 1;

                    // Backspace on row 0 yields -1, so row 0 is selected with the caret at the
                    // start; Delete on the last row overshoots and is clamped below to the new
                    // last row with the caret at the end.
                    if (newSel == -1) {
                        newSel = 0;
                        del    = true;   // del behavior
                    }

                    if (newSel > getRowCount() - 1) {
                        newSel = getRowCount() - 1;
                        del    = false;  // bspace behavior
                    }

                    selectRow(newSel);
                    e.consume(); // prevent Swing from handling this event
                    
                    if (del)
                        textField.setCaretPosition(0);
                    else
                        textField.setCaretPosition(textField.getDocument().getLength());
                }
            }
        };
    }

    private void selectRow(int selectedRow) {
        setRowSelectionInterval(selectedRow, selectedRow);
    }

    private void insertNewRow(int newRowIndex) { model.insertRow(newRowIndex, new String[] { "" }); }
    
    private void removeRow(int selectedRow) {

        // Editing is stopped and the editor removed before the model row goes away, so the editor
        // is not left bound to a row index that no longer exists.
        cellEditor.stopCellEditing();
        removeEditor();
        model.removeRow(selectedRow);
    }

    public String getItems() {

        String result = "";

        for(int i = 0; i < model.getRowCount(); i++) {

            Object value = model.getValueAt(i, 0);
            String item = value == null ? "" : value.toString(); // the initial cell holds null
            if (item.trim().length() > 0) {
                if (result.length() > 0) result += ", ";
                result += model.getValueAt(i, 0);
            }
        }
        return "[" + result + "]";
    }

    public void setItems(List<String> optionList) {

        // This expects a fresh one-row table: each item is written into row i and a blank row is
        // inserted after it, so ["a", "b"] gives rows a, b and an empty last row, and getItems
        // then returns "[a, b]".
        for (int i = 0; i < optionList.size(); i++) {
            model.setValueAt(optionList.get(i), i, 0);
            insertNewRow(i + 1);
        }
    }
    
    public int getLength() {

        int size = 0;
        // Counts the same non-blank rows that getItems includes, so the trailing blank row is not
        // counted.
        for(int i = 0; i < model.getRowCount(); i++) {

            Object value = model.getValueAt(i, 0);
            String item = value == null ? "" : value.toString();
            if (item.trim().length() > 0) size++;
        }
        return size;
    }
}
