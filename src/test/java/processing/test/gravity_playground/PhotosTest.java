/*
 * Covers the PHOTO menu's three buttons and the storage permission they rely on. With
 * WRITE_EXTERNAL_STORAGE granted up front, SAVE writes a numbered PNG under photos(). SHARE saves
 * the next number and starts a chooser around an ACTION_SEND whose stream is a content URI from
 * the app's file provider. The gallery button sends an email intent with the image attached.
 * Without the grant, SAVE requests the permission and waits on screen 11 for
 * onRequestPermissionsResult; a denial returns to the game with nothing written, and a later grant
 * lets the save go through.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** PHOTO saves a PNG under DCIM, shares it or sends it by email; storage permission. */
public class PhotosTest extends JobTest {
    /**
     * Button indexes from the top of the PHOTO menu; SoundTest reuses SAVE.
     */
    static final int SHARE = 0, FOR_GALLERY = 1, SAVE = 2; // PHOTO menu, 3 buttons
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void photoIsSavedSharedAndSentByEmail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        launchToGame();
        drag(300, 200, 330, 220);
        mainMenu(PHOTO);
        menuButton(SAVE, 3, true);
        assertTrue(new File(photos(), "OS00001.png").length() > 0);
        // Frames run until the photo screen has finished and the game is back, before the next
        // mainMenu call.
        run(600);
        assertEquals(GAME, screen());

        mainMenu(PHOTO);
        menuButton(SHARE, 3, true);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("processing.test.gravity_playground.fileprovider", uri.getAuthority());
        assertTrue(new File(photos(), "OS00002.png").exists());
        run(600);

        mainMenu(PHOTO);
        menuButton(FOR_GALLERY, 3, true);
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The gallery intent goes to one fixed recipient and carries the PNG as EXTRA_STREAM.
        assertArrayEquals(new String[]{"art@studio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storagePermissionIsAskedAndDenialReturnsToTheGame() throws Exception {
        launchToGame();
        mainMenu(PHOTO);
        menuButton(SAVE, 3, true);
        run(200);
        PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        assertEquals(11, screen()); // waits for the answer
        // File.list returns null for a directory that does not exist, so nothing was written while
        // the answer was pending.
        assertNull(photos().list());

        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(GAME, screen());
        run(600);
        assertFalse(photos().exists());

        mainMenu(PHOTO); // asked again, and granted this time
        menuButton(SAVE, 3, true);
        asked = shadowOf(app).getLastRequestedPermission();
        // The grant is set on the application before the result is delivered, so later permission
        // checks agree with it; numbering starts again at 00001 because the denied attempt saved
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        run(100);
        assertTrue(new File(photos(), "OS00001.png").exists());
    }
}
