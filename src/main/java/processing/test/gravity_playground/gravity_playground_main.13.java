package processing.test.gravity_playground;
import android.media.MediaPlayer;
import com.android.billingclient.api.PurchasesUpdatedListener;

import processing.core.PApplet;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {

// Buttons and boolean triggers
private static boolean achievedStar = false;

// Factors
private static int initialMass = 4;
private static int shadow = 2;
private static int rTotalWidth;
private static int rTotalHeight;
private static double earthForce = 0.1;

private static int maxMass;

private static MediaPlayer playerWall, playerWhoosh;

// Screen dimensions
private static int rHeight, rWidth, r0x, r0y;

private static World w;

// Saved statistics, used to decide which achievements are unlocked
// item 8 = a star asteroid has been reached (bool)

static String data[] = new String[21];

// Vector to help determine a means of deciding whether an asteroid won't cross the borders of the screen
private static PVector vectorToLockSpeed;

// Accelerometer
float accelerometerX, accelerometerY;

class Asteroid implements Comparable<Asteroid> {
  // Note: this is conditional. Some movements should not be collision influenced (pushing off walls)
  boolean xLock, yLock;

  int mass;
  // note speeds here are all instantaneous (positions = positions + instantaneous speed)
  double xPos, yPos, xSpeed, ySpeed, trueMass;
  double prevXspeed, prevYspeed;
  double addXspeed, addYspeed;

  // 'crossingWalls' are set when the asteroid wraps across a border (used to draw its trail across the border)
  boolean crossingWallX, crossingWallY;

  /**
   * Order matters: collision speeds queued since the last frame are applied first, then tilt
   * gravity, then the locks and queued speeds are cleared so each collision result is used exactly
   * once.
   */
  final void update() {
    xSpeed += addXspeed;
    ySpeed += addYspeed;

    if (w.earth) {
      // +1 or -1, dependent on whether inversion is on or off
      int dir = w.inverted ? -1 : 1;
      // if not x locked (and therefore, not on that left/right wall)
      if (!xLock) {
        // for this one, you have to deal with the screen's orientation and real gravity.
        xSpeed += (accelerometerY * earthForce * w.magnitude *  dir);
      }
      if (!yLock) {

        ySpeed += (accelerometerX * earthForce * w.magnitude * dir);
      }
    }
    // Locks last only one update. Collision sets them again when it pins an asteroid to a wall, so
    // gravity skips that axis for that update only.
    xLock = yLock = false;
    addXspeed = addYspeed = 0;

    // If walls are set to bounce
    if (w.walls == 1) {
      // If moving towards the left or right border
      if ((xSpeed < 0 && xPos + xSpeed - mass /2 < r0x) ||
        (xSpeed > 0 && xPos + xSpeed + mass / 2.0F > rWidth)) {
        if (w.earth) {
          // A slow approach counts as resting on the wall: the asteroid is snapped to the edge and
          // stopped instead of bounced. For example, accelerometerY 9.8, earthForce 0.1 and
          // magnitude 1 give a pull of 0.98, so speeds under 3.43 rest.
          if (Math.abs(xSpeed) < Math.abs(accelerometerY * earthForce * w.magnitude) * 3.5) {
            if (xSpeed < 0 && xPos + xSpeed - mass / 2 < r0x) {
              xPos = r0x + mass / 2.0F;

            } else {
              xPos = rWidth - mass / 2.0F;
            }
            xSpeed = 0;
          } else {
            runSound(playerWall);

            // A bounce reverses the normal speed at 70% and also damps the speed along the wall to
            // 70%.
            xSpeed *= -.7;
            ySpeed *= .7;
          }
        } else {
          runSound(playerWall);

          xSpeed *= -.7;
          ySpeed *= .7;
        }
      }

      // If moving towards the top or bottom border
      if ((ySpeed < 0 && yPos + ySpeed - mass / 2 < r0y) ||
        (ySpeed > 0 && yPos + ySpeed + mass / 2.0F > rHeight)) {
        if (w.earth) {
          if (Math.abs(ySpeed) < Math.abs(accelerometerX * earthForce * w.magnitude) * 3.5) {
            if (ySpeed < 0 && yPos + ySpeed - mass / 2 < r0y) {
              yPos = r0y + mass / 2.0F;
            } else {
              yPos = rHeight - mass / 2.0F;
            }

            ySpeed = 0;
          } else {
            runSound(playerWall);

            ySpeed *= -.7;
            xSpeed *= .7;
          }
        } else {
          runSound(playerWall);

          ySpeed *= -.7;
          xSpeed *= .7;
        }
      }
    }
    // The bounce tests above use the position one step ahead, so the move happens only after the
    // speed has been corrected.
    xPos += xSpeed;
    yPos += ySpeed;
// If walls are set to wrap
    if (w.walls == 2) {
      // since criss crossing means that asteroids might be crossing two borders at the same time
      // We teleport an asteroid to the other side if it crosses one border. This is set to true, so it doesn't
      // Try to teleport to the other side if it is crossing another wall.
      boolean bigX = false;
      boolean bigY = false;

      // Do panning function every time a border is reached
      if (xPos > rWidth) {
        runSound(playerWhoosh);

        xPos -= rTotalWidth;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction (xSpeed, true);

        // Make sure that the xPos is not STILL above the borders
        bigX = true;
        // A very fast asteroid can be more than one screen past the edge. For example, xPos =
        // rWidth + 2.5 * rTotalWidth needs three subtractions.
        while (xPos > rWidth) {
          xPos -= rTotalWidth;
        }
      }

      if (xPos < r0x && !bigX) {

        runSound(playerWhoosh);

        xPos += rTotalWidth;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction(xSpeed, true);

        while (xPos < r0x) {
          xPos += rTotalWidth;
        }
      }

      if (yPos > rHeight) {
        runSound(playerWhoosh);

        yPos -= rTotalHeight;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction(xSpeed, true);

        bigY = true;
        while (yPos > rHeight) {
          yPos -= rTotalHeight;
        }
      }

      if (yPos < r0y && !bigY) {

        runSound(playerWhoosh);

        yPos += rTotalHeight;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction(xSpeed, true);

        while (yPos < r0y) {
          yPos += rTotalHeight;
        }
      }

    }
  }

  /**
   * Each wrap scales the speed by 0.7 and flags the axis, so paint can undo the scaling for this
   * frame's trail. A zero speed is returned unchanged and leaves the flag unset.
   */
  private double addFriction(double spdC, boolean xSide) {
    double spdReplace = spdC * .7;
    // decreases the sliding motion of the asteroid due to friction
    if (spdReplace != 0) {
      if (xSide) {
        crossingWallX = true;
      } else {
        crossingWallY = true;
      }
    } else {
      return spdC;
    }
    return spdReplace;
  }

  final void paint() {
    // false speeds are used to make sure that not just the asteroid but small lines extend from them when scrolling through borders
    float xSpeedFalse = (float) xSpeed - (vectorToLockSpeed.x);
    float ySpeedFalse = (float) ySpeed - (vectorToLockSpeed.y);

    // What corners/borders is it crossing?
    //NESW
    boolean[] borders = {false, false, false, false, false, false, false, false};

    // If the asteroid is crossing borders (set this by changing variables: 'crossingWallX/Y')
    if (w.walls == 2) {
      if (crossingWallX) {
        // Dividing by .7 restores the speed from before the wrap, so the trail drawn across the
        // border has its full length.
        xSpeedFalse /= .7;
      }

      if (crossingWallY) {
        ySpeedFalse /= .7;
      }

      float xSpeedAdjust = xSpeedFalse;
      float ySpeedAdjust = ySpeedFalse;
      if (w.backgroundOn) {
        xSpeedAdjust /= 2f;
        ySpeedAdjust /= 2f;
      }
      // Both the current position and the trail end (position minus speed) are tested. A copy is
      // drawn while either one overlaps an edge. Indices 0-3 are N, E, S, W.
      if (max((float) (xPos - xSpeedAdjust), (float) xPos) + mass / 2 >= rWidth) {
        borders[1] = true;
      }

      if (min((float) (xPos - xSpeedAdjust), (float) xPos) - mass / 2 <= r0x) {
        borders[3] = true;
      }

      if (max((float) (yPos - ySpeedAdjust), (float) yPos) + mass / 2 >= rHeight) {
        borders[2] = true;
      }

      if (min((float) (yPos - ySpeedAdjust), (float) yPos) - mass / 2 <= r0y) {
        borders[0] = true;
      }

      // Corner indices: 7 = NE, 4 = SE, 5 = SW, 6 = NW. A corner copy is needed when both of its
      // edges are crossed.
      if (borders[0] && borders[1]) {
        borders[7] = true;
      }

      if (borders[1] && borders[2]) {
        borders[4] = true;
      }

      if (borders[2] && borders[3]) {
        borders[5] = true;
      }
      if (borders[3] && borders[0]) {
        borders[6] = true;
      }
    }
    crossingWallX = false;
    crossingWallY = false;

    // number of copies to draw
    int totalLoop = 1;
    if (w.walls == 2) {
      // one copy per border/corner, plus the original which is drawn last
      totalLoop += borders.length;
    }
    // In wrap mode this runs 9 times: indices 0-7 draw the border copies, and the last pass draws
    // the original untranslated. Otherwise there is one pass, and borders[0] is always false.
    for (int i = 0; i < totalLoop; i++) {
      // Each translate stays inside its push/pop pair, so copies do not shift each other.
      pushMatrix();
      // Depending on scenario, i == ?, and border '?' is the one whose corresponding index is true
      boolean draw = false;
      // Translates matrix to add different copies aligned to the border as well as the corners
      if (i == 0 && borders[i]) {
        translate(0, rTotalHeight);
        draw = true;
      } else if (i == 1 && borders[i]) {
        translate(-rTotalWidth, 0);
        draw = true;
      } else if (i == 2 && borders[i]) {
        translate(0, -rTotalHeight);
        draw = true;
      } else if (i == 3 && borders[i]) {
        translate(rTotalWidth, 0);
        draw = true;
      } else if (i == 4 && borders[i]) {
        translate(-rTotalWidth, -rTotalHeight);
        draw = true;
      } else if (i == 5 && borders[i]) {
        translate(rTotalWidth, -rTotalHeight);
        draw = true;
      } else if (i == 6 && borders[i]) {
        translate(rTotalWidth, rTotalHeight);
        draw = true;
      } else if (i == 7 && borders[i]) {
        translate(-rTotalWidth, rTotalHeight);
        draw = true;
      }
      if (i == totalLoop - 1) {
        draw = true;
      }

      if (draw) {
        // If asteroid has become much bigger than the maximum mass
        if (this.mass > maxMass * 2) {
          // inner circle transparency & volume
          if (w.volume) {
            // Rings shrink from 1.3 * mass down to mass, and the outer rings get more alpha (0 to
            // 90). For example, mass 100 starts at 130.
            int volumeLines = mass + (int) (mass * 0.3f);
            while (volumeLines > this.mass) {
              strokeWeight(volumeLines);
              // Colour transparency will depend on volume because when the transparency circle has weight, if its colour is faint, it will appear paler than its weight value.
              stroke(30, 255, map(volumeLines, this.mass, mass + (int) (mass * 0.3f), 0, 90));
              drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);

              // Reduces volume lines to apply alpha.
              volumeLines -= (3f / w.scaleFactor);
            }

          } else {
            strokeWeight((mass - 1));
            stroke(60);
            drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);

          }

          // Now inner circle basic colour
          strokeWeight(mass - 1);
          stroke(30, 90, 255);
          drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);

          // Activate first star asteroid
          if (!data[8].equals("true")) {
            data[8] = ("true");
            saveStats();
          }
          if (!achievedStar) {
            achievedStar = true;
            completeAchievement("star");
            analyticsAchievement("star");
          }

        } else {
          // transparency & volume
          if (w.volume) {
            int hue = getUseHue();
            while (hue > 255) {
              hue -= 255;
            }
            int amountCircles = (int) (3f / w.scaleFactor);

            float transparencyMod = (float) (mass * 0.9 / amountCircles);

            // Rings step inward by amountCircles down to about 20% of mass, and alpha rises from
            // 80 toward 255. For example, mass 30 at scaleFactor 1 gives step 3, c from 0 to 27,
            // and 10 rings.
            for (int c = 0, m = 0; c <= (mass * .8) + amountCircles; c += amountCircles, m++) {
              strokeWeight(mass - c);
              // Saturation stays at 155 up to maxMass, then fades to 0 at maxMass + 155.
              stroke(hue, constrain((float) (maxMass + 155) - mass, 0, 155), map(m, 0, transparencyMod, 80, 255));
              drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);
            }
          } else {
            strokeWeight(mass - 1);
            stroke(60);
            drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, shadow);
            // now for middle circle
            {
              int hue = getUseHue();
              if (hue > 255) {
                hue -= 255;
              }
              stroke(hue, constrain((float) (maxMass + 155) - mass, 0, 155), 170);
              drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);
            }
          }
        }
      }
      popMatrix();
    }

    // store speeds without this round's collision additions
    prevXspeed = xSpeed - addXspeed;
    prevYspeed = ySpeed - addYspeed;
  }

  // Used to determine which hue value to get depending on mass
  private int getUseHue() {
    // Masses above maxMass map past colourBias + 255, which is why callers wrap the hue.
    return (int) map(mass, initialMass, maxMass, w.colourBias + 40, w.colourBias + 255);
  }

  @Override
  public int compareTo(Asteroid other) {
    // Need to sort using REAL mass
    // if the difference in mass is positive, then the other one is bigger and the sorting order should be reversed
    return (int) Math.round(other.trueMass - trueMass);
  }

  /**
   * Only this asteroid's own velocity is recomputed from both bodies' stored speeds. b changes
   * only through the wall push below.
   */
  void collision(Asteroid b, double collisionAngle) {
    final double dirA = Math.atan2(yPos - b.yPos, xPos - b.xPos);

    double magA = PApplet.dist(0, 0, (float) b.prevXspeed, (float) b.prevYspeed);
    double dirB = Math.atan2(b.prevYspeed, b.prevXspeed) - dirA;

    double magB = PApplet.dist(0, 0, (float) prevXspeed, (float) prevYspeed);
    double dirC = Math.atan2(prevYspeed, prevXspeed) - collisionAngle;

    // Elastic collision along the collision axis:
    // (v1 * (m1 - m2) + 2 * m2 * v2) / (m1 + m2)
    final double vCollision = ((magB * Math.cos(dirC) * (trueMass - b.trueMass) +
      (2 * b.trueMass * (Math.cos(dirB) * magA * -1))) / (trueMass + b.trueMass));

    // Update velocity
    double vDirC = (magB * Math.sin(dirC));

    // Rotate the new vector back by the collision angle
    final double newDir = collisionAngle + Math.atan2(vDirC, vCollision);
    final double newMag = PApplet.dist(0, 0, (float) vCollision, (float) vDirC);
    // Add tweak vector pull from earth to make collisions less physically naunced
    final double mag = (w.earth && w.walls == 1 ? newMag * .7 : newMag);
    // Stored as a change from the stored speed and applied at the start of the next update.
    addXspeed += (Math.cos(newDir) * mag) - prevXspeed;
    addYspeed += (Math.sin(newDir) * mag) - prevYspeed;

    // b stays locked only if this call pins it against a wall.
    b.xLock = false;
    b.yLock = false;

    // Push away asteroids from wall as necessary to prevent one from being stuck on a wall.
    if (w.walls == 1) {
      // If it is at the borders of the battleground...
      if ((xPos + xSpeed + addXspeed - mass / 2 <= r0x) || (xPos + xSpeed + addXspeed + mass / 2.0F >= rWidth)) {
        // Apply reaction (A pushes B) in perpendicular direction
        b.addXspeed -= (Math.cos(newDir) * mag) * mass / b.mass;
        b.xLock = true;
        // Now push A away from wall
        // To totally compensate for it's influence, and simulate a 'touching'

        addXspeed -= (Math.cos(newDir) * mag) - prevXspeed;
      }
      if ((yPos + ySpeed + addYspeed - mass / 2 <= r0y) || (yPos + ySpeed + addYspeed + mass / 2.0F >= rHeight)) {
        // Apply reaction (A pushes B) in perpendicular direction
        b.addYspeed -= (Math.sin(newDir) * mag) * mass / b.mass;
        b.yLock = true;
        // Now push A away from wall
        // To totally compensate for it's influence, and simulate a 'touching'; A moves away from the wall.
        addYspeed -= (Math.sin(newDir) * mag) - prevYspeed;
      }
    }
  }
}
}
