/**
 * A note. Id 0 means not stored yet. The stamps are strings in the app's DATE_FORMAT
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class Note {

    /**
     * The constructor leaves this at 0; NoteDAO sets it from the generated key on insert and from
     * the id column on every read, and update uses it in its WHERE clause.
     */
    private int id;
    private String title;
    private String content;
    /**
     * Has no setter, so a note's creation stamp stays as it was constructed or read.
     */
    private String createdAt;
    /**
     * Only this stamp changes on an edit, and it decides the list order.
     */
    private String updatedAt;

    public Note(String title, String content, String createdAt, String updatedAt) {
        this.title = title;
        this.content = content;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
