/*
 * Tests the whole app end to end through its Swing window, using the same SQLite file the app
 * opens, so each test first clears every note through its own NoteDAO. Each test stores fixture
 * notes, builds the window on the event dispatch thread, finds components by type and text, and
 * then clicks buttons or fires key bindings. It also answers the modal option and file dialogs the
 * app opens. An action that opens a modal dialog is queued with invokeLater, because the dialog
 * blocks its thread until answered; the test thread then polls for the dialog, sets its value and
 * waits for the event queue to drain before checking results. After each test every window is
 * disposed, so no frame or dialog carries over.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the real window as a user does, on the real NoteDAO. Surefire runs in target/, so the
 * app opens target/notes.db.
 */
class MiniNotizblockAppTest {

    /**
     * Serves as an early stamp; the edit test checks that a save produces a stamp greater than
     * this one as a string.
     */
    private static final String OLD = "2020-01-01 10:00:00";
    /**
     * Values passed to JOptionPane.setValue by answer: OK for message dialogs, YES and NO for
     * confirmations.
     */
    private static final int OK = JOptionPane.OK_OPTION;
    private static final int YES = JOptionPane.YES_OPTION;
    private static final int NO = JOptionPane.NO_OPTION;

    /**
     * Opens the same notes.db as the app, because both resolve it against the working directory;
     * constructing it also creates the table.
     */
    private final NoteDAO dao = new NoteDAO();
    private MiniNotizblockApp app;

    /**
     * JUnit gives each test a fresh directory for its export files.
     */
    @TempDir
    Path tmp;

    @BeforeEach
    void emptyDatabase() {
        // Runs before each test, so rows left by earlier tests cannot change counts or order.
        dao.deleteAll();
    }

