package processing.test.gravity_playground;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {

private static int backgroundColour;
private static boolean billingSup;
private static boolean exiting;
private static PImage frame;
private static MediaPlayer playerClick;
private static ScreenManager sm;
private static World w;
private static int shadow = 2;
private static String menuHelp = "";
private com.google.android.gms.ads.InterstitialAd interstitial;
private BillingClient mBillingClient;
private Activity trick = this;
float z = 1.0f;

class Menu {

  Runnable			outside;
  Button			buttons[];
  boolean			standardFrame;

  Menu(String outside, Button buttons[], boolean standardFrame) {
    this.outside = runnableAction(outside);
    this.buttons = buttons;
    this.standardFrame = standardFrame;
  }

  final void draw() {
  	try{
  		// Rebuilds the frame when its size no longer matches the window.
  		if(frame != null && w.backgroundOn && standardFrame && (frame.width != width || frame.height != height))
  			reDraw();
  	}catch(NullPointerException e){
  		Crashlytics.logException(e);
  	}
    if(standardFrame)
      secureImageFrame();
    rectMode(CORNERS);
    noStroke();

    textAlign(CENTER, CENTER);
    int fontSize = inverseFontSize(28);
    textSize(fontSize);
    // Gap between buttons that grows with screen height; a height of 1200 gives 7.
    final int offset = 1 + height/240;

    for (int i=0; i < buttons.length; ++i) {
      /* Height of one menu item */
      float vertical = height/buttons.length;
      /* Shadow colour depends on whether sound is on */
      if(!w.volume)
        fill(30);
      else
        fill(100);
      pushMatrix();

      translate(0,vertical*i);

      // The shadow is drawn first and offset by shadow, so the button drawn next covers all of it
      // except the lower-right edge.
      rect(shadow,offset+shadow,(float)width/3+shadow,(vertical-offset)+shadow);

      fill(backgroundColour);

      pushMatrix();
      // A pressed clicky button is shifted by the shadow offset so it sits on top of its shadow.
      if(buttons[i].pressed && buttons[i].clicky)
        translate(shadow,shadow);
      rect(0,offset,(float)width/3,vertical-offset);
      /* Draw menu item */
      buttons[i].draw(vertical);
      // Pressed is cleared every frame, so the pushed-in look lasts only while presses keep
      // setting it.
      buttons[i].pressed = false;

      /* Return to overall layout coordinates */
      popMatrix();
      popMatrix();
    }

    menuHelp(standardFrame);
  }

  final void mousePressed() {
    // Only the left third of the screen holds the menu column. A press to the right of it runs the
    // outside action instead.
    if(mouseX < (width)/3) {
      float dY = height / buttons.length;
      int offset = floor(mouseY / dY);

      boolean select = false;
      // A press in the left sixth of the screen counts as a select; the rest of the left third
      // does not.
      if (mouseX < width/6)
        select = true;

      // Integer division leaves a few rows below the last button, so floor can equal
      // buttons.length. With height 1000 and 3 buttons, dY is 333 and mouseY 999 gives offset 3,
      // which this check drops.
      if (buttons.length > offset)
        buttons[offset].mousePressed(select);
    } else if(outside != null){
      outside.run();
      runSound(playerClick);
    }
  }

  final void unPress() {
    for (Button btn : buttons)
      if (btn != null)
        btn.unPress();
  }
}

class Screen {

  Runnable drawable, clickable, backable, menuable;
  Menu menu;
  int id;

  Screen(String draw, String click, String back, String menu, Menu next) {
    drawable = runnableAction(draw);
    clickable = runnableAction(click);
    backable = runnableAction(back);
    menuable = runnableAction(menu);
    this.menu = next;
  }

  Screen(String draw, String click, int back, String menu, Menu next) {
    drawable = runnableAction(draw);
    clickable = runnableAction(click);
    backable = backable(back);
    menuable = runnableAction(menu);
    this.menu = next;
  }

  void setId(int id) {
    this.id = id;
  }

  void draw() {
    if(drawable != null)
      drawable.run();

    if(menu != null)
      menu.draw();
  }

  void mousePressed() {
    if(clickable != null) {
      clickable.run();
      runSound(playerClick);
    }
    if(menu != null)
      menu.mousePressed();
  }

  void back() {
    if(backable != null) {
      runSound(playerClick);
      backable.run();
    }
  }

  void menu(){
    if(menuable != null) {
      runSound(playerClick);
      menuable.run();
    }
  }

  final void unPress() {
    if (menu != null)
      menu.unPress();
  }
}

class ScreenManager {

  int current;
  Screen[] screens;

  ScreenManager(Screen[] screens, int current) {
    this.current = current;
    this.screens = screens;
    // Each screen's id is its index in the array. Null slots are skipped here and in every
    // dispatch below.
    for (int i = 0; i < this.screens.length; ++i) {
      if(this.screens[i] != null)
        this.screens[i].setId(i);
    }
  }

  final void setCurrent(int cur) {
    // screens 2 and 3 are not reported
    if(cur != 2 && cur != 3)
      sendAnalyticsEvent("display", Integer.toString(cur));
    current = cur;
  }
  final int getCurrent() {
    return current;
  }

  final void draw() {
    if(screens[current] != null)
      screens[current].draw();
  }
  final void mousePressed() {
    if(screens[current] != null)
      screens[current].mousePressed();
  }
  final void back() {
    if(screens[current] != null)
      screens[current].back();
  }
  final void menu() {
    if(screens[current] != null)
      screens[current].menu();
  }

  final void replaceMenu(Menu menu) {
    // Only screen 3 has its menu replaced.
    if(screens[3] != null)
      screens[3].menu = menu;
  }
  final void unPress() {
    for(Screen screen : screens)
      if(screen != null)
        screen.unPress();
  }
}

	public class runnableConnectBilling implements Runnable{
		@Override
		public void run(){
			mBillingClient = BillingClient.newBuilder(trick).setListener(gravity_playground_main.this).build();
			  mBillingClient.startConnection(new BillingClientStateListener() {
			  	@Override
			  	public void onBillingSetupFinished(int responseCode) {
			   		if (responseCode == BillingClient.BillingResponse.OK) {
			    		connectedBilling();
			   		}else{
			   			// Billing is marked unavailable and the main menu is rebuilt so that it
			   			// reflects this.
			   			billingSup = false;
			   			sm.replaceMenu(prepareMainMenu());
			   		}
			   	}
			   	@Override
			    public void onBillingServiceDisconnected() {
			    	billingSup = false;
			   		sm.replaceMenu(prepareMainMenu());
			   		Handler mHandler = new Handler(); 
			   		Runnable r = new Runnable(){
			   			@Override
			   			public void run(){
			   				connectBilling();
			   			}
			   		};
			   		mHandler.postAtTime(r, System.currentTimeMillis()+20000);
			   		mHandler.postDelayed(r, 20000); 
			   	}
			  });
		}

	}

	public class displayInterstitial implements Runnable{
		@Override
		public void run(){
			if(interstitial.isLoaded()){
				interstitial.show();
			}else{
				sendAnalyticsEvent("ad failed", "admob");
				// No ad will be shown to finish the exit, so the app exits directly.
				if(exiting)
					standardExit();
			}
		}
	}

	public class preloadAd2 implements Runnable{
		@Override
		public void run(){
			preloadAd();
		}
	}

	// 128 keeps the screen on while set
	public class runnableScreenOn implements Runnable{
		@Override
		public void run(){
			getWindow().addFlags(128);
		}
	}

	public class runnableScreenOff implements Runnable{
		@Override
		public void run(){
			getWindow().clearFlags(128);
		}
	}

class TouchProcessor {

  // time interval for observing touches
  long TAP_INTERVAL = 200;// ms

  // time out for single tap
  long TAP_TIMEOUT = 200;

  // distance threshold for double tap
  int DOUBLE_TAP_DIST_THRESHOLD = 30;

  // threshold for the conversion of dragging to a flicking motion
  int FLICK_VELOCITY_THRESHOLD = 20;
  float MAX_MULTI_DRAG_DISTANCE = 100f;

  int tapCount = 0;
  long tap;

  TouchPoint firstTap, secondTap;

  // center of gravity of all touch points
  float cx, cy, old_cx, old_cy;

  boolean pointsChanged = false;

  ArrayList touchPoints = new ArrayList();
  ArrayList events = new ArrayList();

  // triggered for every new touch point 
  synchronized void pointDown(float x, float y, int id)
  {
    TouchPoint tp = new TouchPoint(x, y, id);
    touchPoints.add(tp);
    updateCentroid();

    if (touchPoints.size() >= 2)
    {
      tp.initGestureData(cx, cy);
      // When the second finger lands, the first finger also gets its baseline. The first rotate
      // and pinch deltas are then measured from here rather than from zero.
      if (touchPoints.size() == 2) {
        TouchPoint fp = (TouchPoint) touchPoints.get(0);
        fp.initGestureData(cx, cy);
      }
    }

    if (tapCount == 0) {
      // store first touch
      firstTap = tp;
    }

    if (tapCount == 1) {
      // store second touch
      secondTap = tp;
    }

    tap = millis();

    // set flag for processing
    pointsChanged = true;
  }
  
  synchronized void pointUp(int id) {
  	TouchPoint p = getPoint(id);

  	touchPoints.remove(p);

  	boolean flick = false;

  	if(p == firstTap || p == secondTap) {
  		float dist = 0;
		if (p != null) {
	  		dist = dist(p.x, p.y, p.px, p.py);
			flick = false;
  		} else {
  			flick = true;
		}
  		
		if(!flick && dist > FLICK_VELOCITY_THRESHOLD) // check for flick motion
		{
		  	FlickEvent flick_e = new FlickEvent(p.px, p.py, new PVector(p.x-p.px, p.y-p.py));
		  	events.add(flick_e);
		} else if (millis() - tap < TAP_INTERVAL) { // click or double-click
		  	tapCount++;	// count single tap
		}
	}

    // set flag for processing
    pointsChanged = true;
  }

  // triggered every time a point has moved
  synchronized void pointMoved(float x, float y, int id) {

    TouchPoint tp = getPoint(id);
    if (tp != null)
      tp.update(x, y);

    // set flag for processing
    pointsChanged = true;
  }

  // updates the center of gravity
  void updateCentroid() {
    // The previous centroid is kept so multi-point drags can report how far the centroid moved.
    old_cx = cx;
    old_cy = cy;
    cx = cy = 0;

    int touchSize = touchPoints.size();

    for (int i = 0; i < touchSize; i++)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      cx += tp.x;
      cy += tp.y;
    }
    cx /= touchPoints.size();
    cy /= touchPoints.size();
  }

  synchronized void analyse()
  {
    // analyse taps
    handleTaps();

    if (pointsChanged)
    {
      updateCentroid();

      // analyse drags and multi-touch gestures
      if(!handleDrag())
      {
        handleRotation();
        handlePinch();
      }

      // reset flag
      pointsChanged = false;
    }
  }
  
  void sendEvents() {
  	int events_size = events.size();
  	
    for(int i = 0; i < events_size; ++i) {
  	  TouchEvent te = (TouchEvent)events.get(i);
	  if(te instanceof TapEvent)
		onTap((TapEvent)te);
	  else if(te instanceof FlickEvent)
	  	onFlick();
	  else if(te instanceof DragEvent)
	  	onDrag((DragEvent)te);
	  else if(te instanceof PinchEvent)
	  	onPinch((PinchEvent)te);
	  else if(te instanceof RotateEvent)
	  	onRotate((RotateEvent)te);
	}
	
	// Events are cleared only after all of them have been dispatched.
	events.clear();
  }

  void handleTaps()
  {
    if (tapCount == 2)
    {
      try{
        // measure proximity of two touch points for double tap
        float d = 0;
        if (firstTap != null && secondTap != null)
        {
          d = dist(firstTap.x, firstTap.y, secondTap.x, secondTap.y);
        }

        // Two taps more than 30 px apart are sent straight to onTap as two single taps instead of
        // going into the queue. Closer taps become one queued double tap.
        if (d > DOUBLE_TAP_DIST_THRESHOLD)
        { // two separate touch points

          TapEvent te;

          // first single touch
          te = new TapEvent(firstTap.x, firstTap.y, TapEvent.SINGLE);
          onTap(te);

          // second single touch
          te = new TapEvent(secondTap.x, secondTap.y, TapEvent.SINGLE);
          onTap(te);
        }
        else if(firstTap != null)
        { // same touch points for double tap
          events.add(new TapEvent(firstTap.x, firstTap.y, TapEvent.DOUBLE));
        }
      }
      catch(Throwable t){
		Crashlytics.logException(t);
      }
      // reset count 
      tapCount = 0;
    }
    else if (tapCount == 1 && millis() - tap > TAP_TIMEOUT)
    {
      events.add(new TapEvent(firstTap.x, firstTap.y, TapEvent.SINGLE));

      // reset single tap count
      tapCount = 0;
    }
  }

  void handleRotation()
  {
    if (touchPoints.size() < 2) 
      return;

    float angleDiff = 0;

    int touchSize = touchPoints.size();

    for (int i = 0; i < touchSize; i++)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      tp.setAngle(atan2( tp.y - cy, tp.x - cx));

      float ad = tp.angle - tp.oldAngle;
      // Wraps the change into [-PI, PI] so crossing the atan2 seam is not read as a full turn.
      // Going from 3.1 to -3.1 gives a raw change of -6.2, which becomes about 0.08.
      if ( ad > PI) ad -= TWO_PI;
      if ( ad < -PI) ad += TWO_PI;

      angleDiff += ad;
    }
    angleDiff /= touchPoints.size();

    if (angleDiff != 0)
    {
      RotateEvent re = new RotateEvent(cx, cy, angleDiff, touchPoints.size() );
      events.add(re);
    }
  }

  void handlePinch()
  {
    if (touchPoints.size() < 2)
      return;

    float deltaPinch = 0;

    int touchSize = touchPoints.size();

    for (int i = 0; i < touchSize; i++)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      tp.setPinch(dist( tp.x, tp.y, cx, cy ));
      // The pinch amount is the average change in each point's distance to the centroid.
      deltaPinch += tp.pinch - tp.oldPinch;
    }
    deltaPinch /= touchPoints.size();

    if (deltaPinch != 0)
    {
      events.add(new PinchEvent(cx, cy, deltaPinch, touchPoints.size()));
    }
  }

  /**
   * A drag needs every point to move the same nonzero way on at least one axis. There must also be
   * a single point, or at least one point within MAX_MULTI_DRAG_DISTANCE of the centroid.
   */
  boolean handleDrag() {
    boolean sameDirectionX = true;
    boolean sameDirectionY = true;
    int dX = 0;
    int dY = 0;

    boolean closeTogether = false;

    int touchSize = touchPoints.size();

    for(int i = 0; i < touchSize; ++i) {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      
      int currentDx = 0;
      if(tp.dx() > 0)
      	currentDx = 1;
      
      if(tp.dx() < 0)
      	currentDx = -1;
      	
      int currentDy = 0;
      if(tp.dy() > 0)
      	currentDy = 1;
      	
      if(tp.dy() < 0)
      	currentDy = -1;

      if(i == 0) {
      	dX = currentDx;
      	dY = currentDy;
      } else {
      	if(dX != currentDx)
      		sameDirectionX = false;
      		
      	if(dY != currentDy)
      		sameDirectionY = false;
      }
      
      if(currentDx == 0)
      	sameDirectionX = false;
      	
      if(currentDy == 0)
      	sameDirectionY = false;
    
      if(touchPoints.size() == 1) closeTogether = true;
      else if(dist(tp.x, tp.y, cx, cy) < MAX_MULTI_DRAG_DISTANCE) closeTogether = true;
    }

    if((!sameDirectionX && !sameDirectionY) || !closeTogether)
    	return false;
    
    if( touchPoints.size() == 1)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(0);    
      events.add(new DragEvent(tp.x, tp.y, tp.dx(), tp.dy(), 1));
    }
    else
      events.add(new DragEvent(cx, cy,cx-old_cx, cy-old_cy, touchPoints.size()));
      
     return true;
  }

  synchronized ArrayList getPoints()
  {
    // The list is a shallow copy, so the TouchPoint objects are still shared with the processor.
    return (ArrayList) touchPoints.clone();
  }

  TouchPoint getPoint(int id)
  {
    synchronized(this){
      Iterator points = touchPoints.iterator();
      while(points.hasNext()){
        TouchPoint element = (TouchPoint)points.next();
        if(element.id == id)
          return element;
      }
	}
    return null;
  }
}

