/*
 * Maps an editor view type to a new, empty mark cell of the matching class. BRUSH_DRAWING,
 * BRUSH_CLEAR and WATERTEMPLATE have no case of their own, so they get a CellGroup from the
 * default branch, just as GROUP does.
 */
package ja.burhanrashid52.photoeditor.edit;

public class MarkFactory {

    /**
     * A null viewType throws NullPointerException at the switch, because switching on an enum
     * calls ordinal().
     */
    public static MarkCell getMarkCell(ViewType viewType) {
        switch (viewType) {
            case TEXT:
                return new CellText();
            case IMAGE:
                return new CellImg();
            case GROUP:
                return new CellGroup();
            case EMOJI:
                return new CellEmoji();
            case WXCELL:
                return new CellWXB();
            case TEXTANDLOGO:
                return new CellTxtImg();
            case DYNCIMAGE:
                return new CellWeather();
            default:
                return new CellGroup();
        }
    }


    public enum ViewType {
        BRUSH_DRAWING,
        BRUSH_CLEAR,
        TEXT,
        IMAGE,
        DYNCIMAGE,
        EMOJI,
        TEXTANDLOGO,
        WXCELL,
        WATERTEMPLATE,
        GROUP,
    }
}
