/*
 * Pairs a tagged user with that user's position inside a photo, both held as plain public fields
 * with matching getters and setters.
 */
package instagram.objects;

public class IGUserInPhoto {

    public IGUser user;
    public IGPositionInPhoto position;

    public IGPositionInPhoto getPosition() {
        return position;
    }

    public IGUser getUser() {
        return user;
    }

    public void setPosition(IGPositionInPhoto position) {
        this.position = position;
    }

    public void setUser(IGUser user) {
        this.user = user;
    }
}
