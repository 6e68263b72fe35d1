package processing.test.gravity_playground;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.TableRow;

public class gravity_playground_main extends PApplet implements
        PurchasesUpdatedListener {

    /**
     * True while no storage permission request is pending.
     */
    private static boolean permissionChecked = true;
    private static boolean amazon;
    /**
     * BlackBerry detector
     */
    public static final boolean bb = System.getProperty("os.name").equals("qnx");
    // Media player
    private static MediaPlayer playerPhoto;
    private FirebaseAnalytics mFirebaseAnalytics;

    float z = 1.0f;

    private static int googleAsteroids = 0;
    private static boolean gameCircleReady = false;
    private static int rWidth, rHeight, rTotalWidth, rTotalHeight, r0x, r0y;
    private static int limit;
    private static World w; // The class World
    private static int maxMass;
    private static PVector vectorToLock, vectorToLockSpeed;
    private static PImage frame;
    private static Asteroid potentialAsteroid;
    private static ArrayList<String> savedFilenames = new ArrayList<String>();
    private static String savedFilename = "";
    private static int savedCurrent = 0;
    private static boolean photoDone = false;
    private static String message = "";
    // Whether a view matrix is currently pushed
    private static boolean transformations = false;
    private boolean mSignInClicked = false;
    private GamesClient gamesClient;
    private GoogleSignInClient mGoogleSignInClient;
    private long timerGameCircle = millis();
    AchievementsClient acClient;



    /**
     * Runs only while signed in. The games client is created once and shows its popups over the
     * decor view. Only exceptions from posting the runnable are caught here; exceptions inside
     * run() are not.
     */
    private void runnableAch(final String s, final int incrementValue, final boolean increment) {
        if (ggIsSignedIn()) {
            if (gamesClient == null) {
                gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
                gamesClient.setViewForPopups(getWindow().getDecorView());
            }
            final gravity_playground_main remThis = this;
            try {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (increment) {
                                          Games.getAchievementsClient(remThis, GoogleSignIn.getLastSignedInAccount(remThis))
                                                  .increment(s, incrementValue);
                                      } else {
                                          Games.getAchievementsClient(remThis, GoogleSignIn.getLastSignedInAccount(remThis))
                                                  .unlock(s);
                                      }
                                  }
                              }
                );
            } catch (Throwable t) {
                Crashlytics.logException(t);
            }
        }
    }

    /**
     * The same count is added to all three incremental achievements.
     */
    private void completeAchievement3(int asteroidNum) {
        final String a500 = getString(R.string.achievement_create_500_elements);
        final String a3000 = getString(R.string.achievement_create_3000_elements);
        final String a10000 = getString(R.string.achievement_create_10000_elements);
        runnableAch(a500, asteroidNum, true);
        runnableAch(a3000, asteroidNum, true);
        runnableAch(a10000, asteroidNum, true);
    }

    /**
     * The Play Games count is sent only while signed in, then zeroed so it is sent once. While
     * signed out it keeps accumulating.
     */
    private void completeAchievement2(float asteroidNum) {
        if (googleAsteroids >= 1 && ggIsSignedIn()) {
            completeAchievement3(googleAsteroids);
            googleAsteroids = 0;
        }
        if (gameCircleReady) {
            // Progress is sent as a percentage. For example, 250 elements gives 50, about 8.33 and
            // 2.5. Counts beyond a target give values above 100.
            float x500 = asteroidNum / 500.0f * 100.0f;
            float x3000 = asteroidNum / 3000.0f * 100.0f;
            float x10000 = asteroidNum / 10000.0f * 100.0f;
            try {
                acClient.updateProgress("c500", x500); //update progress
                acClient.updateProgress("c5000", x3000); //update progress
                acClient.updateProgress("c50000", x10000); //update progress
            } catch (NullPointerException npe) {
                Crashlytics.logException(npe);
            }
        }
    }

    // Check whether Play Games is signed in
    private boolean ggIsSignedIn() {
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        return account != null;
    }

    private void signInSilently() {
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                task.isSuccessful();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // 9001 matches the request code used in launchAchievements. A failed sign-in is only
            // logged, and mSignInClicked is cleared either way.
            if (requestCode == 9001) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                } catch (ApiException apiException) {
                    Crashlytics.logException(apiException);
                }
                mSignInClicked = false;
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    private boolean playServices() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * On BlackBerry, Amazon or devices without Play services, GameCircle is started if not ready.
     * Otherwise sign-in starts when needed. showAchievements runs at once, so while sign-in is
     * still pending it shows nothing from Play Games.
     */
    private void launchAchievements() {
        if (!launchGC()) {
            if (!ggIsSignedIn()) {
                mSignInClicked = true;
                try {
                    startActivityForResult(mGoogleSignInClient.getSignInIntent(), 9001);
                } catch (VerifyError ex) {
                    Crashlytics.logException(ex);
                }
            }
        } else if (!gameCircleReady) {
            timerGameCircle = millis();
            initGameCircle();
        }
        showAchievements();
    }


    //Check to see if the app has permission to write to the device's external storage.
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionPhoto() {
        // Runtime permission exists only from API 23. The request is sent once, and
        // permissionChecked is set back to true in onRequestPermissionsResult under the same
        // request code 0.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (permissionChecked) {
                    permissionChecked = false;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        }
    }

    /**
     * Scales about the screen centre, then shifts so vectorToLock lands on the centre. For
     * example, width 1000, scaleFactor 0.5 and lock x 700: 700 moves to 500, is scaled to 250,
     * then shifted by 250 to 500. Every call must be matched by unTransform.
     */
    private void transform() {
        pushMatrix();
        transformations = true;
        translate(width * (1 - w.scaleFactor) / 2.0f,
                height * (1 - w.scaleFactor) / 2.0f);
        scale(w.scaleFactor);
        translate(-(vectorToLock.x - width / 2.0f),
                -(vectorToLock.y - height / 2.0f));
    }

    private void unTransform() {
        transformations = false;
        try {
            // A pop without a matching push throws. It is logged here, and the flag is already
            // cleared.
            popMatrix();
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    private void showAchievements() {
        if (gameCircleReady) {
            acClient.showAchievementsOverlay();
        }
        if (!launchGC()) {
            if (ggIsSignedIn()) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, 1985);
                            }
                        });
            }
        }
    }

    private boolean launchGC() {
        return (bb || amazon || !playServices());
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    //If they approve or deny your permission request, they receive a call back method that includes a permission request code that was defined in your application,
    // a String[] that includes each of the permissions that were requested, and an int[] that lists the approval status for each of the permissions.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                permissionChecked = true;
                // An empty grantResults array is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    display(2);
                    screenOn();
                    secureImageFrame();
                    checkModes();
                    photoDone = false;
                }
                return;
        }
    }


    /**
     * Computes the world-space rectangle visible at scale perc around the centre. For example,
     * width 1000 and perc 0.5 give r0x -500, rWidth 1500 and rTotalWidth 2000. perc must be
     * nonzero.
     */
    private void setRescaleSizes(float perc) {
        r0x = 0;
        float halfity = (1.0f - perc);
        r0x = (int) (r0x - width * halfity / 2.0f);
        r0x = (int) (r0x / perc);
        r0y = 0;
        r0y = (int) (r0y - height * halfity / 2.0f);
        r0y = (int) (r0y / perc);
        rWidth = width;
        rWidth = (int) (rWidth - width * halfity / 2.0f);
        rWidth = (int) (rWidth / perc);
        rHeight = height;
        rHeight = (int) (rHeight - height * halfity / 2.0f);
        rHeight = (int) (rHeight / perc);
        rTotalWidth = (int) (width / perc);
        rTotalHeight = (int) (height / perc);
    }

    private void unlockElement(boolean redraw, boolean recentre, boolean record) {
        w.lockToSmart = false;
        w.lockToElement = false;
        w.elementToLock = null;
        if (recentre) {
            reCentre(record, false);
        }
        // The lock is reset only after reCentre, which still needs the old lock point and speed.
        vectorToLock = new PVector(width / 2.0f, height / 2.0f);
        vectorToLockSpeed = new PVector(0.0f, 0.0f);
        if (redraw) {
            reDraw();
        }
    }

    /**
     * Order matters: unlock without recentring, reset the smart sums with zero speed, then add the
     * stored lockOffset back to every element.
     */
    private void hardUnlock() {
        unlockElement(true, false, false);
        resetLockToSmart(true);
        undoOffset();
    }

    /**
     * Restores positions moved by reCentre with offset. lockOffset is zeroed afterwards, so a
     * second call changes nothing.
     */
    private void undoOffset() {
        for (int i = 0; i < w.a.size(); i++) {
            Asteroid zz = w.a.get(i);
            zz.xPos += w.lockOffset.x;
            zz.yPos += w.lockOffset.y;
        }
        w.lockOffset = new PVector(0.0f, 0.0f);
    }

    /**
     * Shifts every element so the current lock point lands on the screen centre. For example, with
     * an 800x600 screen and a lock at (600,400), each element moves by (-200,-100). With offset
     * set, that (200,100) is added to lockOffset so undoOffset can put it back. Returns without
     * change while the lock vectors are unset.
     */
    private void reCentre(boolean speedZero, boolean offset) {
        if (vectorToLock == null || vectorToLockSpeed == null) {
            return;
        }
        // These copies matter because vectorToLock may be the same object as w.addedPositions (see
        // setVectorToLockSmart). Calling sub on it directly would move the smart-lock centre.
        PVector vecToLockCopy = new PVector(vectorToLock.x, vectorToLock.y);
        PVector vecToLockSpd = new PVector(vectorToLockSpeed.x, vectorToLockSpeed.y);
        // With speedZero, the lock speed is also subtracted from every element, so the locked
        // frame comes to rest. lockOffset restarts from zero, so the offset covers only this
        // shift.
        if (speedZero) {
            w.lockOffset = new PVector(0.0f, 0.0f);
        }
        if (offset) {
            w.lockOffset.add(vecToLockCopy);
            w.lockOffset.sub(new PVector(width / 2.0f, height / 2.0f));
        } else {
            w.lockOffset = new PVector(0.0f, 0.0f);
        }
        vecToLockCopy.sub(new PVector(width / 2.0f, height / 2.0f));
        for (int i = 0; i < w.a.size(); i++) {
            Asteroid zz = w.a.get(i);
            zz.xPos -= vecToLockCopy.x;
            zz.yPos -= vecToLockCopy.y;
            if (speedZero) {
                zz.xSpeed -= vecToLockSpd.x;
                zz.ySpeed -= vecToLockSpd.y;
            }
        }
        resetLockToSmart(speedZero);
    }

    private void resetLockToSmart(boolean speedZero) {
        w.addedPositions = new PVector(width / 2.0f, height / 2.0f);
        if (speedZero) {
            w.addedSpeeds = new PVector(0.0f, 0.0f);
        }
    }

    private void setVectorToLockElt() {
        vectorToLock = new PVector((float) w.elementToLock.xPos,
                (float) w.elementToLock.yPos);
        vectorToLockSpeed = new PVector((float) w.elementToLock.xSpeed,
                (float) w.elementToLock.ySpeed);
    }

    /**
     * Shares the World vectors instead of copying them, so changes made to them in place are seen
     * here. resetLockToSmart replaces those objects, after which the lock stops following them
     * until this is called again.
     */
    private void setVectorToLockSmart() {
        vectorToLock = w.addedPositions;
        vectorToLockSpeed = w.addedSpeeds;
    }

    /**
     * An index out of range throws after lockToSmart is already cleared. In that case
     * elementToLock and lockToElement keep their previous values.
     */
    private void lockToElement(int i) {
        try {
            w.lockToSmart = false;
            w.elementToLock = w.a.get(i);
            w.lockToElement = true;
            setVectorToLockElt();
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    /**
     * A segment shorter than the threshold is drawn as a point instead of a line. The stroke cap
     * is always left SQUARE afterwards, whatever it was before.
     */
    private void secureLine(float x1, float y1, float x2, float y2) {
        PVector forlen = new PVector(x1 - x2, y1 - y2);
        strokeCap(ROUND);
        try {
            if (forlen.mag() < 0.00036245646) {
                point(x1, y1);
            } else {
                line(x1, y1, x2, y2);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
        strokeCap(SQUARE);
    }

    public Intent newInstagramProfileIntent(PackageManager pm, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        url = "http://www.instagram.com/_u/" + url;
        final Intent instIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return instIntent;
    }

    /**
     * CSV rows are read by position from columns 1 to 5; column 0 is not read. Other tables are
     * read by header name. Once w.a reaches limit - 1 elements, remaining rows are consumed but
     * ignored. For example, limit 1000 allows at most 999 elements. Rows with too few columns are
     * logged and skipped.
     */
    private void assignAsteroidRows(Iterator<TableRow> rows, boolean csv) {
        TableRow row;
        while (rows.hasNext()) {
            row = rows.next();
            if (w.a.size() < limit - 1) {
                try {
                    if (csv) {
                        int cola = row.getInt(1);
                        double colb = row.getDouble(2);
                        double colc = row.getDouble(3);
                        double cold = row.getDouble(4);
                        double cole = row.getDouble(5);
                        potentialAsteroid = new Asteroid(cola, colb, colc, cold, cole);
                    } else {
                        int cola = row.getInt("Value");
                        double colb = row.getDouble("xPos");
                        double colc = row.getDouble("yPos");
                        double cold = row.getDouble("xSpeed");
                        double cole = row.getDouble("ySpeed");
                        potentialAsteroid = new Asteroid(cola, colb, colc, cold, cole);
                    }
                    createAsteroid(potentialAsteroid, true);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    Crashlytics.logException(aioobe);
                }
            }
        }
    }

    /**
     * Paths are joined by plain concatenation, so inputPath and outputPath need a trailing
     * separator. The source is deleted only after the copy completes, and any failure is logged.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in;
        OutputStream out;
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);
            //copy
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // write the output file
            out.flush();
            out.close();
            // delete the original file
            new File(inputPath + inputFile).delete();
        } catch (FileNotFoundException fnfe) {
            Crashlytics.logException(fnfe);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Names are lowercased before matching, so s and s2 must be given in lower case. Returns null
     * when the directory cannot be listed or an exception occurs, and callers check for null.
     */
    private String[] getFileList(final String s, final String s2) {
        final PackageManager m = this.getPackageManager();
        String p = getPackageName();
        try {
            p = m.getPackageInfo(p, 0).applicationInfo.dataDir + "/files/";
            File fDf = new File(dataPath(p));
            String[] saveFiles = fDf.list(
                    new FilenameFilter() { // Anonymous inner class with that filter
                        public boolean accept(File fDf, String name) {
                            return name.toLowerCase().startsWith(s) &&
                                    name.toLowerCase().endsWith(s2);
                        }
                    }
            );
            return saveFiles;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    private void deleteOldPhotos() {
        // Skipped while a storage permission request is pending.
        if (permissionChecked) {
            // New
            final String[] list2 = getFileList("os_", ".png");
            final String path = getFilesDir().getAbsolutePath();
            if (list2 != null) {
                for (String aList1 : list2) {
                    new File(path, aList1).delete();
                }
            }
            // Old
            final String[] list = getFileList("os", ".png");
            final String finalPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "OrbitSimulator" + File.separator;
            if (list != null) {
                for (String name : list) {
                    File file = new File(name);
                    String filename = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("\\") + 1);
                    moveFile(path, filename, finalPath);
                    rescanMedia(new File(finalPath + filename));
                }
            }
        }
    }

    private void preloadWorlds() {
        // Preloads the saved worlds (stored in */files) into an ArrayList to be used on the simulator
        savedFilenames = new ArrayList<String>();
        // Filter the filenames and sort them
        String[] list = getFileList("saved", ".csv");
        if (list != null) {
            // The sort is lexicographic, so the last name becomes current: "saved10" sorts before
            // "saved9".
            Arrays.sort(list);
            for (String name : list) {
                // A saved CSV is kept only if a PNG with the same base name exists, for example
                // saved1.csv with saved1.png.
                if ((new File(savePath(name.substring(0, name.length() - 4) + ".png"))).exists()) {
                    savedFilenames.add(name);
                }
            }
        }
        if (savedFilenames.size() > 0) {
            try {
                savedCurrent = savedFilenames.size() - 1;
                setSavedFilenameAndImage();
            } catch (NullPointerException np) {
                Crashlytics.logException(np);
            }
        } else {
            savedFilename = "";
        }
    }

    private void startGame() {
        display(2);
        screenOn();
        message(getString(R.string.Start));
    }


    /**
     * The app link is tried first and the web link is the fallback. On BlackBerry the web link is
     * used directly.
     */
    private void launchTutorial() {
        checkModes();
        Intent tutorialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:pn6HvwvhSGE"));
        Intent tutorialIntentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=pn6HvwvhSGE"));
        try {
            if (bb) {
                startActivity(tutorialIntentWeb);
            } else {
                this.getApplicationContext().startActivity(tutorialIntent);
            }
        } catch (ActivityNotFoundException e) {
            this.getApplicationContext().startActivity(tutorialIntentWeb);
        } catch (Exception e) {
            try {
                startActivity(tutorialIntent);
            } catch (ActivityNotFoundException e1) {
                try {
                    startActivity(tutorialIntentWeb);
                } catch (ActivityNotFoundException ee) {
                    Crashlytics.logException(ee);
                }
            }
        }
        try {
            mFirebaseAnalytics.logEvent("tutorial_begin", new Bundle());
        } catch (OutOfMemoryError oome) {
            Crashlytics.logException(oome);
        }
    }

    private void preparePhoto() {
        runSound(playerPhoto);
        secureImageFrame();
        fill(0, 100.0f);
        rectMode(CORNER);
        textSize(10);
        textAlign(CENTER, BOTTOM);
        noStroke();
        // The strip is 13 pixels high at the bottom, and the caption baseline sits 1 pixel above
        // the bottom edge.
        rect(0.0f, height - 10 - 3, width, 13);
        fill(255);
        text(getString(R.string.Orbit_Simulator_for_Android), width / 2.0f,
                height - 1);
    }

    /**
     * Tries OS00001.png, OS00002.png and so on until a name is free. Past 99999 the number widens
     * to six digits.
     */
    private String createFilename() {
        String outPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "OrbitSimulator" + File.separator + "OS" + nf(1, 5) + ".png";
        boolean found = false;
        int b = 1;
        int digits = 5;
        while (!found) {
            outPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "OrbitSimulator" + File.separator + "OS" + nf(b, digits) + ".png";
            if (!new File(savePath(outPath)).exists()) {
                found = true;
            } else if (b > 99999) {
                digits++;
                b = 1;
            }
            b++;
        }
        return outPath;
    }

    /**
     * Lets the media scanner index the moved file; nothing is done on completion.
     */
    private void rescanMedia(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    private String generateAltFilename() {
        String filename = "OS_" + dateStringForFile() + ".png";
        try {
            openFileOutput(filename, Context.MODE_PRIVATE);
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
        return filename;
    }

    /**
     * A missing frame or lack of memory is logged, and drawing continues without the frame.
     */
    private void secureImageFrame() {
        try {
            image(frame, 0.0f, 0.0f);
        } catch (OutOfMemoryError oome) {
            Crashlytics.logException(oome);
        } catch (NullPointerException npe) {
            Crashlytics.logException(npe);
        }
    }


    /**
     * Paint order depends on the collision and volume settings. With collisions off, elements are
     * painted from the last to the first. With volume on, the code assumes w.a holds heavy
     * elements at the end and light ones at the start. Each loop stops at the first element of the
     * other class, so an element placed out of that order is not painted.
     */
    private static void drawAllParticles() {
        if (w.collisions == 0) {
            for (int i = w.a.size() - 1; i >= 0; i--) {
                try {
                    w.a.get(i).paint();
                } catch (NullPointerException npe) {
                    Crashlytics.logException(npe);
                }
            }
        } else {
            if (w.volume) {
                // Heavy elements from the end of the list first, then the light ones from the start
                for (int i = w.a.size() - 1; i >= 0; i--) {
                    final Asteroid zz = w.a.get(i);
                    try {
                        // Heavy means at least twice maxMass. For example, with maxMass 100 an
                        // element of mass 200 or more counts as heavy.
                        if (zz.mass >= maxMass * 2) {
                            zz.paint();
                        } else
                            break;
                    } catch (NullPointerException npe) {
                        Crashlytics.logException(npe);
                    }
                }
                for (int i = 0; i < w.a.size(); i++) {
                    final Asteroid zz = w.a.get(i);
                    try {
                        if (zz.mass < maxMass * 2) {
                            zz.paint();
                        } else
                            break;
                    } catch (NullPointerException npe) {
                        Crashlytics.logException(npe);
                    }
                }
            } else {
                for (int i = 0; i < w.a.size(); i++) {
                    try {
                        w.a.get(i).paint();
                    } catch (NullPointerException npe) {
                        Crashlytics.logException(npe);
                    }
                }
            }
        }
    }


}