    @AfterEach
    void closeWindows() throws Exception {
        edt(() -> {
            // Disposes the main frame and any dialog still open, on the EDT.
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    @Test
    void startShowsAnEmptyList() throws Exception {
        start();
        assertEquals("MiniNotizblock (SQLite) – Version 1.1", app.getTitle());
        assertEquals(0, table().getRowCount());
        assertEquals("Notizen: 0", status());
    }

    @Test
    void newNoteIsSavedAndABlankTitleIsRefused() throws Exception {
        start();
        // A title of only spaces counts as blank and must be refused.
        edt(() -> field(1).setText("   "));
        press("ctrl S");
        assertEquals("Bitte einen Titel eingeben.", answer(OK));
        assertTrue(dao.findAll().isEmpty());

        edt(() -> {
            field(1).setText("Einkauf");
            content().setText("Milch");
        });
        click("Speichern");
        Note stored = dao.findAll().get(0);
        assertEquals("Milch", stored.getContent());
        // A new note gets the same stamp for created and changed.
        assertEquals(stored.getCreatedAt(), stored.getUpdatedAt());
        assertEquals(List.of("Einkauf"), titles());
        assertEquals("Milch", content().getText());
        // After saving, the new note is selected in the table.
        assertEquals(0, table().getSelectedRow());

        edt(() -> content().setText("Milch und Brot"));
        press("ctrl S");
        // An empty task on the EDT waits until the queued ctrl-S action has run, before the
        // database is read.
        edt(() -> { });
        // A list of exactly one content proves that the second save updated the selected note
        // rather than inserting a copy.
        assertEquals(List.of("Milch und Brot"), dao.findAll().stream().map(Note::getContent).toList());
    }

    @Test
    void editedNoteKeepsCreatedAndGetsANewChange() throws Exception {
        start(note("Einkauf", "Milch", OLD));
        // Selecting a row loads the note into the form, and field 2 shows its creation stamp.
        edt(() -> table().setRowSelectionInterval(0, 0));
        assertEquals("Einkauf", field(1).getText());
        assertEquals(OLD, field(2).getText());

        edt(() -> content().setText("Milch und Brot"));
        click("Speichern");
        List<Note> stored = dao.findAll();
        assertEquals(1, stored.size());
        assertEquals("Milch und Brot", stored.get(0).getContent());
        assertEquals(OLD, stored.get(0).getCreatedAt());
        // This string comparison works because the stamp format runs fixed-width from year down to
        // seconds.
        assertTrue(stored.get(0).getUpdatedAt().compareTo(OLD) > 0);
    }

    @Test
    void searchFindsTitleAndTextAndShowAllListsAllAgain() throws Exception {
        start(note("Urlaub", "Koffer packen", "2020-01-01 10:00:00"),
                note("Koffer kaufen", "Baumarkt", "2020-01-02 10:00:00"),
                note("Einkauf", "Milch", "2020-01-03 10:00:00"));
        // SQLite's LIKE ignores case for ASCII letters, so "koffer" matches a title and a content.
        edt(() -> field(0).setText("koffer"));
        click("Suchen");
        // Koffer kaufen has the later stamp, so it is listed first.
        assertEquals(List.of("Koffer kaufen", "Urlaub"), titles());
        // NoteDAO.search escapes the underscore, so it matches only a literal underscore, and no
        // note contains one.
        edt(() -> field(0).setText("_"));
        click("Suchen");
        assertEquals(List.of(), titles());

        click("Alle anzeigen");
        assertEquals(3, table().getRowCount());
        // Show all also empties the search field.
        assertEquals("", field(0).getText());
    }

    @Test
    void deleteAsksFirstAndHintsWithoutASavedNote() throws Exception {
        start(note("Einkauf", "Milch", OLD));
        // With no row selected, Delete only shows a hint and removes nothing.
        press("DELETE");
        assertEquals("Keine gespeicherte Notiz ausgewählt.", answer(OK));
        assertEquals(1, dao.findAll().size());

        edt(() -> table().setRowSelectionInterval(0, 0));
        // clickLater is needed because the confirmation dialog is modal and would block
        // invokeAndWait.
        clickLater("Löschen");
        assertEquals("Notiz \"Einkauf\" wirklich löschen?", answer(YES));
        assertTrue(dao.findAll().isEmpty());
        assertEquals(0, table().getRowCount());
    }

    @Test
    void exportsHoldEveryNoteWhileASearchShowsOne() throws Exception {
        Note plain = note("Einkauf", "Milch", "2020-01-01 10:00:00");
        // The title has a comma and the content has quotes plus a line break, so both need CSV
        // quoting.
        Note quoted = note("Zitat, kurz", "Er sagte \"Hallo\",\nZeile 2", "2020-01-02 10:00:00");
        start(plain, quoted);
        // The search narrows the table to one note, but both exports must still contain both
        // notes.
        edt(() -> field(0).setText("Milch"));
        click("Suchen");
        assertEquals(1, table().getRowCount());

        File txt = tmp.resolve("notizen.txt").toFile();
        clickLater("Export als TXT...");
        choose(txt);
        assertEquals("Export als TXT abgeschlossen.", answer(OK));
        String text = Files.readString(txt.toPath());
        assertTrue(text.contains("Titel: Einkauf") && text.contains("Titel: Zitat, kurz"), text);

        // The CSV keeps a field with a comma, a quote or a line break in one quoted record.
        File csv = tmp.resolve("notizen.csv").toFile();
        clickLater("Export als CSV...");
        choose(csv);
        assertEquals("Export als CSV abgeschlossen.", answer(OK));
        // The quoted note comes first because its stamp is later; its inner quotes are doubled,
        // its line break stays inside the quotes, and plain fields stay bare. The ids come from
        // the fixture objects, whose ids insert set.
        assertEquals("id,title,content,created_at,updated_at\n"
                + quoted.getId() + ",\"Zitat, kurz\",\"Er sagte \"\"Hallo\"\",\nZeile 2\","
                + "2020-01-02 10:00:00,2020-01-02 10:00:00\n"
                + plain.getId() + ",Einkauf,Milch,2020-01-01 10:00:00,2020-01-01 10:00:00\n",
                Files.readString(csv.toPath()));

        clickLater("Export als TXT...");
        // The directory fehlt does not exist, so the PrintWriter fails and the app reports an
        // export error.
        choose(tmp.resolve("fehlt/notizen.txt").toFile());
        assertTrue(answer(OK).startsWith("Fehler beim Export (TXT):"));
    }

    @Test
    void clearingTheDatabaseLeavesNoNote() throws Exception {
        start(note("A", "a", OLD), note("B", "b", OLD));
        clickLater("Datenbank leeren");
        // Confirms the clear with YES.
        answer(YES);
        assertTrue(dao.findAll().isEmpty());
        assertEquals("Notizen: 0", status());
    }

    @Test
    void unsavedChangesPromptOnSwitchNewAndExit() throws Exception {
        // A has the later stamp, so it is row 0 and B is row 1.
        start(note("A", "a", "2020-01-02 10:00:00"), note("B", "b", OLD));
        edt(() -> table().setRowSelectionInterval(0, 0));
        edt(() -> field(1).setText("A geändert"));
        // invokeLater is needed because changing the selection opens a modal confirmation.
        SwingUtilities.invokeLater(() -> table().setRowSelectionInterval(1, 1));
        assertEquals("Es gibt ungespeicherte Änderungen.\nÄnderungen verwerfen?", answer(NO));
        // Answering NO keeps the old selection and the edited title.
        assertEquals(0, table().getSelectedRow());
        assertEquals("A geändert", field(1).getText());

        clickLater("Beenden");
        assertTrue(answer(NO).endsWith("Programm trotzdem beenden?"));
        // Closing the window as the title bar does also asks first.
        SwingUtilities.invokeLater(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        assertTrue(answer(NO).endsWith("Programm trotzdem beenden?"));
        // After NO the window has not been disposed.
        assertTrue(app.isDisplayable());

        // The new-note shortcut asks as well, and NO keeps the edited form.
        press("ctrl N");
        answer(NO);
        assertEquals("A geändert", field(1).getText());
    }

    @Test
    void helpAndAboutOpenTheirDialogs() throws Exception {
        start();
        clickLater("Hilfe");
        assertTrue(answer(OK).startsWith("MiniNotizblock – Hilfe"));
        clickLater("Über");
        assertTrue(answer(OK).contains("Version 1.1"));
    }

    @Test
    void latestChangeComesFirstAndShowsInTheStatusBar() throws Exception {
        // The notes are inserted out of order, so the test proves sorting by updated_at and not by
        // insertion order.
        start(note("Mitte", "", "2021-05-01 10:00:00"),
                note("Neu", "", "2023-01-01 09:00:00"),
                note("Alt", "", "2020-12-31 23:59:59"));
        assertEquals(List.of("Neu", "Mitte", "Alt"), titles());
        // The status bar shows the count and the newest change stamp.
        assertEquals("Notizen: 3 – letzte Änderung: 2023-01-01 09:00:00", status());
    }

    @Test
    void tableModelKeepsItsOwnCopyAndHasNoNoteOutsideItsRows() {
        NoteTableModel model = new NoteTableModel();
        List<Note> notes = new ArrayList<>(List.of(note("A", "", OLD)));
        model.setNotes(notes);
        // Clearing the caller's list must not affect the model, because setNotes copies it.
        notes.clear();
        assertEquals("A", model.getNoteAt(0).getTitle());
        // Rows outside 0 to size minus 1 return null instead of throwing.
        assertNull(model.getNoteAt(1));
        assertNull(model.getNoteAt(-1));
    }

    // ---- helpers ----

    private static Note note(String title, String content, String stamp) {
        // Uses the same stamp for created and changed, as a fresh note has.
        return new Note(title, content, stamp, stamp);
    }

    /** Stores the notes, then opens the window as main does. */
    private void start(Note... notes) throws Exception {
        // The notes are stored before the window opens, so the app lists them at start; insert
        // also sets each id.
        for (Note n : notes) dao.insert(n);
        // Swing requires the window to be built and shown on the EDT.
        edt(() -> {
            app = new MiniNotizblockApp();
            app.setVisible(true);
        });
    }

    private static void edt(Runnable r) throws Exception {
        // Blocks until r has run on the EDT; it must not be used for an action that opens a modal
        // dialog, since that would never return.
        SwingUtilities.invokeAndWait(r);
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) found.add(type.cast(c));
        // A JMenu keeps its items in a popup that getComponents does not return, so
        // getMenuComponents is needed to reach the menu items.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) collect(child, type, found);
    }

    /**
     * Starts at the root pane, so the menu bar, form and status bar are included; dialogs are
     * separate windows and are not reached.
     */
    private <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(app.getRootPane(), type, found);
        return found;
    }

    /** 0 Suche, 1 Titel, 2 Erstellt, 3 Geändert. */
    private JTextField field(int index) {
        // Depends on the window's component order, so a text field added earlier in the tree
        // shifts these indexes.
        return all(JTextField.class).get(index);
    }

    private JTextArea content() {
        return all(JTextArea.class).get(0);
    }

    private JTable table() {
        return all(JTable.class).get(0);
    }

    private List<Object> titles() {
        List<Object> titles = new ArrayList<>();
        // Column 1 of the model holds the title.
        for (int row = 0; row < table().getRowCount(); row++) titles.add(table().getValueAt(row, 1));
        return titles;
    }

    private String status() {
        // Finds the status label by its text prefix, or returns null if there is none.
        return all(JLabel.class).stream().map(JLabel::getText)
                .filter(t -> t != null && t.startsWith("Notizen")).findFirst().orElse(null);
    }

    private AbstractButton button(String text) {
        // Takes the first button or menu item with exactly this text, and throws if there is none.
        return all(AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    private void click(String text) throws Exception {
        // Waits until the click and everything it does synchronously has finished.
        edt(button(text)::doClick);
    }

    /** For a click that opens a modal dialog, which blocks the thread that opens it. */
    private void clickLater(String text) {
        SwingUtilities.invokeLater(button(text)::doClick);
    }

    /** Fires the shortcut bound in the window, as a key press does. */
    private void press(String key) {
        JRootPane root = app.getRootPane();
        // Looks up the action name bound to the key stroke in the window-wide input map and runs
        // that action directly, without focus or real key events.
        Object name = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key));
        // invokeLater keeps a shortcut that opens a modal dialog from blocking the test thread.
        SwingUtilities.invokeLater(() -> root.getActionMap().get(name).actionPerformed(new ActionEvent(root, 0, key)));
    }

    private static <T> T showing(Class<T> type) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about ten seconds), before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<T> found = new ArrayList<>();
                // Only a showing JDialog counts, so disposed or hidden dialogs from earlier steps
                // are skipped.
                if (w instanceof JDialog && w.isShowing()) collect(w, type, found);
                if (!found.isEmpty()) return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    /** Answers the showing option dialog and returns its message once the action goes on. */
    private static String answer(int value) throws Exception {
        JOptionPane pane = showing(JOptionPane.class);
        // Setting the value closes the option pane's dialog, which lets the blocked action go on.
        edt(() -> pane.setValue(value));
        // Waits for the rest of the action to finish before the caller checks its effects.
        edt(() -> { });
        // String.valueOf also copes with a message that is not a String.
        return String.valueOf(pane.getMessage());
    }

    private static void choose(File file) throws Exception {
        JFileChooser chooser = showing(JFileChooser.class);
        edt(() -> {
            // approveSelection closes the chooser as if the user had accepted this file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}
