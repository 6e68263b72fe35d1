package processing.test.gravity_playground;
import android.media.MediaPlayer;
import com.android.billingclient.api.PurchasesUpdatedListener;

import processing.core.PApplet;
import processing.core.PImage;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {

	class Asteroid implements Comparable<Asteroid> {

		double xPos, yPos;
		double xSpeed, ySpeed;
		double trueMass;
		int mass;

		// absorbs a2: speed and position become the mass-weighted average, the size follows the summed mass
		void merge(Asteroid a2) {
			// visualWeight holds the sum of mass squared, so both old terms come out here and the
			// merged term goes back in at 37.
			w.visualWeight-=a2.mass*a2.mass+mass*mass;
			// The old trueMass is still in place here, which the weighting needs; trueMass only
			// grows at 27.
			xSpeed*=trueMass/(trueMass+a2.trueMass);
			ySpeed*=trueMass/(trueMass+a2.trueMass);
			xSpeed+=a2.xSpeed*a2.trueMass/(trueMass+a2.trueMass);
			ySpeed+=a2.ySpeed*a2.trueMass/(trueMass+a2.trueMass);
			xPos+=(a2.xPos-xPos)*a2.trueMass/(trueMass+a2.trueMass);
			yPos+=(a2.yPos-yPos)*a2.trueMass/(trueMass+a2.trueMass);
			trueMass+=a2.trueMass;
			int oldMass=mass;
			// Sphere radius from volume: trueMass 33.5 gives cbrt(8.0)=2, truncated to int.
			mass=(int) Math.pow(3.0f/4/PI*trueMass, 1.0f/3);
			// first time two small asteroids grow past twice the maximum mass
			if(mass>2*maxMass && oldMass<=2*maxMass && a2.mass<=2*maxMass){
				runSound(playerAchievement);
			}else{
				runSound(playerMerge);
			}

			w.visualWeight+=mass*mass;
			if(mass>biggestMass) {
				biggestMass=mass;

			}
			if(w.walls==1) {
				// With walls on, the merged body is pushed back inside the bounds.
				if(xPos+mass/2>rWidth) xPos=rWidth-(float)mass/2;
				else if(xPos-mass/2<r0x) xPos=r0x+(float)mass/2;
				if(yPos+mass/2>rHeight) yPos=rHeight-(float)mass/2;
				else if(yPos-mass/2<r0y) yPos=r0y+(float)mass/2;
			}

		}

		@Override
		public int compareTo(Asteroid a2) {
			return this.mass-a2.mass;
		}


	}

	class Repaint {
		PImage square;
		int x, y;
		Repaint(PImage s, int x1, int y1) {
			square=s;
			x=x1;
			y=y1;
		}
	}

	private static int rWidth, rHeight, r0x, r0y;
	private static World w;
	private static MediaPlayer playerMerge,
	playerAchievement;

	private static int maxMass;
	private static int biggestMass;

}
