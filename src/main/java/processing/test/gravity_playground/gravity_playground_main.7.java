package processing.test.gravity_playground;
import android.text.TextUtils;
import android.util.Base64;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener{
	
	
	private static Repaint repaintMessage;
	
	private static World w;
	private static ScreenManager sm;
	private static int backgroundColour;
	private static ArrayList<String> savedFilenames = new ArrayList<String>();
	
	private static PImage preloadImage;
	private static String savedFilename = "";
	private static PVector vectorToLock;
	private static PVector vectorToLockSpeed;
	private static int savedCurrent = 0;
	private static boolean photoDone = false;
	
	private static PImage frame;
	private static int messageDuration = 1255;//in ms
	private static int timeMessage = 0;
	private static boolean billingSup = false;
	
	
	
	private BillingClient mBillingClient;
	
	
	
	
	
	
	
	private static PVector previous = new PVector(0,0);
	private int getClosestIndex() 
	{
		PVector temp = new PVector(mouseX, mouseY);
		temp = screenToSim(temp);
		// Keeps the last touch point in simulation coordinates, not screen coordinates.
		previous = temp;
		int index = 0;
		// Seeded with asteroid 0, so the list must not be empty or get() throws. The strict
		// comparison keeps the lower index on ties.
		float distance = dist(temp.x, temp.y, (float)w.asteroids.get(0).xPos, (float)w.asteroids.get(0).yPos);
		for (int c = 0; c < w.asteroids.size(); c ++)
		{
			Asteroid a = w.asteroids.get(c);
			float testDis = dist(temp.x, temp.y, (float)a.xPos, (float)a.yPos);
			if (testDis < distance)
			{
				index = c;
				distance = testDis;
			}
		}
		return index;
	}
	
	
	
	private void confirmPhoto()
	{
		photoDone = true;
		saveStats();
		secureImageFrame();
		displayMessage();
	}
	
	
	
	private void exitPhotoMode() //to the working interface
	{
		display(2);
		screenOn();
		secureImageFrame();
		displayMessage();
		checkModes();
		photoDone = false;
	}
	
	
	
	
	private double[] getForceToUse(double distance, PVector position, double G, 
			Asteroid a, Asteroid b, boolean belowThresh)
	{
		double[] toReturn = new double[2];
		
		if (w.equations)
		{
			// With equations on, the force falls off with the square of the distance; otherwise it
			// falls off with the distance as given. A zero distance gives Infinity or NaN in
			// doubles rather than an exception.
			distance *= distance;
		}
		
		// Below the threshold in earth mode with collisions == 1, the sign stays -1 and the base
		// acceleration is used, whatever the inverted flag says.
		int negation = -1;
		double acc = w.acceleration;
		if (w.earth && belowThresh && w.collisions == 1)
			acc = w.accelerationBase;
		else
			negation = (w.inverted ? -1 : 1);
		
		// Both components share every scalar. For example, position (3,4) with magnitude, G, acc
		// and negation all 1, masses 2 and 5 and squared distance 100 gives x = 3*10/100 = 0.3 and
		// y = 0.4.
		toReturn[0] = (position.x * w.magnitude) * G * acc * negation * (b.trueMass * a.trueMass / distance);
		
		toReturn[1] = (position.y * w.magnitude) * G * acc * negation * (b.trueMass * a.trueMass / distance);
		
		return toReturn;
	}
	
	
	
	
	
	private void resetFrame()
	{
		frame = createImage(width, height, 3);
		frame.loadPixels();

		int len = frame.pixels.length;
		for (int h = 0; h < len; h ++)
		{
			if (!w.volume)
				frame.pixels[h] = backgroundColour;
			else
				frame.pixels[h] = color(0);
		}
		frame.updatePixels();
	}
	
	
	
	private void drawBasic(double x, double y, float distX, float distY, int off)
	{
		if (!w.backgroundOn) //if the background is off, then use regular
		{
			secureLine((float)x + off, (float)y + off, (float)(x - distX) + off, (float)(y - distY) + off);
		}
		else
		{
			secureLine((float)x + off, (float)y + off, (float)( (x - (distX / 2.0f))) + off, 
					(float)((y - (float)(distY / 2.0f)) + off));
		}
	}
	
	
	
	
	
	private void exitInfo()
	{
		display(2);
		screenOn();
		checkModes();
		if (!w.backgroundOn) //can only do this if background is off!
			secureImageFrame();

	}
	
	
	
	
	private void setVectorAndSpeedLock()
	{
		if (w.lockToElement && w.elementToLock != null)
		{
			setVectorToLockElt();
		}
		else if (w.lockToSmart)
		{
			setVectorToLockSmart();
		}
		else
		{
			vectorToLock = new PVector(width / 2.0f, height / 2.0f);
			vectorToLockSpeed = new PVector(0,0);
		}
	}
	
	
	
	
	
	
	private void frameAndPause()
	{
		try 
		{
			loadPixels();
			frame = get();
		
			if (frame != null)
			{
				int currentMilli = millis();
				int timeElapsed = currentMilli - timeMessage;
				
				// The message is stamped into the captured frame until messageDuration has passed.
				// Shown at 1000 ms and checked at 2200 ms gives 1255 - 1200 = 55, so it is still
				// drawn.
				if (messageDuration - timeElapsed >= 0)
				{
					frame.set(repaintMessage.x, repaintMessage.y, repaintMessage.square);
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure is only logged, so frame may hold a capture without the message stamped
			// in.
			Crashlytics.logException(e);
		}
		

		
	
	}
	
	
	
	private String dateStringForFile()
	{
		// The result is zero-padded yyyyMMddHHmmss, 14 characters long, so the names sort in time
		// order.
		String savePre = nf(year(), 4);//gets the date
		savePre += nf(month(), 2);
		savePre += nf(day(), 2);
		savePre += nf(hour(), 2);
		savePre += nf(minute(), 2);
		savePre += nf(second(), 2);
		return savePre;
	}
	
	
	
	private boolean isInside(int x, int y, int[] coords)
	{
		// Expects {left, top, right, bottom}. Points lying exactly on an edge count as outside.
		return (x > coords[0] && y > coords[1] && x < coords[2] && y < coords[3]);
	}
	
	
	
	private int inverseFontSize(int baseScore)
	{
		// For example, 1920x1080 gives sqrt 1440, and a baseScore of 40 returns 36. A baseScore of
		// 0 gives float Infinity, which casts to Integer.MAX_VALUE.
		float total = sqrt(width * height);
		return (int)(total / baseScore);
	}
	
	
	
	private void setSavedFilenameAndImage()
	{
		savedFilename = savedFilenames.get(savedCurrent);
		// Removes the last four characters and loads the .png with the same stem. The name needs
		// at least four characters, and savedCurrent must be a valid index.
		preloadImage = loadImage(
				savedFilename.substring(0, savedFilename.length() - 4) + ".png");
	}
	
	
	
	
	
	private double weightMulti()
	{
		// Returns 1 - 8(s-1)^3: s=1 gives 1, s=1.5 gives 0 and s=0.5 gives 2. Larger scales go
		// negative.
		return (1.0f - (float)((w.scaleFactor - 1.0f) * 
				(w.scaleFactor - 1.0f) * 
				(w.scaleFactor - 1.0f)) * 8.0f);
	}
	
	
	
	private void connectBilling()
	{
		// The billing client is driven from the UI thread.
		runOnUiThread(new runnableConnectBilling());
	}
	
	
	
	private void connectedBilling()
	{

        List<String> skuList = new ArrayList<> ();
        skuList.add("unlockgravityplayground");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        
        
        SkuDetailsResponseListener mListener = new SkuDetailsResponseListener()
        {
			@Override
			public void onSkuDetailsResponse(int responseCode, List skuDetailsList) 
			{
				
				
				// This flag gates executeServiceRequest, so queryPurchases does nothing until this
				// query succeeds with a list. The menu is rebuilt after the flag is set so it
				// reflects the result.
				billingSup = (responseCode == 0 && skuDetailsList != null);
				
				
				sm.replaceMenu(prepareMainMenu());
				
				restoreUnlock();
			}
        };
        
        
        mBillingClient.querySkuDetailsAsync(params.build(), mListener);
        
   
	}
	
	
	private void tryUnlock2018()
	{
		initiatePurchaseFlow("unlockgravityplayground", BillingClient.SkuType.INAPP);
	}
	
	
	private void tryDonate2018()
	{
		initiatePurchaseFlow("donateorbsim", BillingClient.SkuType.INAPP);
	}
	

    public void initiatePurchaseFlow(final String skuId, final String billingType) 
    {
         List<String> skuList = new ArrayList<> ();
         skuList.add(skuId);
         SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(billingType).build();
         mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() 
         {
             @Override
             public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) 
             {
                 // nothing to buy when the query failed or returned no product
                 if (skuDetailsList == null || skuDetailsList.isEmpty())
                 {
                     return;
                 }
             	
                 BillingFlowParams purchaseParams = 
                		 BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                 
                 
                 mBillingClient.launchBillingFlow(gravity_playground_main.this, purchaseParams);
             }
         });
    }


    private void executeServiceRequest(Runnable runnable) {
        // When billing is unsupported, the request is silently dropped.
        if (billingSup) 
        {
        	try
        	{
        		runnable.run();
        	}
        	
        	catch (Exception e)
        	{
        		Crashlytics.logException(e);
        	}
          
        }
   
    }


	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) 
	{
	    // Runs before the result check, so cancelled and failed flows also release the buttons.
	    releasePayButtons();
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) 
        {
            for (int h = 0; h < purchases.size(); h++)
            {
                Purchase purchase = purchases.get(h);
                
                handlePurchase(purchase);
                
            }
        }
	}
	
	
	
	public void queryPurchases() 
	{
	    Runnable queryToExecute = new Runnable() {
	        @Override
	        public void run() 
	        {
	            Purchase.PurchasesResult purchasesResult = 
	            		mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
	            
	            if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK)
	            {
	            	onQueryPurchasesFinished(purchasesResult);
	            }
	        }
	    };

	    executeServiceRequest(queryToExecute);
	}
	
	
	  
	private void onQueryPurchasesFinished(Purchase.PurchasesResult result) 
	{
	    // Have we been disposed of in the meantime? If so, or bad result code, then quit
	    if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) 
	    {
	        return;
	    }
	    
	    // Restored purchases reuse the live-update path, including signature checks and button
	    // release.
	    onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
	    
	    return;
	}
	
	
	private void handlePurchase(Purchase purchase) 
	{
	    String initString = purchase.getOriginalJson();
	    String initSig = purchase.getSignature();
	    boolean signatureValid = verifyValidSignature(initString, initSig);

	    // A purchase that fails verification neither unlocks nor gets consumed.
	    if (!signatureValid) 
	    {
	        return;
	    }
	    
	    
	    

	    // The unlock is never consumed, so it stays owned and comes back from queryPurchases. The
	    // donation is consumed so it can be bought again.
	    if (purchase.getSku().equals("unlockgravityplayground"))
	    {
	    	 unlock();
	    }
	    else if (purchase.getSku().equals("donateorbsim"))
	    {
	    	 donate();
             
             ConsumeResponseListener listener = new ConsumeResponseListener()
             {
				@Override
				public void onConsumeResponse(int responseCode, String purchaseToken) 
				{
					
					
				}
             };
             
             
             mBillingClient.consumeAsync(purchase.getPurchaseToken(), listener);
	    }
	   
	}
	
	
	
	private boolean verifyValidSignature(String initString, String initSig)
	{
	    try 
	    {
	        return verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", 
	        		initString, initSig);
	    } 
	    catch (IOException e) 
	    {
	        Crashlytics.logException(e);
	        return false;
	    }
	}
	
	
	
	public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException 
	{
	    try 
	    {
	        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
	        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
	    } 
	    catch (NoSuchAlgorithmException e)
	    {
	        // A missing RSA provider escapes as unchecked. A bad key spec becomes an IOException,
	        // which verifyValidSignature turns into false.
	        throw new RuntimeException(e);
	    } 
	    catch (InvalidKeySpecException e) 
	    {
	        throw new IOException(e);
	    }
	}
	
	
	
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) 
			throws IOException 
	{
	    // Null or empty input returns false before any key is parsed.
	    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) 
	    {
	        return false;
	    }
	    PublicKey key = generatePublicKey(base64PublicKey);
	    return verify(key, signedData, signature);
	}
	
	
	
	public static boolean verify(PublicKey publicKey, String signedData, String signature) 
	{
	    try 
	    {
	        Signature sig = Signature.getInstance("SHA1withRSA");
	        sig.initVerify(publicKey);
	        // Uses the platform default charset.
	        sig.update(signedData.getBytes());
	        return sig.verify(Base64.decode(signature, Base64.DEFAULT));
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	        Crashlytics.logException(e);
	    } 
	    catch (InvalidKeyException e) 
	    {
	        Crashlytics.logException(e);
	    } catch (SignatureException e) 
	    {
	        Crashlytics.logException(e);
	    }
	    // Any verification exception yields false.
	    return false;
	}

	
	
}
