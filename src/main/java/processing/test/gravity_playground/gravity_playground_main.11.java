package processing.test.gravity_playground;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import ketai.sensors.KetaiSensor;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.Table;
import processing.data.TableRow;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {
  
  private static int font2Colour;
  private static int fontColour;
  private static PImage frame;
  private static int maxMass;
  private static MediaPlayer playerClick;
  private static PImage preloadImage;
  private static Repaint repaintMessage;
  private static Repaint repaintObject;
  static KetaiSensor sensor;
  private static World w;
  private static String savedFilename = "";
  private static int initialMass = 4;
  private static boolean repaintMessageFlag = false;
  private static int lineWeight = 1;
  private Activity trick = this;
  float z = 1.0F;
  private boolean isTestDevice() {
    String testLabSetting = Settings.System.getString(getContentResolver(), "firebase.test.lab");
    // Comparing against the literal makes a null setting give false, and only the exact string
    // "true" gives true.
    return "true".equals(testLabSetting);
  }
  
  static String[] data = new String[21];
  private FirebaseAnalytics mFirebaseAnalytics;
  
  private void sendAnalyticsEvent(String category, String event) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
    // Only OutOfMemoryError is caught here. Any other exception from logEvent reaches the caller.
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private void analyticsSocial(String category) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
    bundle.putString("item_id", "");
    bundle.putString("method", "");
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private void analyticsAchievement(String achievement) {
    Bundle bundle = new Bundle();
    bundle.putString("achievement_id", achievement);
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private void analyticsLevel(String level) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, level);
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private int boolToInt(boolean bool) {
    return bool ? 1 : 0;
  }
  
  private boolean intToBool(int value) {
    // Any value other than 1, including 2 or -1, reads as false.
    return value == 1;
  }
  
  private boolean isInside(int x, int y, int width, int height) {
    // The bounds are strict, so points on an edge, at 0, or at width or height count as outside.
    return x > 0 && y > 0 && x < width && y < height;
  }
  
  class World {
    private ArrayList<Asteroid> asteroids;
    private double acceleration, accelerationBase;
    private int collisions;
    private int walls;
    private boolean backgroundOn;
    private boolean volume;
    private boolean equations;
    private float magnitude;
    private int colourBias;
    private float scaleFactor;
    private boolean inverted;
    private boolean earth;
    private int timeMag;
    private Asteroid elementToLock;
    private boolean lockToSmart, lockToElement;
    private float visualWeight;
    private PVector addedPositions, addedSpeeds, lockOffset;
    World(int newTime, boolean worldOption, double newAcceleration, int newCollisions, int newWalls, boolean newBackgroundOn, boolean newVolume, boolean newequations, float newMagnitude, int newColourBias, float newScaleFactor, boolean newInverted, boolean newLockToSmart) {
      // Defaults are set first and then overwritten. accelerationBase keeps the display-derived
      // value whatever acceleration is passed in.
      initialiseVariables();
      timeMag = newTime;
      earth = worldOption;
      if (earth) {
        // Starting or stopping the sensor follows the earth flag. loadWorld repeats this after
        // reading the saved value.
        sensor.start();
      } else {
        sensor.stop();
      }
      acceleration = newAcceleration;
      collisions = newCollisions;
      walls = newWalls;
      backgroundOn = newBackgroundOn;
      volume = newVolume;
      equations = newequations;
      magnitude = newMagnitude;
      colourBias = newColourBias;
      lockToSmart = newLockToSmart;
      scaleFactor = newScaleFactor;
      setRescaleSizes(scaleFactor);
      inverted = newInverted;
      // Runs after scaleFactor and the rescale are set. It discards any element lock.
      if (newLockToSmart) {
        lockToSmart();
      }
    }
    private void lockToSmart() {
      lockToSmart = true;
      elementToLock = null;
      lockToElement = false;
      setVectorToLockSmart();
    }
    World() {
      initialiseVariables();
    }
    void initialiseVariables() {
      asteroids = new ArrayList<Asteroid>();
      asteroids.size();
      earth = false;
      // Example: a 1080x1920 display gives sqrt(2073600) = 1440, and 1440/277 ≈ 5.2. That makes
      // 0.000078/5.2 ≈ 0.000015, and adding 0.005 gives ≈ 0.005015. Larger screens bring this
      // closer to 0.005.
      accelerationBase = 0.000078f/(sqrt(displayWidth*displayHeight)/277)+0.005f;
      acceleration = accelerationBase;
      collisions = 1;
      walls = 1;
      backgroundOn = true;
      volume = false;
      equations = true;
      magnitude = 1;
      colourBias = 0;
      scaleFactor = 1;
      timeMag = 1;
      elementToLock = null;
      lockToElement = false;
      lockToSmart = false;
      // Default view offset is the sketch centre, e.g. (540, 960) on a 1080x1920 sketch.
      addedPositions = new PVector(width/2f, height/2f);
      addedSpeeds = new PVector(0, 0);
      inverted = false;
      lockOffset = new PVector(0, 0);
      visualWeight = 0;
    }
    private void saveCell(Table table, String label, int value) {
      TableRow tableRow = table.addRow();
      tableRow.setString("Key", label);
      tableRow.setInt("Value", value);
    }
    /**
     * Always writes under the key "acceleration", matching the double loadCell overload.
     */
    private void saveCell(Table table, double value) {
      TableRow tableRow = table.addRow();
      tableRow.setString("Key", "acceleration");
      tableRow.setDouble("Value", value);
    }
    private void saveCell(Table table, String label, float value) {
      TableRow tableRow = table.addRow();
      tableRow.setString("Key", label);
      tableRow.setFloat("Value", value);
    }
    private void saveWorld() {
      Table worldsTable = new Table();
      worldsTable.addColumn("Key", Table.STRING);
      worldsTable.addColumn("Value");
      worldsTable.addColumn("xPos", Table.STRING);
      worldsTable.addColumn("yPos", Table.STRING);
      worldsTable.addColumn("xSpeed", Table.STRING);
      worldsTable.addColumn("ySpeed", Table.STRING);
      saveCell(worldsTable, "earth", boolToInt(earth));
      saveCell(worldsTable, acceleration);
      saveCell(worldsTable, "collisions", collisions);
      saveCell(worldsTable, "walls", walls);
      saveCell(worldsTable, "backgroundOn", boolToInt(backgroundOn));
      saveCell(worldsTable, "volume", boolToInt(volume));
      saveCell(worldsTable, "equations", boolToInt(equations));
      saveCell(worldsTable, "magnitude", magnitude);
      saveCell(worldsTable, "colourBias", colourBias);
      saveCell(worldsTable, "scaleFactor", scaleFactor);
      saveCell(worldsTable, "lockToElement", boolToInt(lockToElement));
      // indexOf gives -1 when the locked asteroid is not in the list, and that -1 is what gets
      // stored.
      saveCell(worldsTable, "elementToLock", w.asteroids.indexOf(elementToLock));
      saveCell(worldsTable, "timeMag", timeMag);
      saveCell(worldsTable, "maxMass", maxMass);
      saveCell(worldsTable, "initialMass", initialMass);
      saveCell(worldsTable, "width", width);
      saveCell(worldsTable, "height", height);
      saveCell(worldsTable, "lockToSmart", boolToInt(lockToSmart));
      saveCell(worldsTable, "addedPositions.x", addedPositions.x);
      saveCell(worldsTable, "addedPositions.y", addedPositions.y);
      saveCell(worldsTable, "addedSpeeds.x", addedSpeeds.x);
      saveCell(worldsTable, "addedSpeeds.y", addedSpeeds.y);
      saveCell(worldsTable, "lockOffset.x", lockOffset.x);
      saveCell(worldsTable, "lockOffset.y", lockOffset.y);
      saveCell(worldsTable, "inverted", boolToInt(inverted));
      int version = 3148;
      
      try {
        version = trick.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      }
      catch (PackageManager.NameNotFoundException s) {
        // The fallback equals the threshold loadWorld checks, so a save written with it is still
        // read by key.
        version = 3148;
        Crashlytics.logException(s);
      }
      saveCell(worldsTable, "version", version);
      // Asteroid rows share the "Key" column with the settings. Mass goes in "Value", and the
      // position and speed columns are used only by these rows.
      for (int i = 0; i < asteroids.size(); i++) {
        Asteroid a = asteroids.get(i);
        TableRow temporaryRow = worldsTable.addRow();
        temporaryRow.setString("Key", "asteroid");
        temporaryRow.setInt("Value", a.mass);
        temporaryRow.setDouble("xPos", a.xPos);
        temporaryRow.setDouble("yPos", a.yPos);
        temporaryRow.setDouble("xSpeed", a.xSpeed);
        temporaryRow.setDouble("ySpeed", a.ySpeed);
      }
      // The table and its preview image share one base name, so they can be paired when saves are
      // listed.
      String fileName = "saved"+dateStringForFile();
      try {
        saveTable(worldsTable, fileName+".csv");
        frame.save(fileName+".png");
        // Runs only after both files are written, so the refreshed list includes this save.
        // Analytics also fires only on success.
        preloadWorlds();
        sendAnalyticsEvent("game", "saveWorld");
      }
      catch (Throwable s) {
        Crashlytics.logException(s);
      }
    }
    private void loadWorld() {
      data[3] = "true";
      checkModes();
      try {
        int screen = display();
        // Screen 15 is shown while loading. The screen saved above is restored once loading
        // succeeds.
        display(15);
        Table worldsTable = null;
        int version = 0;
        // Reset to defaults before reading, so rows absent from a newer save fall back to these
        // values rather than to the previous world.
        initialiseVariables();
        try {
          worldsTable = loadTable(savedFilename, "header");
          version = worldsTable.findRow("version", "Key").getInt("Value");
        }
        catch (Exception s) {
          // older saves have no header row
          try {
            worldsTable = loadTable(savedFilename);
            version = worldsTable.findRow("version", 0).getInt(1);
          }
          catch (Exception e) {
            Crashlytics.logException(e);
          }
        }
        // Saves whose version is below 3148 are read by column position (key in column 0, value in
        // column 1) and must hold every row read here. Newer saves go through loadCell, so a
        // missing row keeps the default set by initialiseVariables. If both loads failed,
        // worldsTable is still null here and the outer catch ends the load.
        if (version < 3148) {
          earth = intToBool(worldsTable.findRow("earth", 0).getInt(1));
          acceleration = worldsTable.findRow("acceleration", 0).getDouble(1);
          collisions = worldsTable.findRow("collisions", 0).getInt(1);
          walls = worldsTable.findRow("walls", 0).getInt(1);
          backgroundOn = intToBool(worldsTable.findRow("backgroundOn", 0).getInt(1));
          volume = intToBool(worldsTable.findRow("volume", 0).getInt(1));
          equations = intToBool(worldsTable.findRow("equations", 0).getInt(1));
          magnitude = worldsTable.findRow("magnitude", 0).getFloat(1);
          colourBias = worldsTable.findRow("colourBias", 0).getInt(1);
          scaleFactor(worldsTable.findRow("scaleFactor", 0).getFloat(1));
          try {
            // A missing timeMag row makes findRow return null. The resulting exception is logged
            // and timeMag keeps its default of 1.
            timeMag = worldsTable.findRow("timeMag", 0).getInt(1);
          }
          catch (NullPointerException s) {
            Crashlytics.logException(s);
          }
          Iterator<TableRow> rows = worldsTable.findRows("asteroid", 0);
          assignAsteroidRows(rows, true);
          lockToElement = intToBool(worldsTable.findRow("lockToElement", 0).getInt(1));
          if (lockToElement) {
            // Runs after the asteroid rows are assigned, because the stored value is an index into
            // that list.
            lockToElement(worldsTable.findRow("elementToLock", 0).getInt(1));
          }
        } else {
          earth = loadCell(worldsTable, "earth", earth);
          acceleration = loadCell(worldsTable, acceleration);
          collisions = loadCell(worldsTable, "collisions", collisions);
          walls = loadCell(worldsTable, "walls", walls);
          backgroundOn = loadCell(worldsTable, "backgroundOn", backgroundOn);
          volume = loadCell(worldsTable, "volume", volume);
          equations = loadCell(worldsTable, "equations", equations);
          magnitude = loadCell(worldsTable, "magnitude", magnitude);
          colourBias = loadCell(worldsTable, "colourBias", colourBias);
          scaleFactor(loadCell(worldsTable, "scaleFactor", scaleFactor));
          timeMag = loadCell(worldsTable, "timeMag", timeMag);
          Iterator<TableRow> rows = worldsTable.findRows("asteroid", "Key");
          assignAsteroidRows(rows, false);
          lockToElement = loadCell(worldsTable,  "lockToElement", lockToElement);
          if (lockToElement) {
            lockToElement(worldsTable.findRow("elementToLock", "Key").getInt("Value"));
          }
          lockToSmart = loadCell(worldsTable, "lockToSmart", lockToSmart);
          addedPositions.x = loadCell(worldsTable, "addedPositions.x", addedPositions.x);
          addedPositions.y = loadCell(worldsTable, "addedPositions.y", addedPositions.y);
          addedSpeeds.x = loadCell(worldsTable, "addedSpeeds.x", addedSpeeds.x);
          addedSpeeds.y = loadCell(worldsTable, "addedSpeeds.y", addedSpeeds.y);
          lockOffset.x = loadCell(worldsTable, "lockOffset.x", lockOffset.x);
          lockOffset.y = loadCell(worldsTable, "lockOffset.y", lockOffset.y);
          inverted = loadCell(worldsTable, "inverted", inverted);
          // Applied last, after the offsets are loaded. lockToSmart() clears elementToLock and
          // lockToElement, so a smart lock overrides any element lock restored above.
          if (lockToSmart) {
            lockToSmart();
          }
        }
        if (earth) {
          sensor.start();
        } else {
          sensor.stop();
        }
        frame = preloadImage;
        if (backgroundOn) {
          reDraw();
        }
        display(screen);
        createUI();
        saveStats();
        analyticsLevel("loadWorld");
      }
      catch (Throwable s) {
        Crashlytics.logException(s);
      }
      // Reached whether the load succeeded or failed, so pending repaint state is always cleared.
      repaintMessageFlag = false;
      repaintMessage = null;
      repaintObject = null;
    }
    /**
     * Only a stored 1 reads back as true. A missing row makes findRow return null, and the
     * exception is caught, so the default is returned.
     */
    private boolean loadCell(Table table, String key, boolean defaultValue) {
      boolean output = defaultValue;
      try {
        output = intToBool(table.findRow(key, "Key").getInt("Value"));
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
    private float loadCell(Table table, String key, float defaultValue) {
      float output = defaultValue;
      try {
        output = table.findRow(key, "Key").getFloat("Value");
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
    /**
     * Always reads the "acceleration" row. A missing row or a bad value is logged and the default
     * is returned.
     */
    private double loadCell(Table table, double defaultValue) {
      double output = defaultValue;
      try {
        output = table.findRow("acceleration", "Key").getDouble("Value");
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
    private int loadCell(Table table, String key, int defaultValue) {
      int output = defaultValue;
      try {
        output = table.findRow(key, "Key").getInt("Value");
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
  }
  class Button {
    Callable<Boolean> condition;
    String label;
    Runnable action;
    boolean pressed = false;
    boolean clicky;
    Button(String newLabel, String newAction, String newCondition, boolean newClicky) {
      condition = callableBoolean(newCondition);
      label = newLabel;
      action = runnableAction(newAction);
      clicky = newClicky;
    }
    void unPress() {
      pressed = false;
    }
    public void draw(float y) {
      try {
        // A null condition means always enabled. If the condition throws, the fill colour from the
        // previous draw stays in effect.
        if (condition == null || condition.call()) {
          fill(fontColour);
        } else {
          fill(font2Colour);
        }
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      // Labels are placed at half the y passed in.
      text(label, width/6f, y / 2);
    }
    public void mousePressed(boolean mouseButton) {
      try {
        if (condition == null || condition.call()) {
          pressed = true;
          if (action != null) {
            action.run();
            // The click sound plays only when an action exists and ran without throwing.
            runSound(playerClick);
          }
        }
      }
      catch (Exception z) {
        Crashlytics.logException(z);
      }
    }
  }
  class LinkButton extends Button {
    int link;
    LinkButton(String newLabel, int newLink, String newCondition) {
      super(newLabel, null, newCondition, false);
      link = newLink;
    }
    public void mousePressed(boolean mouseButton) {
      try {
        if (condition == null || condition.call()) {
          pressed = true;
          // A link button has no action. It plays the sound and then switches to screen link.
          runSound(playerClick);
          display(link);
        }
      }
      catch (Exception q) {
        Crashlytics.logException(q);
      }
    }
  }
  class ToggleButton extends Button {
    ToggleButton(String newLabel, String newAction, String newCondition) {
      super(newLabel, newAction, newCondition, true);
    }
    /**
     * Ignores condition, so a toggle runs whenever it has an action.
     */
    public void mousePressed(boolean mouseButton) {
      if (action != null) {
        pressed = true;
        action.run();
        runSound(playerClick);
      }
    }
  }
  class RadioButton extends Button {
    RadioOption options[];
    int selected;
    RadioButton(String newLabel, RadioOption options_[], String newCondition) {
      // No condition is passed, so a radio button always draws in fontColour and always accepts
      // presses.
      super(newLabel, null, null, true);
      options = options_;
      try {
        // If the initial-index callable throws, selected stays 0.
        selected = callableInt(newCondition).call();
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
    }
    public void draw(float y) {
      try {
      if (condition == null || condition.call()) {
        fill(fontColour);
      } else {
        fill(font2Colour);
      }
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      text(label+"\n"+options[selected].label, width/6f, y / 2);
    }
    public void mousePressed(boolean mouseButton) {
      pressed = true;
      // Advances before running the option, so the action belongs to the option now shown. With 3
      // options, index 2 wraps to 0. options must hold at least one entry, or the modulo by zero
      // throws.
      selected = (selected+1)%(options.length);
      options[selected].mousePressed(mouseButton);
      runSound(playerClick);
    }
  }
  class RadioOption extends Button {
    RadioOption(String newLabel, String newAction) {
      super(newLabel, newAction, null, false);
    }
    public void mousePressed(boolean mouseButton) {
      if (action != null) {
        action.run();
      }
    }
  }
  class SliderButton extends Button {
    Runnable right;
    Callable<Float> percentable;
    Callable<Float> defaultable;
    SliderButton(String newLabel, String newAction, String newRight, String newPercentable, String newDefaultable) {
      super(newLabel, newAction, null, true);
      right = runnableAction(newRight);
      percentable = callableFloat(newPercentable);
      defaultable = callableFloat(newDefaultable);
    }
    public void draw(float y) {
      fill(fontColour);
      text("< "+label+" >\n", width/6f, y / 2);
      PVector pivot = new PVector(width/12f, y/2+inverseFontSize(40));
      PVector all = new PVector(width/6f, 0);
      PVector end = new PVector(pivot.x+all.x, pivot.y+all.y);
      PVector selection;
      float percentage = 0;
      try {
        percentage = percentable.call();
      }
      catch (Exception q) {
        Crashlytics.logException(q);
      }
      // percentage is meant to lie in 0..1 along a track of width/6 starting at width/12. Example:
      // with width 1200 the track runs from x=100 to 300, and 0.25 puts the selection at x=150.
      selection =  new PVector(pivot.x+all.x*percentage, pivot.y+all.y);
      float deviation = percentage;
      try {
        // If the default callable throws, the centre tick falls back to the current percentage.
        deviation = defaultable.call();
      }
      catch (Exception f) {
        Crashlytics.logException(f);
      }
      PVector centre = new PVector(pivot.x+all.x*deviation, pivot.y+all.y);

      stroke(font2Colour);
      strokeWeight(lineWeight);
      line(pivot.x, pivot.y, end.x, end.y);
      stroke(fontColour);
      strokeWeight(2*lineWeight);
      line(pivot.x, pivot.y, selection.x, selection.y);

      strokeWeight(1*lineWeight);
      line(centre.x, centre.y-2*lineWeight, centre.x, centre.y+2*lineWeight);
      noStroke();
    }
    public void mousePressed(boolean mouseButton) {
      pressed = true;
      // true runs the left action and false runs the right one. The click sound plays even when
      // neither runs.
      if (mouseButton&&action!=null) {
        action.run();
      } else if (!mouseButton&&right!=null) {
        right.run();
      }
      runSound(playerClick);
    }
  }
}
