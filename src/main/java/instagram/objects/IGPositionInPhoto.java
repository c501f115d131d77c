/*
 * Pair of nullable Float coordinates, boxed so that an absent value stays null instead of reading
 * as 0.
 */
package instagram.objects;

/**
 * Where a tagged user is in a photo, as fractions of its width (x) and height (y), 0 to 1.
 */
public class IGPositionInPhoto {

    public Float x;
    public Float y;

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public void setY(Float y) {
        this.y = y;
    }
}