class TouchPoint
{
  float x; 
  float y;
  float px;
  float py;

  float pinch, oldPinch;
  float angle, oldAngle;

  int id;

  TouchPoint(float x, float y, int id)
  {
    this.x = x;
    this.y = y;

    // The previous position starts equal to the current one, so a new point has zero delta until
    // it moves.
    this.px = x;
    this.py = y;

    this.id = id;
  }

  void update(float x, float y)
  {
    px = this.x;
    py = this.y;
    this.x = x;
    this.y = y;
  }

  void initGestureData(float cx, float cy)
  {
    oldPinch = pinch = dist(x, y, cx, cy);
    oldAngle = angle = atan2(y - cy, x - cx) ;
  }

  int dx()
  { 
    // The cast truncates toward zero, so a move of less than one pixel reads as 0 and counts as no
    // direction.
    return (int) (x - px);
  }

  int dy()
  { 
    return (int) (y - py);
  }

  void setAngle(float _angle) 
  { 
    oldAngle = angle; 
    angle = _angle;
  }  

  void setPinch(float _pinch) 
  { 
    oldPinch = pinch; 
    pinch = _pinch;
  }
}

class TouchEvent
{
}

///// TAP EVENT

class TapEvent extends TouchEvent
{
  final static int SINGLE = 0;
  final static int DOUBLE = 1;

