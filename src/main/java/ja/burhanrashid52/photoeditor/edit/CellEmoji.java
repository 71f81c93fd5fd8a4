/*
 * A mark cell that adds only an emoji code string to the shared cell data.
 */
package ja.burhanrashid52.photoeditor.edit;

public class CellEmoji extends MarkCell {

    private String emojiCode;

    public String getEmojiCode() {
        return emojiCode;
    }

    public void setEmojiCode(String emojiCode) {
        this.emojiCode = emojiCode;
    }
}
