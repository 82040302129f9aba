import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of notes. It keeps its own copy of the list it is given.
 */
public class NoteTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"ID", "Titel", "Geändert"};

    private List<Note> notes = new ArrayList<>();

    public void setNotes(List<Note> notes) {
        // Changes to the caller's list do not reach the rows until setNotes is called again.
        this.notes = new ArrayList<>(notes);
        fireTableDataChanged();
    }

    /**
     * Returns null for a row that does not exist.
     */
    public Note getNoteAt(int row) {
        // Also covers -1, which JTable reports when no row is selected.
        if (row < 0 || row >= notes.size()) return null;
        return notes.get(row);
    }

    @Override
    public int getRowCount() {
        return notes.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        Note note = notes.get(row);
        switch (column) {
            case 0:
                return note.getId();
            case 1:
                return note.getTitle();
            // Column 2, and any higher index, shows the change stamp.
            default:
                return note.getUpdatedAt();
        }
    }
}
