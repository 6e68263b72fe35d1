package processing.test.gravity_playground;
import android.media.MediaPlayer;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.Collections;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {
    private static int backgroundColour;
    private static boolean eraseHack;
    private static PImage frame;
    private static int limit;
    private static int maxMass;
    private static double noEquations;
    private static MediaPlayer playerCollision;
    private static Asteroid potentialAsteroid;
    private static PImage preloadImage;
    private static PVector vectorToLock;
    private static PVector vectorToLockSpeed;
    private static World w;
    private static boolean deleteFrames = false;
    static int gesture = 0;
    private static int messageDuration = 1255;
    private static int initialMass = 4;
    private static float maxVisualWeight;
    private static boolean repaintMessageFlag = false;
    private static int shadow = 2;
    private static int lineWeight = 1;
    private static int timeMessage = 0;
    private static PVector previous = new PVector(0.0F, 0.0F);
    private static boolean transformations = false;
    boolean DOUBLE_TAP;
    boolean DRAG;
    boolean FLICK;
    boolean MULTI_DRAG;
    boolean PINCH;
    boolean ROTATE;
    boolean TAP;
    float pinchingDist;
    float startingPinchingDist;
    TouchProcessor touch;
    ArrayList touchPoints;
    float z = 1.0F;
    private static boolean repaint = false;

    class TouchPoint {
        float angle;
        float oldAngle;
        float oldPinch;
        float pinch;
        float x;
        float y;
        float px;
        float py;
        int id;

        /**
         * The previous position starts equal to the current one, so dx() and dy() are 0 until the
         * first update.
         */
        TouchPoint(float x, float y, int id) {
            this.x = x;
            this.y = y;
            px = x;
            py = y;
            this.id = id;
        }

        /**
         * The current position becomes the previous one before the new values are stored. dx() and
         * dy() depend on this order.
         */
        void update(float x, float y) {
            px = this.x;
            py = this.y;
            this.x = x;
            this.y = y;
        }

        /*pinch distance and angle relative to another point*/
        void initGestureData(float otherX, float otherY) {
            pinch = oldPinch = PApplet.dist(x, y, otherX, otherY);
            angle = oldAngle = PApplet.atan2(y - otherY, x - otherX);
        }

        /**
         * Movement since the last update, truncated toward zero to whole pixels.
         */
        int dx() {
            return (int) (x - px);
        }

        int dy() {
            return (int) (y - py);
        }

        /**
         * The prior value is kept in oldAngle, so the change between updates can be measured.
         * setPinch below does the same for oldPinch.
         */
        void setAngle(float angle) {
            oldAngle = this.angle;
            this.angle = angle;
        }

        void setPinch(float pinch) {
            oldPinch = this.pinch;
            this.pinch = pinch;
        }
    }

    class Repaint {
        PImage square;
        int x;
        int y;

        Repaint(PImage square, int x, int y) {
            this.square = square;
            this.x = x;
            this.y = y;
        }
    }
    private static gravity_playground_main.Repaint repaintMessage;
    private static gravity_playground_main.Repaint repaintObject;

    private static int saverIdle;

    private void gameAndSaver(){
        PINCH = false;
        MULTI_DRAG = false;

        DRAG = false;
        ROTATE = false;

        DOUBLE_TAP = false;
        TAP = false;
        FLICK = false;
        touch.analyse();
        touch.sendEvents();
        touchPoints = touch.getPoints();

        // Each frame runs w.timeMag simulation steps. Clearing happens only on the first step, and
        // touch handling and preview drawing only on the last (see the check on uselessCounter
        // further down).
        for (int uselessCounter = 0; uselessCounter < w.timeMag; uselessCounter++) {
            if (w.backgroundOn && uselessCounter == 0) {
                /*opaque background: clear the frame on the first pass*/
                if (w.volume) {
                    background(0);
                } else {
                    background(backgroundColour);
                }
                repaintMessageFlag = false;
                repaintMessage = null;
                repaintObject = null;
            } else {
                /*no clearing on this pass: restore captured areas*/
                if (eraseHack){
                    secureImageFrame();
                    eraseHack = false;
                }
                if (repaintMessageFlag && !w.backgroundOn) {
                    image(repaintMessage.square, repaintMessage.x, repaintMessage.y);
                    repaintMessageFlag = false;
                }
                repaintMessage = null;
                if (repaint) {
                    try {
                        image(repaintObject.square, repaintObject.x, repaintObject.y);
                        repaint = false;
                        repaintObject = null;
                    } catch (NullPointerException e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    repaintObject = null;
                }
            }
            if (deleteFrames) {
                frame = null;
                preloadImage = null;
                deleteFrames = false;
            }
            // Lock vectors and the view transform must be in place before any drawing on this
            // pass.
            if (!transformations) {
                setVectorAndSpeedLock();
                transform();
            }

            /*Interactions*/
            if (w.acceleration > 0 || w.collisions != 0) {
                double xx;
                double yy;
                double xAcc;
                double yAcc;
                Asteroid a1;
                Asteroid a2;
                ArrayList<Asteroid> del = new ArrayList<>();
                for (int i = 0; i < w.a.size(); i++) {
                    a1 = (Asteroid) w.a.get(i);
                    // Asteroids merged away earlier in this pass are skipped, both as the one
                    // being moved and as the one pulling.
                    if (!del.contains(a1)) {
                        for (int j = 0; j < w.a.size(); j++) {
                            a2 = (Asteroid) w.a.get(j);
                            if (a1 != a2 && !del.contains(a2)) {
                                try {
                                    /*decide how to move asteroid*/
                                    xx = a2.xPos;
                                    yy = a2.yPos;
                                    float xxx = (float) (xx - a1.xPos);
                                    float yyy = (float) (yy - a1.yPos);
                                    PVector v = new PVector(xxx, yyy);
                                    v.normalize();
                                    // The added 1 keeps r at least 1, so the force never sees a
                                    // zero distance.
                                    double r = dist(((float) a1.xPos), ((float) a1.yPos), ((float) a2.xPos), ((float) a2.yPos)) + 1;
                                    // dr is the distance one step earlier, found by stepping both
                                    // positions back by their speeds. dr >= r means the pair is
                                    // not separating, so pairs already moving apart are not
                                    // bounced again.
                                    double dr = dist((float) (a1.xPos - a1.xSpeed), (float) (a1.yPos - a1.ySpeed), (float) (a2.xPos - a2.xSpeed), (float) (a2.yPos - a2.ySpeed)) + 1;
                                    // Masses act as diameters here. For masses 10 and 20 with
                                    // shadow 2, precision = r - 4 <= 15, so they collide once r <=
                                    // 19.
                                    double precision = r - 2 * shadow;
                                    boolean collision = precision <= (a1.mass + a2.mass) / 2;

                                    if (collision) {
                                        if (w.collisions == 2) {
                                            //merge
                                            if (w.elementToLock != null) {
                                                if (w.elementToLock == a2) {
                                                    lockToElement(i);
                                                }
                                            }
                                            // a2 is only queued, not removed, so indices i and j
                                            // stay valid for the rest of both loops.
                                            a1.merge(a2);
                                            del.add(a2);
                                        } else if (w.collisions == 1 && dr >= r) {
                                            // Every pair is visited in both orders, so i < j plays
                                            // the sound and marks the tangent point once per pair.
                                            // The bounce runs for both orders, and each run
                                            // changes only a1.
                                            if (i < j) {
                                                /*print tangent point*/
                                                runSound(playerCollision);
                                                try {
                                                    // The tangent point lies on a1's edge: its centre
                                                    // plus the unit direction times (radius + shadow).
                                                    float x1 = (float) (a1.xPos + v.x * (a1.mass / 2 + shadow));
                                                    float y1 = (float) (a1.yPos + v.y * (a1.mass / 2 + shadow));
                                                    PVector pos = new PVector(x1, y1);
                                                    if (w.backgroundOn) {
                                                        stroke(255, a1.mass, 255);
                                                        strokeWeight(8);
                                                        point(pos.x, pos.y);
                                                    }
                                                } catch (NullPointerException e) {
                                                    Crashlytics.logException(e);
                                                }
                                            }
                                            /*bounce*/
                                            double angle = Math.atan2(a2.yPos - a1.yPos, a2.xPos - a1.xPos);
                                            a1.collision(a2, angle);
                                        }
                                    }
                                    // Overlapping pairs in normal gravity mode use the touching
                                    // distance (the sum of radii) instead of r, so the pull does
                                    // not grow without bound as centres approach.
                                    if (collision && !w.inverted && !w.earth) {
                                        /*touching asteroids get no pull while collisions are on*/
                                        if (w.collisions != 0) {
                                            continue;
                                        }
                                        double xxxx = (a1.mass + a2.mass) / 2f;
                                        double[] gravity = getForceToUse(xxxx, v, noEquations, a1, a2, true);
                                        xAcc = gravity[0];
                                        yAcc = gravity[1];
                                    } else {
                                        double[] gravity = getForceToUse(r, v, noEquations, a1, a2, collision);
                                        xAcc = gravity[0];
                                        yAcc = gravity[1];
                                    }
                                    // Only a1 is accelerated here. a2 gets its share when the
                                    // loops reach it as a1.
                                    a1.xSpeed += xAcc / a1.trueMass;
                                    a1.ySpeed += yAcc / a1.trueMass;
                                } catch (NullPointerException e) {
                                    Crashlytics.logException(e);
                                }
                            }
                        }
                    }
                }
                // The removal below is by object, not index, so sorting first does not change
                // which asteroids are removed.
                if (del.size() > 0) {
                    Collections.sort(w.a);
                }
                for (Asteroid anDel : del) {
                    w.a.remove(anDel);
                }
            }

            /*Visualise*/
            /*get added positions*/
            float prevX = w.addedPositions.x;
            float prevY = w.addedPositions.y;
            PVector oldCentre = new PVector(prevX, prevY);

            // With no asteroids, the centre defaults to the middle of the screen.
            w.addedPositions = new PVector(((float) (width)) / 2, ((float) (height)) / 2);
            if (w.a.size() > 0) {
                /*get CoM*/
                w.addedPositions = new PVector(0, 0);
                float totalWeight = 0;
                for (int i = 0; i < w.a.size(); i++) {
                    Asteroid asteroid = (Asteroid) w.a.get(i);
                    try {
                        asteroid.update();
                    } catch (NullPointerException e) {
                        Crashlytics.logException(e);
                    }
                    /*volume*/
                    float weight = (float) (Math.pow(asteroid.mass, 3.0) * PI * 4.0 / 3.0);
                    w.addedPositions.x += asteroid.xPos * weight;
                    w.addedPositions.y += asteroid.yPos * weight;
                    totalWeight += weight;
                }
                w.addedPositions.div(totalWeight);
            }
            // addedSpeeds is how far the weighted centre moved during this step.
            w.addedSpeeds = PVector.sub(w.addedPositions, oldCentre);

            /*redraw and display*/
            if (transformations) {
                unTransform();
            }
            setVectorAndSpeedLock();
            transform();

            drawAllParticles();

            // Touch input is read once per frame, after the last simulation step.
            if (uselessCounter == w.timeMag - 1) {
                if (touchPoints.size() > 0) {
                    saverIdle = millis();
                    strokeWeight(lineWeight);
                    if (touchPoints.size() == 2) {
                        TouchPoint p1 = (TouchPoint) touchPoints.get(0);
                        TouchPoint p2 = (TouchPoint) touchPoints.get(1);
                        PVector pos1 = new PVector(p1.x, p1.y);
                        PVector pos2 = new PVector(p2.x, p2.y);
                        screenToSim(pos1);
                        screenToSim(pos2);

                        stroke(0, 0, 255);
                        float joinX = pos1.x + (pos2.x - pos1.x) / 2;
                        float joinY = pos1.y + (pos2.y - pos1.y) / 2;

                        pinchingDist = dist(pos1.x, pos1.y, pos2.x, pos2.y);

                        // A pinch starting from no gesture, a drag (1) or a finished pinch (100)
                        // records its starting spread and midpoint.
                        if (gesture == 0 || gesture == 1 || gesture == 100) {
                            gesture = 2;
                            startingPinchingDist = pinchingDist;
                            previous = new PVector(joinX, joinY);
                        }

                        // Mass grows by half the extra finger spread, clamped to [initialMass,
                        // maxMass]. A spread going from 100 to 140 gives 20.
                        float newMass = constrain((pinchingDist - startingPinchingDist) / 2, initialMass, maxMass);

                        float changeSpeedX = joinX - previous.x;
                        float changeSpeedY = joinY - previous.y;
                        PVector speed = new PVector(changeSpeedX, changeSpeedY);
                        // Midpoint movement over the frame is spread across the timeMag steps,
                        // giving a speed per step.
                        speed.div(w.timeMag);
                        if (PVector.sub(speed, vectorToLockSpeed).mag() < 1 / w.timeMag) {
                            speed = vectorToLockSpeed;
                        }
                        potentialAsteroid = new Asteroid((int) newMass, joinX, joinY, speed.x, speed.y);

                        previous = new PVector(joinX, joinY);
                        strokeWeight(newMass);


                        boolean newAreaAvailable = true;
                        // New asteroids are refused once the count reaches limit - 1.
                        if (w.a.size() >= limit - 1) {
                            stroke(255, 255, 255);
                            newAreaAvailable = false;
                        } else if (w.walls != 0) {
                            // With walls, the squared masses of all asteroids plus the new one
                            // must fit within maxVisualWeight * weightMulti().
                            double massSquared = w.visualWeight + newMass * newMass;

                            if (!(massSquared <= maxVisualWeight * weightMulti())) {
                                stroke(255, 255, 255);
                                newAreaAvailable = false;
                            }
                        }
                        if (newAreaAvailable) {
                            if (spaceTaken(potentialAsteroid)) {
                                stroke(255);
                            } else {
                                stroke(255, 255, 255);
                            }
                        }


                        // Without clearing, the screen area under the preview dot is saved before
                        // drawing, so the next pass can paste it back.
                        if (!w.backgroundOn) {
                            try {
                                repaint = true;
                                /*capture area*/
                                loadPixels();
                                // Simulation coordinates are mapped to screen pixels: subtract the
                                // lock offset from the screen centre, then scale about the centre.
                                // With scaleFactor 1, xPart = joinX - vectorToLock.x + width/2.
                                double x = (double) joinX - (vectorToLock.x - width / 2f);
                                double y = (double) joinY - (vectorToLock.y - height / 2f);
                                double xPart = x * w.scaleFactor + width * (1 - w.scaleFactor) / 2f;
                                double yPart = y * w.scaleFactor + height * (1 - w.scaleFactor) / 2f;
                                double rad = (double) newMass * w.scaleFactor;
                                int x2 = (int) (xPart - rad / 2 - 2);
                                double top = yPart - rad / 2;
                                int y2 = (int) (top - 2);
                                // The square covers the dot's diameter plus a 2 px margin on each
                                // side.
                                int side = (int) (rad + 4);

                                PImage square = get(x2, y2, side, side);
                                repaintObject = new Repaint(square, x2, (int) top - 2);
                            } catch (Throwable t) {
                                Crashlytics.logException(t);
                            }
                        }

                        point((float) potentialAsteroid.xPos, (float) potentialAsteroid.yPos);
                    } else if (touchPoints.size() == 1) {
                        TouchPoint p = (TouchPoint) touchPoints.get(0);
                        PVector pos = new PVector(p.x, p.y);
                        screenToSim(pos);
                        // Lifting one finger of a pinch creates the asteroid. State 100 then
                        // ignores the remaining finger until all fingers are lifted and gesture
                        // returns to 0.
                        if (gesture == 2) {
                            gesture = 100;
                            addSpeedAndCreateAst();
                        } else {
                            boolean newAreaAvailable = true;
                            if (gesture == 1) {
                                if (w.a.size() >= limit - 1) {
                                    stroke(255, 255, 255);
                                    newAreaAvailable = false;
                                } else if (w.walls != 0) {
                                    if (!(w.visualWeight + initialMass * initialMass <= maxVisualWeight * weightMulti())) {
                                        stroke(255, 255, 255);
                                        newAreaAvailable = false;
                                    }
                                }
                                if (newAreaAvailable) {
                                    float changeSpeedX = pos.x - previous.x;
                                    float changeSpeedY = pos.y - previous.y;


                                    PVector speed = new PVector(changeSpeedX, changeSpeedY);
                                    speed.div(w.timeMag);

                                    potentialAsteroid = new Asteroid(initialMass, pos.x, pos.y, speed.x, speed.y);
                                    if (spaceTaken(potentialAsteroid)) {
                                        stroke(255);
                                    } else {
                                        stroke(255, 255, 255);
                                    }
                                }
                                if (w.backgroundOn) {
                                    // The trail starts from the previous point shifted by the
                                    // locked frame's motion over this frame's timeMag steps.
                                    line(previous.x + vectorToLockSpeed.x * w.timeMag, previous.y + vectorToLockSpeed.y * w.timeMag, pos.x, pos.y);
                                }
                                previous = new PVector(pos.x, pos.y);
                            }
                        }
                    }
                } else {
                    // With no fingers down, a pending drag or pinch is turned into an asteroid and
                    // the gesture resets.
                    repaint = false;
                    if (gesture == 2 || gesture == 1) {
                        addSpeedAndCreateAst();
                        potentialAsteroid = null;
                    }
                    gesture = 0;
                }
            }
            if (transformations) {
                unTransform();
            }
            // A message stays visible for messageDuration ms after timeMessage.
            if ((messageDuration - (millis() - timeMessage)) > 0) {
                displayMessage();
            }
        }
        // Once the lock offset exceeds 1,000,000, the view is recentred to keep coordinates
        // bounded.
        if (vectorToLock.mag() > 1000000) {
            reCentre(false, true);
        }
    }

}
