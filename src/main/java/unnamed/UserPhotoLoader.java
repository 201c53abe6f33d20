/*
 * Answers two questions about one stored user: how far away another user is, and which profile
 * photo to load into an ImageView.
 */
package unnamed;

import android.widget.ImageView;

import com.renrolio.android.Lookoo.LookooApplication;

import java.io.IOException;

public class UserPhotoLoader {

    private final LookooApplication app;
    private final UserConfig user;

    public UserPhotoLoader(LookooApplication app, UserConfig user) {
        this.app = app;
        this.user = user;
    }

    public double distanceTo(UserConfig other) {
        if ((user == null) || (other == null)) {
            return -1;
        }
        // A position of exactly 0,0 on either side is treated as unknown and gives -1, the same
        // result as a null user.
        if ((user.getLatitude() == 0) && (user.getLongitude() == 0)) {
            return -1;
        }
        if ((other.getLatitude() == 0) && (other.getLongitude() == 0)) {
            return -1;
        }
        return GeoUtil.haversineKm(user.getLatitude(), user.getLongitude(), other.getLatitude(), other.getLongitude());
    }

    /**
     * Resolves the image in two steps: personals id to profile node, then the profile's image id to
     * the image node. Returns true only when loadImage completes without an IOException.
     */
    public boolean loadUserPhoto(String id, ImageView photoView, int placeholderResId) {
        if ((user == null) || (user.getPersonalsId() == null)) {
            return false;
        }
        PersonalsData prof = (PersonalsData) app.getNode(user.getPersonalsId(), MessageType.Personals);
        if ((prof == null) || (prof.getImageId() == null)) {
            return false;
        }
        ImageItem img = (ImageItem) app.getNode(prof.getImageId(), MessageType.Image);
        if (img == null) {
            return false;
        }
        try {
            app.loadImage(id, img, photoView, placeholderResId);
            return true;
        } catch (IOException e) {
            // When loadImage fails with an IOException, the image goes onto the image downloader's
            // queue with the same id and this user, and the method still returns false.
            app.getImageDownloader().enqueue(id, img, user);
        }
        return false;
    }
}
