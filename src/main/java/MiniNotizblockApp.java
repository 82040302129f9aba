/*
 * Runs a Swing note editor with a searchable table of notes on the left, a title and text editor
 * on the right, and a file menu for TXT/CSV export and emptying the store. Every read and write
 * goes through NoteDAO. Data flows from loadNotes through NoteTableModel into the table, from a
 * row selection into the editor fields, and from the editor back through onSaveNote or
 * onDeleteNote to the DAO, followed by a reload. The flags dirty, programmaticUpdate and
 * suppressSelectionChange are shared state: document listeners set dirty only for user edits, and
 * selection changes made by the code itself bypass the discard prompt. main builds the window on
 * the event dispatch thread through invokeLater.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main window that owns the DAO and the table model for its lifetime and keeps all editor state in
 * the fields below.
 */
public class MiniNotizblockApp extends JFrame {

    /**
     * Single DAO instance used for every load, search, save, delete, export and clear.
     */
    private final NoteDAO noteDAO;
    /**
     * Backing model of the table; its rows are replaced as a whole by setNotes on each reload and
     * read back by row index through getNoteAt.
     */
    private final NoteTableModel tableModel;

    private JTable table;
    private JTextField txtTitle;
    private JTextArea txtContent;
    private JTextField txtSearch;
    private JTextField txtCreatedAt;
    private JTextField txtUpdatedAt;
    private JLabel statusLabel;

    /**
     * Note shown in the editor, or null for a blank editor; both null and an id of 0 mean the next
     * save inserts a new note instead of updating one.
     */
    private Note currentNote;

    /**
     * Most recent list returned by the DAO, used only for the status bar count and last-change
     * text; it is reset to an empty list when loading fails.
     */
    private List<Note> lastNotes = new ArrayList<>();
    /**
     * True once the user has edited the title or content since the last load, selection, save or
     * clear; it drives the discard prompts on selection change, New and exit.
     */
    private boolean dirty = false;
    /**
     * Set while the code itself fills or empties the text fields, so the document events this
     * raises do not count as user edits.
     */
    private boolean programmaticUpdate = false;

    /**
     * Row last shown in the editor, or -1 for none; used to restore the selection when the user
     * refuses to discard changes.
     */
    private int lastSelectedRow = -1;
    /**
     * Set while the code itself changes the table selection, so the selection listener ignores
     * that event and no prompt or editor reload happens.
     */
    private boolean suppressSelectionChange = false;

    /**
     * Fixed-width timestamp format used for the created and updated values written on save.
     */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public MiniNotizblockApp() {
        this.noteDAO = new NoteDAO();
        this.tableModel = new NoteTableModel();

        // The UI must exist before the first load, because loadNotes writes to the table model,
        // clears the editor fields and sets the status label.
        initUI();
        loadNotes(null);
    }