  float x;
  float y;

  int type;

  TapEvent(float x, float y, int type)
  {
    this.x = x;
    this.y = y;
    this.type = type;
  }

  boolean isSingleTap()
  {
    return type == SINGLE;
  }

  boolean isDoubleTap()
  {
    return type == DOUBLE;
  }
}

///// FLICK EVENT

class FlickEvent extends TouchEvent
{
  float x;
  float y;

  // flick velocity
  PVector velocity;

  FlickEvent(float x, float y, PVector velocity)
  {
    this.x = x;
    this.y = y;
    this.velocity = velocity;
  }
}

///// ROTATE EVENT

class RotateEvent extends TouchEvent    
{
  float centerX;
  float centerY;
  float angle;

  RotateEvent(float cx, float cy, float angle, int cnt)
  {
    this.centerX = cx;
    this.centerY = cy;
    this.angle = angle;
  }
}

////// PINCH EVENT

class PinchEvent extends TouchEvent
{
  float centerX;
  float centerY;
  float amount;

  PinchEvent(float cx, float cy, float amount, int cnt)
  {
    this.centerX = cx;
    this.centerY = cy;
    this.amount = amount;
  }
}

///// DRAG EVENT

class DragEvent extends TouchEvent
{
  float x,y;
  float dx, dy;
  int numberOfPoints;

