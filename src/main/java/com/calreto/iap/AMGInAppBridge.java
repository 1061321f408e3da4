/*
 * Connects native game code to Google Play in-app billing through an IabHelper. InitBillingService
 * stores the key and starts setup; setup queries the inventory and then reports already owned
 * purchases back. ItemPurchaseJNI records the item code and transaction id and launches a purchase
 * flow, whose result reaches native code through InAppSuccess or InAppFail. Native code answers a
 * success by calling ConfirmInAppOkJNI with the signature, which consumes the purchase on a
 * background thread and clears the pending state. Static fields hold the single module instance,
 * the current purchase and two flags that gate setup and purchasing: mbCanPurchasable (setup and
 * inventory done) and mbNowProcessing (a setup or purchase is in flight).
 */
package com.calreto.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calreto.jellybricksaga.JellyBrickSaga;

import java.util.List;

public class AMGInAppBridge
{
	/**
	 * Dialog ids for Activity.showDialog; StartService shows DIALOG_CANNOT_CONNECT_ID when billing
	 * setup fails.
	 */
	protected final static int DIALOG_CANNOT_CONNECT_ID = 1;
    protected final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    protected final static int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	
	/**
	 * Implemented in native code: InAppSuccess gets the purchase JSON and its signature, InAppFail
	 * gets the transaction id, the sku and whether the user cancelled.
	 */
	protected static native void	InAppSuccess(String orderData, String signature);
	protected static native void	InAppFail(int tranId, String itemCode, boolean cancelled);

	/**
	 * Request code for launchPurchaseFlow; the purchase result comes back through
	 * doActivityResult.
	 */
	public static int ACTIVITY_PURCHASE		= 20080401;
	
	private IabHelper mGoogleBillingHelper	= null;
	private static Purchase mLastPurchase	= null;
	/**
	 * Transaction id and sku of the purchase in flight; ResetStatus returns them to 0 and "".
	 */
	private static int mItemSeed	= 0;
	private static String mItemCode	= "";
	private Inventory mInventory	= null;
	
	/**
	 * Set by the constructor; the static JNI entry points call through it, so an instance must
	 * exist before they are used.
	 */
	private static AMGInAppBridge mIAPModule = null;

	public static Activity mActivity = null;
	public static Context mContext = null;
	
	/**
	 * Read when the helper is created and cleared right after, so it must be set before
	 * StartService first runs.
	 */
	private static String mInAppKey = "";

	public static boolean mbCanPurchasable = false;
	public static boolean mbNowProcessing = false;

	/**
	 * On success it keeps the inventory, marks billing usable and starts ProcessAlreadyOwned; on
	 * failure it clears both flags so a later StartService tries setup again.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			Log.d("IAPGoogle", "Query inventory finished.");
			if (result.isFailure()) 
			{
				mbNowProcessing = false;
				mbCanPurchasable = false;
				Log.i("AMGIapV2", "Failed to query inventory: " + result);
				return;
			}

			mInventory = inventory;
			mbNowProcessing = false;
			mbCanPurchasable = true;
			Log.i("AMGIapV2", "Initial inventory query finished;");
			ProcessAlreadyOwned();
		}
	};

	/**
	 * On success mbNowProcessing stays true, so no new purchase starts until Confirm consumes this
	 * one and resets the state.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if (result.isFailure()) 
			{
				Log.i("AMGIapV2", "Error purchasing: " + result + " itemcode: " + mItemCode);
				boolean cancelled = result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED;
				InAppFail(mItemSeed, mItemCode, cancelled);
				ResetStatus();
			}
			else 
			{
				Log.i("AMGIapV2", "Success purchasing itemcode: " + mItemCode);
				mLastPurchase = purchase;
				AMGInAppBridge.InAppSuccess(purchase.getOriginalJson(), purchase.getSignature());
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
	       if (result.isSuccess()) 
	       {
	    	   Log.i("AMGIapV2", "Consumption Completed : " + mItemCode + " tranID:" + mItemSeed);
	       } 
	       else 
	       {
	    	   Log.i("AMGIapV2", "Error while consuming: " + result + " : " + mItemCode + " tranID:" + mItemSeed);
	       }
		   ResetStatus();
		}
	};
	
	public AMGInAppBridge( Activity _parent, Context _context)
	{
		mActivity = _parent;
		mContext = _context;
		mIAPModule = this;
	}
	
	public static AMGInAppBridge GetIAPModule()
	{
		return mIAPModule;
	}
		
	/**
	 * Clears the pending purchase and releases the processing flag, which lets ItemPurchaseJNI and
	 * ProcessAlreadyOwned proceed again.
	 */
	private void ResetStatus()
	{
		mLastPurchase = null;
		mItemSeed = 0;
		mItemCode = "";
		mbNowProcessing = false;
	}
	
