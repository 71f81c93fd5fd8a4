/*
 * A text cell paired with a logo image and a distance value; its reported size is enlarged to make
 * room for the logo.
 */
package ja.burhanrashid52.photoeditor.edit;

public class CellTxtImg extends CellText implements Cloneable {
    private CellImg logo;
    private float distance;

    @Override
    public int getWidth() {
        // The cast applies before the multiply, so the font size is truncated first; e.g. width
        // 100 and font size 12.7 give 100 + 12 * 5 = 160.
        return super.getWidth() + (int) getFontSize() * 5;
    }

    @Override
    public int getHeight() {
        return super.getHeight() * 2;
    }

    public CellImg getLogo() {
        return logo;
    }

    public void setLogo(CellImg logo) {
        this.logo = logo;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public CellTxtImg clone() {
        return (CellTxtImg) super.clone();
    }
}