  DragEvent(float x,float y,float dx, float dy, int cnt)
  {
    this.x = x;
    this.y = y;
    this.dx = dx;
    this.dy = dy;
    this.numberOfPoints = cnt;
  }
}

	class Asteroid implements Comparable<Asteroid>
	{
		int mass, creation;
		double xPos, yPos, xSpeed, ySpeed;
		double trueMass, prevXspeed, prevYspeed, addXspeed, addYspeed;
		boolean xLock, yLock, crossingWallX, crossingWallY;

		Asteroid(int mass, double xPos, double yPos, double xSpeed, double ySpeed){
			this.mass = mass;
			this.xPos = xPos;
			this.yPos = yPos;
			this.xSpeed = xSpeed;
			this.ySpeed = ySpeed;

			// Mass is used as a radius: 4/3·PI·r³. A mass of 2 gives about 33.5.
			trueMass = (Math.pow((double)this.mass, 3))*PI*4/3;	//volume of a sphere
			prevXspeed = this.xSpeed;
			prevYspeed = this.ySpeed;

			addXspeed = 0.0;
			addYspeed = 0.0;

			crossingWallX = false;
			crossingWallY = false;

			creation = millis();							
		}

		// orders asteroids by creation time
		public int compareTo(Asteroid A){
			if(creation>A.creation)
				return 1;
			if(creation<A.creation)
				return -1;
			return 0;
		}
	}
}