	public void StopIAPService()
	{
		if( mGoogleBillingHelper != null )
			mGoogleBillingHelper.dispose();
		
		mGoogleBillingHelper = null;
		mbNowProcessing = false;
		mbCanPurchasable = false;
	}

	/**
	 * Returns false when no helper exists, so the caller handles the result itself.
	 */
	public boolean doActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (mGoogleBillingHelper != null) 
			return mGoogleBillingHelper.handleActivityResult(requestCode, resultCode, data);
		
		return false;
	}
	
	public static void StartIAPService()
	{
		if( mbCanPurchasable )
		{
			Log.i("AMGIapV2", "StartIAPService - already inited");
		}
		else
		{
	        mIAPModule.StartService();
		}
	}
	
	/**
	 * Returns while setup is running or done. mbNowProcessing stays true through the asynchronous
	 * setup and inventory query; the inventory listener clears it.
	 */
	public void StartService()
	{
		if( mbNowProcessing || mbCanPurchasable )
			return;

		mbNowProcessing = true;
		if( mGoogleBillingHelper == null )
		{
			mGoogleBillingHelper = new IabHelper(mActivity, mInAppKey);
			mInAppKey = "";
			mGoogleBillingHelper.enableDebugLogging(false);
			mGoogleBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
			{
				public void onIabSetupFinished(IabResult result) 
				{
					if (!result.isSuccess())
					{
						Log.i("AMGIapV2", "Problem setting up In-app Billing: " + result);
						mbCanPurchasable = false;
						mbNowProcessing = false;
						mActivity.showDialog(DIALOG_CANNOT_CONNECT_ID);
					}
					else
					{
						mGoogleBillingHelper.queryInventoryAsync(true, mGotInventoryListener);
					}
				}
			});
		}
	}

	/**
	 * A background thread walks the owned purchases one every 3 seconds. A purchase is reported
	 * only while billing is usable and nothing is in flight; otherwise it is passed over, and the
	 * loop ends when billing stops or the game exits.
	 */
	public synchronized void ProcessAlreadyOwned()
	{
        new Thread(new Runnable() 
        {
            public void run() 
            {
                 // report already owned purchases to the game one at a time
                 List<Purchase> purlist = mInventory.getAllPurchases();
                 for (Purchase curPur : purlist) 
                 {
              	   if( mbCanPurchasable == true && mbNowProcessing == false )
              	   {
              		   mLastPurchase = curPur;
              		   // The developer payload is the decimal tranId string PurchaseItem sent,
              		   // e.g. "1007" gives 1007.
              		   mItemSeed = Integer.valueOf(mLastPurchase.getDeveloperPayload());
              		   mItemCode = mLastPurchase.getSku();
              		   AMGInAppBridge.InAppSuccess(curPur.getOriginalJson(), curPur.getSignature() );
              		   Log.i("AMGIapV2", "Owned Item Request: " + mItemCode + " tranid: " + mItemSeed);
              	   }
              	   else if( mbCanPurchasable == false || JellyBrickSaga.mbNowExit )
              		   return;

              		try 
               		{
           				Thread.sleep(3000);
           			}
               		catch (InterruptedException e) 
               		{}
               	}
               	
            }
        }).start();
	}
	
	/**
	 * If billing is not ready it starts setup and returns false, so the caller must retry later. A
	 * flow launches only when nothing is in flight and the helper's service is connected; tranId
	 * travels as the developer payload.
	 */
	public synchronized boolean PurchaseItem( String itemCode, String tranId )
	{
		boolean result = false;
		
		if( mbCanPurchasable == false )
			StartService();
		else if( mbNowProcessing == false && mGoogleBillingHelper.mService != null )
		{	
			mbNowProcessing = true;
		
			Log.i("AMGIapV2", "Launching purchase flow..." + itemCode + "  tranID " + tranId );
			mGoogleBillingHelper.launchPurchaseFlow(mActivity, itemCode, ACTIVITY_PURCHASE, mPurchaseFinishedListener, tranId);
			result = true;
		}
		
		return result;
	}

	/**
	 * Consumes only when the signature matches the purchase last reported through InAppSuccess.
	 * Consuming blocks, so it runs on its own thread, and the state is reset whether it succeeds
	 * or fails. On a mismatch the pending purchase is dropped unconsumed.
	 */
	public synchronized void Confirm(String signature)
	{
		if( mLastPurchase != null && mLastPurchase.getSignature().equals(signature )  )
		{
			new Thread(new Runnable() 
            {	
                public void run() 
                {
        			try 
        			{
        				mGoogleBillingHelper.consume(mLastPurchase);
     	               Log.i("AMGIapV2", "Consumption Completed : " + mItemCode + " tranID:" + mItemSeed);
     	               ResetStatus();
        		    } 
        			catch (IabException e) 
        			{
     	               Log.i("AMGIapV2", "Error while consuming : " + mItemCode + " tranID:" + mItemSeed);
        				e.printStackTrace();
        				ResetStatus();
        			}
                }
            }).start();
		}
		else
		{
			if( mLastPurchase != null )
				Log.i("AMGIapV2", "Confirm Error : " + mLastPurchase.getSku() + " tranID:" + mLastPurchase.getDeveloperPayload());
			else
				Log.i("AMGIapV2", "Confirm Error : no pending purchase");
			ResetStatus();
		}
	}
	
	/**
	 * The key is stored before StartIAPService because StartService builds the helper with it.
	 */
	public static void InitBillingService(String key)
	{
		Log.i("AMGIapV2", "InitBillingService: init - " + mInAppKey);
		mInAppKey = key;
		StartIAPService();
	}
	
	public static void ConfirmInAppOkJNI( String signature )
	{
		Log.i("AMGIapV2", "ConfirmInAppOkJNI: signature - " + signature);
		mIAPModule.Confirm(signature);
	}

	public static void CloseInAppJNI()
	{
		Log.i("AMGIapV2", "CloseInAppJNI: last tranid = " + mItemSeed);
	}

	/**
	 * Returns true only when a purchase flow was launched. The sku and id are recorded before
	 * PurchaseItem, so they stay set if it then declines; e.g. tranId 1007 becomes the payload
	 * "1007".
	 */
	public static boolean ItemPurchaseJNI(int tranId, String ItemID)
	{
		boolean result = false;
		
	    if( mbCanPurchasable == false )
	    {
	    	Log.i("AMGIapV2", "AMGInAppBridge::ItemPurchase - not purchasable");
	    }
	    else if( mbNowProcessing == true )
	    {
	    	Log.i("AMGIapV2", "AMGInAppBridge::ItemPurchase - buy request exists already");
	    }
	    else
	    {
		    mItemCode = ItemID;
		    mItemSeed = tranId;

		    if( mIAPModule != null )
		    {
	    		String tranid = String.format("%d", mItemSeed);
		        result = mIAPModule.PurchaseItem(mItemCode, tranid);
		    }
	    }
	    
	    return result;
	}	
}
