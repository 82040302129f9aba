import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the notes in the SQLite file notes.db in the working directory. Every SQLException or
 * IOException is passed on as a RuntimeException, which the app shows to the user.
 */
public class NoteDAO {

    /**
     * A relative file name, so each process opens notes.db in its own working directory.
     */
    private static final String URL = "jdbc:sqlite:notes.db";

    private static final String SELECT =
            "SELECT id, title, content, created_at, updated_at FROM notes ";

    // The stamps compare as strings, so the latest change comes first.
    private static final String ORDER = " ORDER BY updated_at DESC";

    /**
     * Creates the table on first use; IF NOT EXISTS leaves an existing table and its rows as they
     * are.
     */
    public NoteDAO() {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS notes ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "title TEXT, "
                    + "content TEXT, "
                    + "created_at TEXT, "
                    + "updated_at TEXT)");
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each operation opens and closes its own connection; none is held between calls.
     */
    private Connection connect() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    public List<Note> findAll() {
        return query(SELECT + ORDER);
    }

    /**
     * Notes whose title or content contains the text.
     */
    public List<Note> search(String text) {
        // The text is matched as typed: its %, _ and \ are escaped, so they are no wildcards.
        String pattern = "%" + text.replaceAll("[\\\\%_]", "\\\\$0") + "%";
        // Example: 50% becomes the pattern %50\%%, found anywhere in title or content. ESCAPE
        // makes the added backslash the escape character. SQLite's LIKE ignores case for ASCII
        // letters, so koffer finds Koffer. A null text throws a NullPointerException.
        return query(SELECT + "WHERE title LIKE ? ESCAPE '\\' OR content LIKE ? ESCAPE '\\'" + ORDER,
                pattern, pattern);
    }

    /**
     * JDBC numbers placeholders from 1, so params[0] goes to the first ?.
     */
    private static void bind(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    /**
     * Returns an empty list, never null, when no row matches.
     */
    private List<Note> query(String sql, Object... params) {
        List<Note> notes = new ArrayList<>();
        try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Note note = new Note(rs.getString("title"), rs.getString("content"),
                            rs.getString("created_at"), rs.getString("updated_at"));
                    note.setId(rs.getInt("id"));
                    notes.add(note);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return notes;
    }

    /**
     * Stores a new note and sets its generated id.
     */
    public void insert(Note note) {
        String sql = "INSERT INTO notes (title, content, created_at, updated_at) VALUES (?, ?, ?, ?)";
        try (Connection con = connect();
             PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, note.getTitle(), note.getContent(), note.getCreatedAt(), note.getUpdatedAt());
            ps.executeUpdate();
            // If the driver returns no key, the id stays 0.
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    note.setId(keys.getInt(1));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Updates title, content and updated_at; created_at stays.
     */
    public void update(Note note) {
        // An id of 0 matches no row, so updating a note that was never stored changes nothing.
        execute("UPDATE notes SET title = ?, content = ?, updated_at = ? WHERE id = ?",
                note.getTitle(), note.getContent(), note.getUpdatedAt(), note.getId());
    }

    public void delete(int id) {
        execute("DELETE FROM notes WHERE id = ?", id);
    }

    public void deleteAll() {
        // Removes every row, but AUTOINCREMENT keeps counting, so new ids do not start at 1 again.
        execute("DELETE FROM notes");
    }

    private void execute(String sql, Object... params) {
        try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes all notes, whatever the search shows, into a UTF-8 text file.
     */
    public void exportToTxt(String path) {
        // Overwrites an existing file; a path in a missing folder throws, passed on as a
        // RuntimeException.
        try (PrintWriter out = new PrintWriter(path, StandardCharsets.UTF_8)) {
            boolean first = true;
            for (Note note : findAll()) {
                // The separator goes only between two notes, never before the first or after the
                // last.
                if (!first) {
                    out.println("----------------------------------------");
                }
                first = false;
                out.println("Titel: " + note.getTitle());
                out.println("Erstellt: " + note.getCreatedAt());
                out.println("Geändert: " + note.getUpdatedAt());
                out.println();
                out.println(note.getContent());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes all notes into a UTF-8 CSV file with a header row.
     */
    public void exportToCsv(String path) {
        try (PrintWriter out = new PrintWriter(path, StandardCharsets.UTF_8)) {
            // print with \n gives the same line ends on every platform, unlike println.
            out.print("id,title,content,created_at,updated_at\n");
            for (Note note : findAll()) {
                // The id is written unquoted, as a number never holds a comma or quote.
                out.print(note.getId() + "," + csv(note.getTitle()) + "," + csv(note.getContent())
                        + "," + csv(note.getCreatedAt()) + "," + csv(note.getUpdatedAt()) + "\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Quotes a field with a comma, a quote or a line break, and doubles its quotes.
     */
    private static String csv(String value) {
        // A null field becomes an empty field rather than the word null.
        if (value == null) return "";
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            // Example: Er sagte "Hallo" becomes "Er sagte ""Hallo""" in one field.
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