    private void initUI() {
        setTitle("MiniNotizblock (SQLite) – Version 1.1");
        // Closing the window does nothing by itself; the listener below sends the close through
        // attemptExit, so unsaved changes can stop the exit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setSize(900, 600);
        setLocationRelativeTo(null);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                attemptExit();
            }
        });

        setLayout(new BorderLayout(5, 5));

        setJMenuBar(buildMenuBar());

        // Top-Panel: Suche + Buttons
        JPanel topPanel = new JPanel(new BorderLayout(5, 5));

        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        searchPanel.add(new JLabel("Suche:"));
        txtSearch = new JTextField(20);
        JButton btnSearch = new JButton("Suchen");
        JButton btnShowAll = new JButton("Alle anzeigen");
        searchPanel.add(txtSearch);
        searchPanel.add(btnSearch);
        searchPanel.add(btnShowAll);

        topPanel.add(searchPanel, BorderLayout.WEST);

        JButton btnNew = new JButton("Neu");
        JButton btnSave = new JButton("Speichern");
        JButton btnDelete = new JButton("Löschen");

        JPanel buttonPanelTop = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanelTop.add(btnNew);
        buttonPanelTop.add(btnSave);
        buttonPanelTop.add(btnDelete);

        topPanel.add(buttonPanelTop, BorderLayout.EAST);

        add(topPanel, BorderLayout.NORTH);

        // Center: Split-Pane (Tabelle links, Editor rechts)
        table = new JTable(tableModel);
        // With single selection, getSelectedRow is the only row the editor has to follow.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane tableScrollPane = new JScrollPane(table);

        JPanel editPanel = buildEditorPanel();

        JSplitPane splitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT,
                tableScrollPane,
                editPanel
        );
        splitPane.setDividerLocation(350);

        add(splitPane, BorderLayout.CENTER);

        // Statusleiste
        statusLabel = new JLabel("Bereit.");
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        statusPanel.add(statusLabel, BorderLayout.WEST);
        add(statusPanel, BorderLayout.SOUTH);

        // Listener
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while the user drags across rows, so only the final
                // selection can trigger a prompt.
                if (e.getValueIsAdjusting()) return;
                // Selection changes made by code are ignored so the prompt is not re-entered, for
                // example when a refused discard restores the previous row.
                if (suppressSelectionChange) return;

                onTableSelectionChanged();
            }
        });

        // The raw search text is passed on; loadNotes treats blank text as a request for all
        // notes.
        btnSearch.addActionListener(e -> loadNotes(txtSearch.getText()));
        btnShowAll.addActionListener(e -> {
            txtSearch.setText("");
            loadNotes(null);
        });
        btnNew.addActionListener(e -> handleNewNote());
        btnSave.addActionListener(e -> onSaveNote());
        btnDelete.addActionListener(e -> onDeleteNote());

        // Registered after buildEditorPanel has created txtTitle and txtContent, because the
        // listener is attached to their documents.
        setupDocumentListeners();
        setupKeyboardShortcuts();
    }

    private JMenuBar buildMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu menuFile = new JMenu("Datei");
        JMenuItem menuExportTxt = new JMenuItem("Export als TXT...");
        JMenuItem menuExportCsv = new JMenuItem("Export als CSV...");
        JMenuItem menuClearDb = new JMenuItem("Datenbank leeren");
        JMenuItem menuExit = new JMenuItem("Beenden");

        menuExportTxt.addActionListener(e -> doExportTxt());
        menuExportCsv.addActionListener(e -> doExportCsv());
        menuClearDb.addActionListener(e -> doClearDatabase());
        menuExit.addActionListener(e -> attemptExit());

        menuFile.add(menuExportTxt);
        menuFile.add(menuExportCsv);
        menuFile.addSeparator();
        menuFile.add(menuClearDb);
        menuFile.addSeparator();
        menuFile.add(menuExit);

        JMenu menuHelp = new JMenu("?");
        JMenuItem menuHelpItem = new JMenuItem("Hilfe");
        JMenuItem menuAbout = new JMenuItem("Über");

        menuHelpItem.addActionListener(e -> showHelpDialog());
        menuAbout.addActionListener(e -> showAboutDialog());

        menuHelp.add(menuHelpItem);
        menuHelp.addSeparator();
        menuHelp.add(menuAbout);

        menuBar.add(menuFile);
        menuBar.add(menuHelp);

        return menuBar;
    }

    /**
     * Builds a two-column grid of labels and fields above a wrapping text area; labels get weightx
     * 0 and fields weightx 1, so all extra width goes to the fields.
     */
    private JPanel buildEditorPanel() {
        JPanel editPanel = new JPanel(new BorderLayout(5, 5));

        JPanel topEdit = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;

        // Titel
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        topEdit.add(new JLabel("Titel:"), c);

        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        txtTitle = new JTextField();
        topEdit.add(txtTitle, c);

        // Erstellt am
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        topEdit.add(new JLabel("Erstellt:"), c);

        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        txtCreatedAt = new JTextField();
        // The timestamp fields are read-only and are filled only from a note's stored values.
        txtCreatedAt.setEditable(false);
        topEdit.add(txtCreatedAt, c);

        // Geändert am
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        topEdit.add(new JLabel("Geändert:"), c);

        c.gridx = 1;
        c.gridy = 2;
        c.weightx = 1;
        txtUpdatedAt = new JTextField();
        txtUpdatedAt.setEditable(false);
        topEdit.add(txtUpdatedAt, c);

        editPanel.add(topEdit, BorderLayout.NORTH);

        txtContent = new JTextArea();
        // Long lines wrap at word boundaries instead of scrolling horizontally.
        txtContent.setLineWrap(true);
        txtContent.setWrapStyleWord(true);
        JScrollPane contentScrollPane = new JScrollPane(txtContent);

        editPanel.add(contentScrollPane, BorderLayout.CENTER);

        return editPanel;
    }

    private void setupDocumentListeners() {
        // One listener is shared by both documents, so any insert, removal or attribute change in
        // either of them goes through markDirty.
        DocumentListener dl = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                markDirty();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                markDirty();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                markDirty();
            }
        };

        if (txtTitle != null) {
            txtTitle.getDocument().addDocumentListener(dl);
        }
        if (txtContent != null) {
            txtContent.getDocument().addDocumentListener(dl);
        }
    }

    /**
     * Events raised while the code fills the fields are ignored, so selecting a note sets its
     * title without flagging the editor as changed.
     */
    private void markDirty() {
        if (!programmaticUpdate) {
            dirty = true;
        }
    }

    private void setupKeyboardShortcuts() {
        JRootPane rootPane = getRootPane();
        // Bindings on the root pane with WHEN_IN_FOCUSED_WINDOW fire from whichever component in
        // the frame has focus, unless that component handles the key itself.
        InputMap im = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = rootPane.getActionMap();

        // Ctrl+N and Ctrl+S run the same handlers as the New and Save buttons.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK), "newNote");
        am.put("newNote", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleNewNote();
            }
        });

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "saveNote");
        am.put("saveNote", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onSaveNote();
            }
        });

        // Delete with no modifier runs the same handler as the Delete button, including its
        // confirmation dialog.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteNote");
        am.put("deleteNote", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onDeleteNote();
            }
        });
    }

    /**
     * Calls findAll for null or whitespace-only input, since for example "  " trims to empty, and
     * otherwise calls DAO search with the untrimmed text. Afterwards the editor is always emptied
     * and the status bar recomputed, whether or not loading succeeded.
     */
    private void loadNotes(String search) {
        try {
            List<Note> notes;
            if (search == null || search.trim().isEmpty()) {
                notes = noteDAO.findAll();
            } else {
                notes = noteDAO.search(search);
            }
            lastNotes = notes;
            tableModel.setNotes(notes);
        } catch (RuntimeException ex) {
            showError("Fehler beim Laden der Notizen:\n" + ex.getMessage(), ex);
            lastNotes = new ArrayList<>();
        }

        // Every reload clears the editor and the selection, so callers that want to keep a note
        // open, such as onSaveNote, must restore it afterwards.
        clearEditor();
        updateStatusBar();
    }

    /**
     * Reports the size of lastNotes and the updated timestamp of its first entry. Three notes give
     * "Notizen: 3 – letzte Änderung: " followed by that first note's value, or "-" if that value
     * is null or blank; an empty list gives just "Notizen: 0".
     */
    private void updateStatusBar() {
        int count = (lastNotes != null) ? lastNotes.size() : 0;
        String lastUpdate = "-";

        if (count > 0) {
            Note first = lastNotes.get(0);
            if (first.getUpdatedAt() != null && !first.getUpdatedAt().isBlank()) {
                lastUpdate = first.getUpdatedAt();
            }
        }

        String text = "Notizen: " + count;
        if (count > 0) {
            text += " – letzte Änderung: " + lastUpdate;
        }

        statusLabel.setText(text);
    }

    /**
     * Loads the selected row into the editor, but asks first before discarding unsaved edits; a
     * row of -1 means the selection was cleared, and only lastSelectedRow is reset.
     */
    private void onTableSelectionChanged() {
        int row = table.getSelectedRow();
        if (row < 0) {
            lastSelectedRow = -1;
            return;
        }

        // The prompt appears only if the editor was edited since it was last filled or cleared.
        if (dirty) {
            int result = JOptionPane.showConfirmDialog(
                    this,
                    "Es gibt ungespeicherte Änderungen.\n" +
                            "Änderungen verwerfen?",
                    "Ungespeicherte Änderungen",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE
            );
            // Any answer but Yes, including closing the dialog, keeps the edits. The previous row
            // is reselected if it still exists after a possible reload, otherwise the selection is
            // cleared, with the listener muted so this does not prompt again.
            if (result != JOptionPane.YES_OPTION) {
                suppressSelectionChange = true;
                if (lastSelectedRow >= 0 && lastSelectedRow < tableModel.getRowCount()) {
                    table.setRowSelectionInterval(lastSelectedRow, lastSelectedRow);
                } else {
                    table.clearSelection();
                }
                suppressSelectionChange = false;
                return;
            }
        }

        // No row sorter is set on the table, so the selected view row is also the model row.
        Note note = tableModel.getNoteAt(row);
        // A null from the model leaves the editor unchanged.
        if (note == null) {
            return;
        }

        // Fields are filled with programmaticUpdate set so their document events do not mark the
        // note as edited; dirty is then reset explicitly.
        programmaticUpdate = true;
        currentNote = note;
        txtTitle.setText(note.getTitle());
        txtContent.setText(note.getContent());
        txtCreatedAt.setText(note.getCreatedAt());
        txtUpdatedAt.setText(note.getUpdatedAt());
        programmaticUpdate = false;
        dirty = false;
        lastSelectedRow = row;
    }

    /**
     * A new note is just a blank editor with currentNote null, so the next save inserts.
     */
    private void handleNewNote() {
        if (!checkDiscardChanges()) return;
        clearEditor();
    }

    /**
     * Returns true when there is nothing to lose or the user chose Yes; No or closing the dialog
     * returns false.
     */
    private boolean checkDiscardChanges() {
        if (!dirty) return true;
        int result = JOptionPane.showConfirmDialog(
                this,
                "Es gibt ungespeicherte Änderungen.\n" +
                        "Änderungen verwerfen?",
                "Ungespeicherte Änderungen",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE
        );
        return result == JOptionPane.YES_OPTION;
    }

    /**
     * A title that is empty after trimming, for example "   ", gets a warning and nothing is
     * saved; the content is stored as typed, without trimming.
     */
    private void onSaveNote() {
        String title = txtTitle.getText().trim();
        String content = txtContent.getText();

        if (title.isEmpty()) {
            JOptionPane.showMessageDialog(
                    this,
                    "Bitte einen Titel eingeben.",
                    "Hinweis",
                    JOptionPane.WARNING_MESSAGE
            );
            return;
        }

        // One timestamp is taken per save. A new note uses it for both fields, while an existing
        // note gets it only as updatedAt, so its createdAt stays as loaded.
        String nowStr = LocalDateTime.now().format(DATE_FORMAT);

        try {
            // An id of 0 marks a note that has not been stored yet, so it is inserted; otherwise
            // the loaded note object is changed in place and updated.
            if (currentNote == null || currentNote.getId() == 0) {
                Note note = new Note(title, content, nowStr, nowStr);
                noteDAO.insert(note);
                currentNote = note;
            } else {
                currentNote.setTitle(title);
                currentNote.setContent(content);
                currentNote.setUpdatedAt(nowStr);
                noteDAO.update(currentNote);
            }
            // dirty is cleared and the saved note kept in a local before the reload, because
            // loadNotes ends in clearEditor, which sets currentNote to null.
            dirty = false;
            Note saved = currentNote;
            loadNotes(txtSearch.getText());

            // The reload empties the editor, so the saved note is put back and its row selected.
            programmaticUpdate = true;
            currentNote = saved;
            txtTitle.setText(saved.getTitle());
            txtContent.setText(saved.getContent());
            txtCreatedAt.setText(saved.getCreatedAt());
            txtUpdatedAt.setText(saved.getUpdatedAt());
            programmaticUpdate = false;
            // Reselects the saved row without triggering the selection listener; nothing is
            // selected if the note's id is still 0 or the current search filter hides it.
            selectCurrentNoteInTable();

        } catch (RuntimeException ex) {
            showError("Fehler beim Speichern der Notiz:\n" + ex.getMessage(), ex);
        }
    }

    private void onDeleteNote() {
        // Only a stored note can be deleted; a blank or never-saved editor gets an information
        // message instead.
        if (currentNote == null || currentNote.getId() == 0) {
            JOptionPane.showMessageDialog(
                    this,
                    "Keine gespeicherte Notiz ausgewählt.",
                    "Hinweis",
                    JOptionPane.INFORMATION_MESSAGE
            );
            return;
        }

        // The question names the note's title, and only Yes goes on to delete it.
        int confirm = JOptionPane.showConfirmDialog(
                this,
                "Notiz \"" + currentNote.getTitle() + "\" wirklich löschen?",
                "Löschen bestätigen",
                JOptionPane.YES_NO_OPTION
        );

        if (confirm == JOptionPane.YES_OPTION) {
            try {
                noteDAO.delete(currentNote.getId());
                dirty = false;
                // The list is reloaded with the current search text, which also empties the editor
                // that showed the deleted note.
                loadNotes(txtSearch.getText());
            } catch (RuntimeException ex) {
                showError("Fehler beim Löschen der Notiz:\n" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Resets the editor to the new-note state. Clearing the table selection fires the selection
     * listener, which sees row -1 and only resets lastSelectedRow, so no prompt appears even if
     * the editor held unsaved text.
     */
    private void clearEditor() {
        programmaticUpdate = true;
        currentNote = null;
        txtTitle.setText("");
        txtContent.setText("");
        txtCreatedAt.setText("");
        txtUpdatedAt.setText("");
        table.clearSelection();
        lastSelectedRow = -1;
        programmaticUpdate = false;
        dirty = false;
    }

    /**
     * Finds the row whose note id matches currentNote by a linear scan, selects and scrolls to it
     * with the listener muted, then records it as lastSelectedRow.
     */
    private void selectCurrentNoteInTable() {
        if (currentNote == null || currentNote.getId() == 0) return;

        for (int row = 0; row < tableModel.getRowCount(); row++) {
            Note n = tableModel.getNoteAt(row);
            if (n != null && n.getId() == currentNote.getId()) {
                suppressSelectionChange = true;
                table.setRowSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
                suppressSelectionChange = false;
                lastSelectedRow = row;
                break;
            }
        }
    }

    // =======================
    //  Datei-Menü-Aktionen
    // =======================

    private void doExportTxt() {
        // Offers a save dialog with a default file name. Cancelling does nothing, and the success
        // message appears only if the DAO export returns without a RuntimeException.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Notizen als TXT exportieren");
        chooser.setSelectedFile(new File("notizen.txt"));

        int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            try {
                noteDAO.exportToTxt(file.getAbsolutePath());
                JOptionPane.showMessageDialog(
                        this,
                        "Export als TXT abgeschlossen.",
                        "Export",
                        JOptionPane.INFORMATION_MESSAGE
                );
            } catch (RuntimeException ex) {
                showError("Fehler beim Export (TXT):\n" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Same flow as the TXT export, passing the chosen absolute path to the DAO's CSV export.
     */
    private void doExportCsv() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Notizen als CSV exportieren");
        chooser.setSelectedFile(new File("notizen.csv"));

        int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            try {
                noteDAO.exportToCsv(file.getAbsolutePath());
                JOptionPane.showMessageDialog(
                        this,
                        "Export als CSV abgeschlossen.",
                        "Export",
                        JOptionPane.INFORMATION_MESSAGE
                );
            } catch (RuntimeException ex) {
                showError("Fehler beim Export (CSV):\n" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Asks with a warning before deleting every note; after a successful deleteAll, all notes are
     * reloaded without a filter, which empties the table and the editor.
     */
    private void doClearDatabase() {
        int confirm = JOptionPane.showConfirmDialog(
                this,
                "Wirklich ALLE Notizen unwiderruflich löschen?",
                "Datenbank leeren",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE
        );

        if (confirm == JOptionPane.YES_OPTION) {
            try {
                noteDAO.deleteAll();
                dirty = false;
                loadNotes(null);
            } catch (RuntimeException ex) {
                showError("Fehler beim Leeren der Datenbank:\n" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Asks only when there are unsaved edits; No or closing the dialog cancels the exit, otherwise
     * the window is disposed and the JVM stopped with status 0.
     */
    private void attemptExit() {
        if (dirty) {
            int result = JOptionPane.showConfirmDialog(
                    this,
                    "Es gibt ungespeicherte Änderungen.\n" +
                            "Programm trotzdem beenden?",
                    "Beenden",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE
            );
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
        }
        dispose();
        System.exit(0);
    }

    /**
     * Shows a fixed help text in a modal information dialog; the shortcuts it lists match the
     * bindings in setupKeyboardShortcuts.
     */
    private void showHelpDialog() {
        String helpText =
                "MiniNotizblock – Hilfe (Version 1.1)\n\n" +
                        "Grundfunktionen:\n" +
                        "  • Neue Notiz: 'Neu' klicken oder Strg+N.\n" +
                        "  • Speichern: 'Speichern' klicken oder Strg+S.\n" +
                        "  • Löschen: 'Löschen' klicken oder Entf-Taste.\n\n" +
                        "Arbeiten mit Notizen:\n" +
                        "  • Links eine Notiz in der Liste auswählen,\n" +
                        "    rechts Titel und Text bearbeiten.\n" +
                        "  • 'Erstellt' zeigt den ursprünglichen Zeitpunkt,\n" +
                        "    'Geändert' die letzte Änderung.\n" +
                        "  • Beim Wechseln der Auswahl, 'Neu' oder Beenden\n" +
                        "    warnt das Programm, wenn es ungespeicherte\n" +
                        "    Änderungen gibt.\n\n" +
                        "Suche:\n" +
                        "  • Ein Suchwort oben eingeben und 'Suchen' klicken.\n" +
                        "  • Es wird im Titel und im Text gesucht.\n" +
                        "  • 'Alle anzeigen' zeigt wieder alle Notizen.\n\n" +
                        "Export & Wartung:\n" +
                        "  • Datei → 'Export als TXT...' oder 'Export als CSV...'\n" +
                        "    exportiert alle Notizen in eine Text- bzw. CSV-Datei.\n" +
                        "  • Datei → 'Datenbank leeren' entfernt alle Notizen.\n\n" +
                        "Statusleiste:\n" +
                        "  • Unten wird angezeigt, wie viele Notizen geladen sind\n" +
                        "    und wann die letzte Änderung erfolgte.\n\n" +
                        "Die Daten werden lokal in der Datei 'notes.db'\n" +
                        "im Programmverzeichnis gespeichert.";

        JOptionPane.showMessageDialog(
                this,
                helpText,
                "Hilfe – MiniNotizblock",
                JOptionPane.INFORMATION_MESSAGE
        );
    }

    /**
     * Shows fixed program information in a modal information dialog.
     */
    private void showAboutDialog() {
        String aboutText =
                "MiniNotizblock (SQLite)\n" +
                        "Version 1.1\n\n" +
                        "Ein kleines Lern- und Praxisprojekt in Java/Swing\n" +
                        "mit SQLite-Datenbank, Exportfunktionen und\n" +
                        "Statusleiste.\n\n" +
                        "Autor: Erika Beispiel\n" +
                        "Kontakt: kontakt@notizblock.example\n\n" +
                        "Hinweis:\n" +
                        "Dieses Programm wird ohne jede Gewährleistung\n" +
                        "bereitgestellt. Verwendung auf eigene Verantwortung.";

        JOptionPane.showMessageDialog(
                this,
                aboutText,
                "Über – MiniNotizblock",
                JOptionPane.INFORMATION_MESSAGE
        );
    }

    /**
     * Prints the stack trace to standard error and shows the message in a modal error dialog;
     * callers build that message from a German prefix plus the exception's message.
     */
    private void showError(String message, Exception ex) {
        ex.printStackTrace();
        JOptionPane.showMessageDialog(
                this,
                message,
                "Fehler",
                JOptionPane.ERROR_MESSAGE
        );
    }

    public static void main(String[] args) {
        // If the system look and feel cannot be set, the exception is ignored and Swing keeps its
        // default look.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {
        }

        // The frame is created and shown on the event dispatch thread, where all later Swing
        // handlers also run.
        SwingUtilities.invokeLater(() -> {
            MiniNotizblockApp app = new MiniNotizblockApp();
            app.setVisible(true);
        });
    }
}
