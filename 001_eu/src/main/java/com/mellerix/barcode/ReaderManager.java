package com.mellerix.barcode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.mellerix.barcode.decoder.BcReaderType;
import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Decoders;
import com.mellerix.barcode.decoderparams.NotificationParams;
import com.mellerix.barcode.decoderparams.UserPreference;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

/** 
 * ReaderManager
 * 
 * The ReaderManager class allows the caller to access barcode reader functions.
 * in the barcode API. 
 */
public class ReaderManager
{    	
	//Singleton instance to my self
    private static ReaderManager 			_instance = null;

    //Instance of ReaderManagerAPI
    private static ReaderManagerAPI		mReaderManagerAPI;

    //Context for Service handling
    private static Context mContext;
   
   //Object Semaphore for add multithread
    Object mMyReaderManagerSemaphore = new Object();

	/** 
	 * ReaderManager()
	 * 
	 * Prohibition directly instanciate ReaderManager obj. (must use InitInstance method)
	 */
	protected ReaderManager()
	{
        // mReaderManagerAPI is static and is reassigned whenever a ReaderManager is built. That
        // happens again on the first successful InitInstance after Release has cleared _instance.
        mReaderManagerAPI = ReaderManagerAPI.GetInstance(mContext);

        // Binding happens only when the service is found and the API object exists. If
        // mReaderManagerAPI is null, every later method that forwards to it throws
        // NullPointerException.
        if(isReaderServiceRunning() && mReaderManagerAPI != null)
        {        	
			// Bind service
        	mReaderManagerAPI.bindBReaderService(); 
        }
	}
	
	/** 
	 * InitInstance()
	 * 
	 * ReaderManager API entry point.In order to enable API access (include read barcode data), 
	 * must call this method before other API call.
	 * 
	 * param context - android context
	 * 
	 * return ReaderManager Object, or null when the barcode service is not installed
	 */
	public static ReaderManager InitInstance(Context context)
	{
		// This stays false on an empty service list, which makes InitInstance return null.
		boolean bFindCLService	= false;
		
		//Service Running check.
		// The running-service list holds only the caller's own services on current Android, so
		// the package manager is asked for the barcode service of the other package.
		List<ResolveInfo> list = context.getPackageManager().queryIntentServices(
				new Intent().setClassName("com.mellerix.clbarcodeservice", "com.mellerix.clbarcodeservice.MainService"), 0);
		for (ResolveInfo info : list) 
		{						
			// Only the class name is compared, and the loop does not stop at the first match. One
			// match or several gives the same result.
			if ("com.mellerix.clbarcodeservice.MainService".equals(info.serviceInfo.name))
			{	
				//Got MainService.
				bFindCLService=true;						
			}			
		}
		// When the service is absent, nothing is stored. mContext and any existing _instance keep
		// their values, and the caller gets null, so the result must be checked before use.
		if (!bFindCLService)
		{	
			return null;
		}		
		
		// The stored context must be set before the constructor runs, because the constructor and
		// isReaderServiceRunning both read this static field. It is replaced on every successful
		// call, even when an instance already exists.
		mContext=context;
		if (_instance == null) 
		{
			// Only the first successful call, or the first one after Release, builds an object.
			// Later calls return the same object without binding again or replacing
			// mReaderManagerAPI, so a new context only reaches the service checks.
			_instance = new ReaderManager();
		}
		// The hash code is logged so repeated calls can be checked to return the same object, and
		// a different one after Release.
		Log.i("ReaderManager","_instance(ReaderManager) hashcode is " + _instance.hashCode());
		 
		return _instance;
	}

	/**
	 * GetReaderType()
	 * 
	 * Get the type(BcReaderType) of the connected barcode scanner(s) from the barcode service.
	 * 
	 * return BcReaderType reported by the barcode service.
	 */
	public BcReaderType GetReaderType()
	{
		// The type is requested from the service on each call and nothing is cached here. This
		// requires a successful InitInstance, since mReaderManagerAPI is dereferenced directly.
		return mReaderManagerAPI.GetReaderTypeFromService();
	}		


	/**
	 * SoftScanTrigger()
	 * 
	 * Send readering time start notification to builtin barcode reader.
	 * 
	 * return void
	 */
	public void SoftScanTrigger()
	{
		// This lock is shared only with SoftwareTriggerAndGetDataFromKeyboardEmulation, which
		// writes false. It orders these two writes against each other, while every other method
		// calls the API without taking it.
		synchronized (mMyReaderManagerSemaphore)
		{	
			mReaderManagerAPI.SetSoftwareTriggerBool(true);			
		}
	}
	
	/**
	 * Release()
	 * 
	 * Ending process of Readermanager.Must call this method.
	 * 
	 * return void
	 */
	public void Release()
	{
		//Unbind Service
		if (isReaderServiceRunning())
		{
        	// If the service is gone by now, neither unbind nor deinit runs, but the singleton
        	// is still cleared.
        	if (mReaderManagerAPI != null)
        	{
        		// Unbinding comes before deinit. Both run only when the service is still there
        		// and the API object exists.
        		mReaderManagerAPI.unbindBReaderService(); 
        		
        		// Failures from deinit are printed, not rethrown, so Release always goes on to
        		// clear the singleton.
        		try
        		{
                    mReaderManagerAPI.deinit();						                     
                }
	              
                catch (InvalidParameterException e) 
                {
                	e.printStackTrace();		                		
                }
                catch (SecurityException e)
                {
                	e.printStackTrace();
                }
                catch (IOException e)
                {
                	e.printStackTrace();		                		
                }                   	
        	}
		}
		
		if (_instance!=null)
		{
			try {
				// finalize is called directly. Anything it throws, including an Error, is printed
				// and dropped, so _instance is still cleared below.
				_instance.finalize();
			} catch (Throwable e) {			
				e.printStackTrace();
			}
		}
		// Only the singleton reference is cleared. mReaderManagerAPI and mContext keep their
		// values, and the next successful InitInstance builds a new object and binds again.
		_instance=null;
		
	}
	
	/**
	 * Get_BarcodeServiceVer()
	 * 
	 * Get BarcodeService Version from Installed BarcodeService.
	 * 
	 */
	public String Get_BarcodeServiceVer()
	{
		// The version is whatever the installed service reports. By contrast, GetBarcodeAPIVersion
		// is fixed in this class.
		return mReaderManagerAPI.GetBarcodeServiceVer();
	}
	
	/**
	 * GetBarcodeAPIVersion()
	 * 
	 * Get BarcodeAPI Version.
	 * 
	 */
	public String GetBarcodeAPIVersion()
	{
		// This string is fixed in the library and does not come from the service, so it can differ
		// from Get_BarcodeServiceVer.
		return "1.1.5-mellerix";
	}
	
	

	/**
	 * Set_Symbology()
	 * 
	 * Set specified Symbology data to barcode scanner.
	 * 
	 * param settings - value object of each specified symbology.
	 * 
	 * return ClResult returned by the barcode service.<br>
	 * 						 [Err_NotSupport]The symbology type is not supported.<br>
	 * 						 
	 */
	public ClResult Set_Symbology(com.mellerix.barcode.decoderparams.SymbologyInterface settings)
	{
		// This value is returned unchanged when the type matches no case. A type with no case here
		// therefore reports Err_NotSupport instead of failing.
		ClResult ret=ClResult.Err_NotSupport;

		// settings must not be null. A null symbology type also throws NullPointerException,
		// because switching on a null enum does.
		switch (settings.GetSymbologyType())
		{
		case Codabar:
			// Each cast assumes the object's class matches the type it reports. A mismatch throws
			// ClassCastException instead of returning a result code.
			ret=Set_Codabar((com.mellerix.barcode.decoderparams.Codabar) settings);
			break;
		case Code11:
			ret=Set_Code11((com.mellerix.barcode.decoderparams.Code11) settings);
			break;
		case Code39:
			ret=Set_Code39((com.mellerix.barcode.decoderparams.Code39) settings);
			break;
		case TriopticCode39:
			ret=Set_TriopticCode39((com.mellerix.barcode.decoderparams.TriopticCode39) settings);
			break;
		case Code93:
			ret=Set_Code93((com.mellerix.barcode.decoderparams.Code93) settings);
			break;
		case Code128:
			ret=Set_Code128((com.mellerix.barcode.decoderparams.Code128) settings);
			break;
		case GS1128:
			ret=Set_GS1128((com.mellerix.barcode.decoderparams.GS1128) settings);
			break;
		case ISBT128:
			ret=Set_ISBT128((com.mellerix.barcode.decoderparams.ISBT128) settings);
			break;
		case Chinese2Of5:
			ret=Set_Chinese2Of5((com.mellerix.barcode.decoderparams.Chinese2Of5) settings);
			break;
		case Industrial2Of5:
			ret=Set_Industrial2Of5((com.mellerix.barcode.decoderparams.Industrial2Of5) settings);
			break;
		case Interleaved2Of5:
			ret=Set_Interleaved2Of5((com.mellerix.barcode.decoderparams.Interleaved2Of5) settings);
			break;
		case Matrix2Of5:
			ret=Set_Matrix2Of5((com.mellerix.barcode.decoderparams.Matrix2Of5) settings);
			break;
		case GS1DataBar14:
			ret=Set_GS1DataBar14((com.mellerix.barcode.decoderparams.GS1DataBar14) settings);
			break;
		case GS1DataBarExpanded:
			ret=Set_GS1DataBarExpanded((com.mellerix.barcode.decoderparams.GS1DataBarExpanded) settings);
			break;
		case GS1DataBarLimited:
			ret=Set_GS1DataBarLimited((com.mellerix.barcode.decoderparams.GS1DataBarLimited) settings);
			break;
		case Msi:
			ret=Set_Msi((com.mellerix.barcode.decoderparams.Msi) settings);
			break;
		case Ean8:
			ret=Set_Ean8((com.mellerix.barcode.decoderparams.Ean8) settings);
			break;
		case Ean13:
			ret=Set_Ean13((com.mellerix.barcode.decoderparams.Ean13) settings);
			break;
		case UccCoupon:
			ret=Set_UccCoupon((com.mellerix.barcode.decoderparams.UccCoupon) settings);
			break;	
		case UpcA:
			ret=Set_UpcA((com.mellerix.barcode.decoderparams.UpcA) settings);
			break;
		case UpcE:
			ret=Set_UpcE((com.mellerix.barcode.decoderparams.UpcE) settings);
			break;
		case UpcE1:
			ret=Set_UpcE1((com.mellerix.barcode.decoderparams.UpcE1) settings);
			break;
		case Composite:
			ret=Set_Composite((com.mellerix.barcode.decoderparams.Composite) settings);
			break;
		case USPostal:
			ret=Set_USPostal((com.mellerix.barcode.decoderparams.USPostal) settings);
			break;
		case UKPostal:
			ret=Set_UKPostal((com.mellerix.barcode.decoderparams.UKPostal) settings);
			break;
		case JapanPostal:
			ret=Set_JapanPostal((com.mellerix.barcode.decoderparams.JapanPostal) settings);
			break;
		case AustralianPostal:
			ret=Set_AustralianPostal((com.mellerix.barcode.decoderparams.AustralianPostal) settings);
			break;
		case DutchPostal:
			ret=Set_DutchPostal((com.mellerix.barcode.decoderparams.DutchPostal) settings);
			break;
		case USPSPostal:
			ret=Set_USPSPostal((com.mellerix.barcode.decoderparams.USPSPostal) settings);
			break;
		case UPUFICSPostal:
			ret=Set_UPUFICSPostal((com.mellerix.barcode.decoderparams.UPUFICSPostal) settings);
			break;
		case PDF417:
			ret=Set_PDF417((com.mellerix.barcode.decoderparams.PDF417) settings);
			break;
		case MicroPDF417:
			ret=Set_MicroPDF417((com.mellerix.barcode.decoderparams.MicroPDF417) settings);
			break;
		case DataMatrix:
			ret=Set_DataMatrix((com.mellerix.barcode.decoderparams.DataMatrix) settings);
			break;
		case MaxiCode:
			ret=Set_MaxiCode((com.mellerix.barcode.decoderparams.MaxiCode) settings);
			break;
		case QRCode:
			ret=Set_QRCode((com.mellerix.barcode.decoderparams.QRCode) settings);
			break;
		case MicroQR:
			ret=Set_MicroQR((com.mellerix.barcode.decoderparams.MicroQR) settings);
			break;
		case Aztec:
			ret=Set_Aztec((com.mellerix.barcode.decoderparams.Aztec) settings);
			break;
		case Korean3Of5:
			ret=Set_Korean3Of5((com.mellerix.barcode.decoderparams.Korean3Of5) settings);
			break;

		}

		return ret;
	}

	/**
	 * Get_Symbology()
	 * 
	 * Get specified Symbology data from barcode scanner.
	 * 
	 * param settings - value object of each specified symbology.
	 * 
	 * return ClResult returned by the barcode service.<br>
	 * 						 [Err_NotSupport]The symbology type is not supported.<br>
	 * 						 
	 */
	public ClResult Get_Symbology(com.mellerix.barcode.decoderparams.SymbologyInterface settings)
	{
		ClResult ret=ClResult.Err_NotSupport;

		// This uses the same dispatch as Set_Symbology, with the same null and cast rules. A type
		// with no case leaves Err_NotSupport.
		switch (settings.GetSymbologyType())
		{
		case Codabar:
			ret=Get_Codabar((com.mellerix.barcode.decoderparams.Codabar) settings);
			break;
		case Code11:
			ret=Get_Code11((com.mellerix.barcode.decoderparams.Code11) settings);
			break;
		case Code39:
			ret=Get_Code39((com.mellerix.barcode.decoderparams.Code39) settings);
			break;
		case TriopticCode39:
			ret=Get_TriopticCode39((com.mellerix.barcode.decoderparams.TriopticCode39)  settings);
			break;
		case Code93:
			ret=Get_Code93((com.mellerix.barcode.decoderparams.Code93) settings);
			break;
		case Code128:
			ret=Get_Code128((com.mellerix.barcode.decoderparams.Code128) settings);
			break;
		case GS1128:
			ret=Get_GS1128((com.mellerix.barcode.decoderparams.GS1128) settings);
			break;
		case ISBT128:
			ret=Get_ISBT128((com.mellerix.barcode.decoderparams.ISBT128) settings);
			break;
		case Chinese2Of5:
			ret=Get_Chinese2Of5((com.mellerix.barcode.decoderparams.Chinese2Of5) settings);
			break;
		case Industrial2Of5:
			ret=Get_Industrial2Of5((com.mellerix.barcode.decoderparams.Industrial2Of5) settings);
			break;
		case Interleaved2Of5:
			ret=Get_Interleaved2Of5((com.mellerix.barcode.decoderparams.Interleaved2Of5) settings);
			break;
		case Matrix2Of5:
			ret=Get_Matrix2Of5((com.mellerix.barcode.decoderparams.Matrix2Of5) settings);
			break;
		case GS1DataBar14:
			ret=Get_GS1DataBar14((com.mellerix.barcode.decoderparams.GS1DataBar14) settings);
			break;
		case GS1DataBarExpanded:
			ret=Get_GS1DataBarExpanded((com.mellerix.barcode.decoderparams.GS1DataBarExpanded) settings);
			break;
		case GS1DataBarLimited:
			ret=Get_GS1DataBarLimited((com.mellerix.barcode.decoderparams.GS1DataBarLimited) settings);
			break;
		case Msi:
			ret=Get_Msi((com.mellerix.barcode.decoderparams.Msi) settings);
			break;
		case Ean8:
			ret=Get_Ean8((com.mellerix.barcode.decoderparams.Ean8) settings);
			break;
		case Ean13:
			ret=Get_Ean13((com.mellerix.barcode.decoderparams.Ean13) settings);
			break;
		case UccCoupon:
			ret=Get_UccCoupon((com.mellerix.barcode.decoderparams.UccCoupon) settings);
			break;	
		case UpcA:
			ret=Get_UpcA((com.mellerix.barcode.decoderparams.UpcA) settings);
			break;
		case UpcE:
			ret=Get_UpcE((com.mellerix.barcode.decoderparams.UpcE) settings);
			break;
		case UpcE1:
			ret=Get_UpcE1((com.mellerix.barcode.decoderparams.UpcE1) settings);
			break;
		case Composite:
			ret=Get_Composite((com.mellerix.barcode.decoderparams.Composite) settings);
			break;
		case USPostal:
			ret=Get_USPostal((com.mellerix.barcode.decoderparams.USPostal) settings);
			break;
		case UKPostal:
			ret=Get_UKPostal((com.mellerix.barcode.decoderparams.UKPostal) settings);
			break;
		case JapanPostal:
			ret=Get_JapanPostal((com.mellerix.barcode.decoderparams.JapanPostal) settings);
			break;
		case AustralianPostal:
			ret=Get_AustralianPostal((com.mellerix.barcode.decoderparams.AustralianPostal) settings);
			break;
		case DutchPostal:
			ret=Get_DutchPostal((com.mellerix.barcode.decoderparams.DutchPostal) settings);
			break;
		case USPSPostal:
			ret=Get_USPSPostal((com.mellerix.barcode.decoderparams.USPSPostal) settings);
			break;
		case UPUFICSPostal:
			ret=Get_UPUFICSPostal((com.mellerix.barcode.decoderparams.UPUFICSPostal) settings);
			break;
		case PDF417:
			ret=Get_PDF417((com.mellerix.barcode.decoderparams.PDF417) settings);
			break;
		case MicroPDF417:
			ret=Get_MicroPDF417((com.mellerix.barcode.decoderparams.MicroPDF417) settings);
			break;
		case DataMatrix:
			ret=Get_DataMatrix((com.mellerix.barcode.decoderparams.DataMatrix) settings);
			break;
		case MaxiCode:
			ret=Get_MaxiCode((com.mellerix.barcode.decoderparams.MaxiCode) settings);
			break;
		case QRCode:
			ret=Get_QRCode((com.mellerix.barcode.decoderparams.QRCode) settings);
			break;
		case MicroQR:
			ret=Get_MicroQR((com.mellerix.barcode.decoderparams.MicroQR) settings);
			break;
		case Aztec:
			ret=Get_Aztec((com.mellerix.barcode.decoderparams.Aztec) settings);
			break;
		case Korean3Of5:
			ret=Get_Korean3Of5((com.mellerix.barcode.decoderparams.Korean3Of5) settings);
			break;
		}
		
		// Only the result code is returned, so any settings read from the scanner can only come
		// back through the passed object.
		return ret;
	}
	
	/**
	 * Set_Code39()
	 * 
	 * Set specified Code39 Symbology Data.
	 * 
	 * param settings - Code39 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Set_Code39(com.mellerix.barcode.decoderparams.Code39 settings)
	{
		// This wrapper is private and is reached only from Set_Symbology after the cast. Like
		// every Set_ wrapper below, it hands the object to the API and returns the service's
		// result unchanged.
		return mReaderManagerAPI.SetCode39(settings);
	}
	
	/**
	 * Get_Code39()
	 * 
	 * Get specified Code39 Symbology Data.
	 * 
	 * param settings - Code39 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Get_Code39(com.mellerix.barcode.decoderparams.Code39 settings)
	{
		// This wrapper is reached only from Get_Symbology. Like every Get_ wrapper below, it
		// passes the same object on and returns only the result code.
		return mReaderManagerAPI.GetCode39(settings);
	}	

	/**
	 * Set_TriopticCode39()
	 * 
	 * Set specified TriopticCode39 Symbology Data.
	 * 
	 * param settings - TriopticCode39 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Set_TriopticCode39(com.mellerix.barcode.decoderparams.TriopticCode39 settings)
	{
		return mReaderManagerAPI.SetTriopticCode39(settings);
	}
	
	/**
	 * Get_TriopticCode39()
	 * 
	 * Get specified TriopticCode39 Symbology Data.
	 * 
	 * param settings - TriopticCode39 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Get_TriopticCode39(com.mellerix.barcode.decoderparams.TriopticCode39 settings)
	{
		return mReaderManagerAPI.GetTriopticCode39(settings);
	}	

	/**
	 * Set_Korean3Of5()
	 * 
	 * Set specified Korean3Of5 Symbology Data.
	 * 
	 * param settings - Korean3Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Set_Korean3Of5(com.mellerix.barcode.decoderparams.Korean3Of5 settings)
	{
		return mReaderManagerAPI.SetKorean3Of5(settings);
	}
	
	/**
	 * Get_Korean3Of5()
	 * 
	 * Get specified Korean3Of5 Symbology Data.
	 * 
	 * param settings - Korean3Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Get_Korean3Of5(com.mellerix.barcode.decoderparams.Korean3Of5 settings)
	{
		return mReaderManagerAPI.GetKorean3Of5(settings);
	}	
		
	/**
	 * Set_Code93()
	 * 
	 * Set specified Code93 Symbology Data.
	 * 
	 * param settings - Code93 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Set_Code93(com.mellerix.barcode.decoderparams.Code93 settings)
	{
		return mReaderManagerAPI.SetCode93(settings);
	}
	
	/**
	 * Get_Code93()
	 * 
	 * Get specified Code93 Symbology Data.
	 * 
	 * param settings - Code93 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_Code93(com.mellerix.barcode.decoderparams.Code93 settings)
	{
		return mReaderManagerAPI.GetCode93(settings);
	}	
	
	/**
	 * Set_Code11()
	 * 
	 * Set specified Code11 Symbology Data.
	 * 
	 * param settings - Code11 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Set_Code11(com.mellerix.barcode.decoderparams.Code11 settings)
	{
		return mReaderManagerAPI.SetCode11(settings);
	}
	
	/**
	 * Get_Code11()
	 * 
	 * Get specified Code11 Symbology Data.
	 * 
	 * param settings - Code11 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_Code11(com.mellerix.barcode.decoderparams.Code11 settings)
	{
		return mReaderManagerAPI.GetCode11(settings);
	}	
	
	/**
	 * Set_Codabar()
	 * 
	 * Set specified Codabar Symbology Data.
	 * 
	 * param settings - Codabar value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Set_Codabar(com.mellerix.barcode.decoderparams.Codabar settings)
	{
		return mReaderManagerAPI.SetCodabar(settings);
	}
	
	/**
	 * Get_Codabar()
	 * 
	 * Get specified Codabar Symbology Data.
	 * 
	 * param settings - Codabar value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_Codabar(com.mellerix.barcode.decoderparams.Codabar settings)
	{
		return mReaderManagerAPI.GetCodabar(settings);
	}	
	
	/**
	 * Set_Code128()
	 * 
	 * Set specified Code128 Symbology Data.
	 * 
	 * param settings - Code128 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Set_Code128(com.mellerix.barcode.decoderparams.Code128 settings)
	{
		return mReaderManagerAPI.SetCode128(settings);
	}
	
	/**
	 * Get_Code128()
	 * 
	 * Get specified Code128 Symbology Data.
	 * 
	 * param settings - Code128 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_Code128(com.mellerix.barcode.decoderparams.Code128 settings)
	{
		return mReaderManagerAPI.GetCode128(settings);
	}
	
	/**
	 * Set_GS1128()
	 * 
	 * Set specified GS1128 Symbology Data.
	 * 
	 * param settings - GS1128 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Set_GS1128(com.mellerix.barcode.decoderparams.GS1128 settings)
	{
		return mReaderManagerAPI.SetGS1128(settings);
	}
	
	/**
	 * Get_GS1128()
	 * 
	 * Get specified GS1128 Symbology Data.
	 * 
	 * param settings - GS1128 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Get_GS1128(com.mellerix.barcode.decoderparams.GS1128 settings)
	{
		return mReaderManagerAPI.GetGS1128(settings);
	}
	
	/**
	 * Set_ISBT128()
	 * 
	 * Set specified ISBT128 Symbology Data.
	 * 
	 * param settings - ISBT128 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Set_ISBT128(com.mellerix.barcode.decoderparams.ISBT128 settings)
	{
		return mReaderManagerAPI.SetISBT128(settings);
	}
	
	/**
	 * Get_ISBT128()
	 * 
	 * Get specified ISBT128 Symbology Data.
	 * 
	 * param settings - ISBT128 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Get_ISBT128(com.mellerix.barcode.decoderparams.ISBT128 settings)
	{
		return mReaderManagerAPI.GetISBT128(settings);
	}
	
	/**
	 * Set_Chinese2Of5()
	 * 
	 * Set specified Chinese2Of5 Symbology Data.
	 * 
	 * param settings - Chinese2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Set_Chinese2Of5(com.mellerix.barcode.decoderparams.Chinese2Of5 settings)
	{
		return mReaderManagerAPI.SetChinese2Of5(settings);
	}
	
	/**
	 * Get_Chinese2Of5()
	 * 
	 * Get specified Chinese2Of5 Symbology Data.
	 * 
	 * param settings - Chinese2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_Chinese2Of5(com.mellerix.barcode.decoderparams.Chinese2Of5 settings)
	{
		return mReaderManagerAPI.GetChinese2Of5(settings);
	}
	
	/**
	 * Set_Industrial2Of5()
	 * 
	 * Set specified Industrial2Of5 Symbology Data.
	 * 
	 * param settings - Industrial2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Set_Industrial2Of5(com.mellerix.barcode.decoderparams.Industrial2Of5 settings)
	{
		return mReaderManagerAPI.SetIndustrial2Of5(settings);
	}
	
	/**
	 * Get_Industrial2Of5()
	 * 
	 * Get specified Industrial2Of5 Symbology Data.
	 * 
	 * param settings - Industrial2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */
	private ClResult Get_Industrial2Of5(com.mellerix.barcode.decoderparams.Industrial2Of5 settings)
	{
		return mReaderManagerAPI.GetIndustrial2Of5(settings);
	}
	
	/**
	 * Set_Interleaved2Of5()
	 * 
	 * Set specified Interleaved2Of5 Symbology Data.
	 * 
	 * param settings - Interleaved2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Set_Interleaved2Of5(com.mellerix.barcode.decoderparams.Interleaved2Of5 settings)
	{
		return mReaderManagerAPI.SetInterleaved2Of5(settings);
	}

	/**
	 * Get_Interleaved2Of5()
	 * 
	 * Get specified Interleaved2Of5 Symbology Data.
	 * 
	 * param settings - Interleaved2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_Interleaved2Of5(com.mellerix.barcode.decoderparams.Interleaved2Of5 settings)
	{
		return mReaderManagerAPI.GetInterleaved2Of5(settings);
	}
	
	/**
	 * Set_GS1DataBar14()
	 * 
	 * Set specified GS1DataBar14 Symbology Data.
	 * 
	 * param settings - GS1DataBar14 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Set_GS1DataBar14(com.mellerix.barcode.decoderparams.GS1DataBar14 settings)
	{
		return mReaderManagerAPI.SetGS1DataBar14(settings);
	}
	
	/**
	 * Get_GS1DataBar14()
	 * 
	 * Get specified GS1DataBar14 Symbology Data.
	 * 
	 * param settings - GS1DataBar14 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Get_GS1DataBar14(com.mellerix.barcode.decoderparams.GS1DataBar14 settings)
	{
		return mReaderManagerAPI.GetGS1DataBar14(settings);
	}	
	
	/**
	 * Set_GS1DataBarExpanded()
	 * 
	 * Set specified GS1DataBarExpanded Symbology Data.
	 * 
	 * param settings - GS1DataBarExpanded value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Set_GS1DataBarExpanded(com.mellerix.barcode.decoderparams.GS1DataBarExpanded settings)
	{
		return mReaderManagerAPI.SetGS1DataBarExpanded(settings);
	}
	
	/**
	 * Get_GS1DataBarExpanded()
	 * 
	 * Get specified GS1DataBarExpanded Symbology Data.
	 * 
	 * param settings - GS1DataBarExpanded value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_GS1DataBarExpanded(com.mellerix.barcode.decoderparams.GS1DataBarExpanded settings)
	{
		return mReaderManagerAPI.GetGS1DataBarExpanded(settings);
	}	
	
	/**
	 * Set_GS1DataBarLimited()
	 * 
	 * Set specified GS1DataBarLimited Symbology Data.
	 * 
	 * param settings - GS1DataBarLimited value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Set_GS1DataBarLimited(com.mellerix.barcode.decoderparams.GS1DataBarLimited settings)
	{
		return mReaderManagerAPI.SetGS1DataBarLimited(settings);
	}
	
	/**
	 * Get_GS1DataBarLimited()
	 * 
	 * Get specified GS1DataBarLimited Symbology Data.
	 * 
	 * param settings - GS1DataBarLimited value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_GS1DataBarLimited(com.mellerix.barcode.decoderparams.GS1DataBarLimited settings)
	{
		return mReaderManagerAPI.GetGS1DataBarLimited(settings);
	}

	/**
	 * Set_Msi()
	 * 
	 * Set specified Msi Symbology Data.
	 * 
	 * param settings - Msi value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Set_Msi(com.mellerix.barcode.decoderparams.Msi settings)
	{
		return mReaderManagerAPI.SetMsi(settings);
	}

	/**
	 * Get_Msi()
	 * 
	 * Get specified Msi Symbology Data.
	 * 
	 * param settings - Msi value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	private ClResult Get_Msi(com.mellerix.barcode.decoderparams.Msi settings)
	{
		return mReaderManagerAPI.GetMsi(settings);
	}
	
	/**
	 * Set_Ean8()
	 * 
	 * Set specified Ean8 Symbology Data.
	 * 
	 * param settings - Ean8 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Set_Ean8(com.mellerix.barcode.decoderparams.Ean8 settings)
	{
		return mReaderManagerAPI.SetEan8(settings);
	}
	
	/**
	 * Get_Ean8()
	 * 
	 * Get specified Ean8 Symbology Data.
	 * 
	 * param settings - Ean8 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	private ClResult Get_Ean8(com.mellerix.barcode.decoderparams.Ean8 settings)
	{
		return mReaderManagerAPI.GetEan8(settings);
	}
	
	/**
	 * Set_Ean13()
	 * 
	 * Set specified Ean13 Symbology Data.
	 * 
	 * param settings - Ean13 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Set_Ean13(com.mellerix.barcode.decoderparams.Ean13 settings)
	{
		return mReaderManagerAPI.SetEan13(settings);
	}
	
	/**
	 * Get_Ean13()
	 * 
	 * Get specified Ean13 Symbology Data.
	 * 
	 * param settings - Ean13 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Get_Ean13(com.mellerix.barcode.decoderparams.Ean13 settings)
	{
		return mReaderManagerAPI.GetEan13(settings);
	}	
	
	/**
	 * Set_UpcA()
	 * 
	 * Set specified UpcA Symbology Data.
	 * 
	 * param settings - UpcA value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Set_UpcA(com.mellerix.barcode.decoderparams.UpcA settings)
	{
		return mReaderManagerAPI.SetUpcA(settings);
	}	
	
	/**
	 * Get_UpcA()
	 * 
	 * Get specified UpcA Symbology Data.
	 * 
	 * param settings - UpcA value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Get_UpcA(com.mellerix.barcode.decoderparams.UpcA settings)
	{
		return mReaderManagerAPI.GetUpcA(settings);
	}	
	
	/**
	 * Set_UpcE()
	 * 
	 * Set specified UpcE Symbology Data.
	 * 
	 * param settings - UpcE value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Set_UpcE(com.mellerix.barcode.decoderparams.UpcE settings)
	{
		return mReaderManagerAPI.SetUpcE(settings);
	}	
	
	/**
	 * Get_UpcE()
	 * 
	 * Get specified UpcE Symbology Data.
	 * 
	 * param settings - UpcE value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Get_UpcE(com.mellerix.barcode.decoderparams.UpcE settings)
	{
		return mReaderManagerAPI.GetUpcE(settings);
	}	

	/**
	 * Set_UccCoupon()
	 * 
	 * Set specified UccCoupon Symbology Data.
	 * 
	 * param settings - UccCoupon value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */					
	private ClResult Set_UccCoupon(com.mellerix.barcode.decoderparams.UccCoupon settings)
	{
		return mReaderManagerAPI.SetUccCoupon(settings);
	}
	
	/**
	 * Get_UccCoupon()
	 * 
	 * Get specified UccCoupon Symbology Data.
	 * 
	 * param settings - UccCoupon value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */				
	private ClResult Get_UccCoupon(com.mellerix.barcode.decoderparams.UccCoupon settings)
	{
		return mReaderManagerAPI.GetUccCoupon(settings);
	}	
	
	/**
	 * Set_UpcE1()
	 * 
	 * Set specified UpcE1 Symbology Data.
	 * 
	 * param settings - UpcE1 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Set_UpcE1(com.mellerix.barcode.decoderparams.UpcE1 settings)
	{
		return mReaderManagerAPI.SetUpcE1(settings);
	}	
	
	/**
	 * Get_UpcE1()
	 * 
	 * Get specified UpcE1 Symbology Data.
	 * 
	 * param settings - UpcE1 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Get_UpcE1(com.mellerix.barcode.decoderparams.UpcE1 settings)
	{
		return mReaderManagerAPI.GetUpcE1(settings);
	}
	
	/**
	 * Set_Matrix2Of5()
	 * 
	 * Set specified Matrix2Of5 Symbology Data.
	 * 
	 * param settings - Matrix2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Set_Matrix2Of5(com.mellerix.barcode.decoderparams.Matrix2Of5 settings)
	{
		return mReaderManagerAPI.SetMatrix2Of5(settings);
	}	
	
	/**
	 * Get_Matrix2Of5()
	 * 
	 * Get specified Matrix2Of5 Symbology Data.
	 * 
	 * param settings - Matrix2Of5 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	private ClResult Get_Matrix2Of5(com.mellerix.barcode.decoderparams.Matrix2Of5 settings)
	{
		return mReaderManagerAPI.GetMatrix2Of5(settings);
	}

	/**
	 * Set_Decoders_Status()
	 * 
	 * Set Decoders(all Symbologies) active/inactive status to barcode scanner.
	 * 
	 * param settings - Decoders value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	public ClResult Set_Decoders_Status(Decoders settings)
	{
		// This sets the on/off state of all decoders in one call through the service's symbology
		// switch. It is separate from the per-symbology settings that Set_Symbology sends.
		return mReaderManagerAPI.SetSymbologySwitch(settings);
	}

	/**
	 * Get_Decoders_Status()
	 * 
	 * Get Decoders(all Symbologies) active/inactive status from barcode scanner.
	 * 
	 * param settings - Decoders value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	public ClResult Get_Decoders_Status(Decoders settings)
	{
		// Only the result code comes back, so the switch states have to be read from the passed
		// Decoders object.
		return mReaderManagerAPI.GetSymbologySwitch(settings);
	}
		
	/**
	 * Set_UserPreferences()
	 * 
	 * Set various reader functions settings to barcode scanner.
	 * 
	 * param settings - UserPreference value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	public ClResult Set_UserPreferences(UserPreference settings)
	{
		// Like every forwarding method here, this needs a prior successful InitInstance, because
		// mReaderManagerAPI is dereferenced without a check.
		return mReaderManagerAPI.SetUserPreferences(settings);
	}	

	/**
	 * Get_UserPreferences()
	 * 
	 * Get various reader functions settings from barcode scanner.
	 * 
	 * param settings - UserPreference value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	public ClResult Get_UserPreferences(UserPreference settings)
	{
		return mReaderManagerAPI.GetUserPreferences(settings);
	}

	/**
	 * Set_NotificationParams()
	 * 
	 * Set notification settings to barcode scanner.
	 * 
	 * param settings - NotificationParams value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	public ClResult Set_NotificationParams(NotificationParams settings)
	{
		return mReaderManagerAPI.SetNotificationParams(settings);
	}	
	
	/**
	 * Get_NotificationParams()
	 * 
	 * Get notification settings from barcode scanner.
	 * 
	 * param settings - NotificationParams value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	public ClResult Get_NotificationParams(NotificationParams settings)
	{
		return mReaderManagerAPI.GetNotificationParams(settings);
	}

	/**
	 * Set_ReaderOutputConfiguration()
	 * 
	 * Set the data output settings of the barcode scanner.
	 * 
	 * param settings - ReaderOutputConfiguration value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	public ClResult Set_ReaderOutputConfiguration(com.mellerix.barcode.decoderparams.ReaderOutputConfiguration settings)
	{
		// This forwards to the service's data output settings call, which carries a different name
		// from this method.
		return mReaderManagerAPI.SetDataOutputSettings(settings);
	}
	
	/**
	 * Get_ReaderOutputConfiguration()
	 * 
	 * Get the data output settings of the barcode scanner.
	 * 
	 * param settings - ReaderOutputConfiguration value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */	
	public ClResult Get_ReaderOutputConfiguration(com.mellerix.barcode.decoderparams.ReaderOutputConfiguration settings)
	{
		// As with the other getters, the values read come back only through the passed object.
		return mReaderManagerAPI.GetDataOutputSettings(settings);
	}

	/**
	 * isReaderServiceRunning()
	 * 
	 * BReaderService state detection.
	 * 
	 * return status of BReaderService
	 */		
	private boolean isReaderServiceRunning()
	{
		boolean bRunning=false;
		
		// This is the same check as in InitInstance, but it uses the stored mContext, so it needs
		// a prior successful InitInstance. The system is queried on every call, so the answer can
		// differ between construction and Release.
		List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(
				new Intent().setClassName("com.mellerix.clbarcodeservice", "com.mellerix.clbarcodeservice.MainService"), 0);
		for (ResolveInfo info : list) 
		{
			// As in InitInstance, only the class name is compared, and the loop does not stop at
			// the first match.
			if ("com.mellerix.clbarcodeservice.MainService".equals(info.serviceInfo.name))
			{
				bRunning=true;
						
			}			
		}	
		
		return bRunning;
	}

	/**
	 * ResetReaderToDefault()
	 * 
	 * Return barcode scanner to hardware default settings.
	 * 
	 * return ClResult ....see Set_Symbology
	 */		
	public ClResult ResetReaderToDefault()
	{
		// This acts on the scanner through the service. None of the fields held in this class are
		// changed.
		return mReaderManagerAPI.Reset_Reader_To_Default();
	}
	
	/**
	 * SetActive() / GetActive()
	 * 
	 * Set or get the active state of the reader library.
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	public ClResult SetActive(boolean bActive)
	{
		// This call does not take the trigger lock, unlike SoftScanTrigger and
		// SoftwareTriggerAndGetDataFromKeyboardEmulation.
		return mReaderManagerAPI.SetActive(bActive);
	}

	public boolean GetActive()
	{
		// The state is read from the service on each call and is not kept in this class.
		return mReaderManagerAPI.GetActive();
	}

//Additional Interface
	
	/**
	 * Get_Composite()/Set_Composite()
	 * 
	 * Get or Set Composite value to barcode scanner. 
	 * 
	 * param settings - Composite value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_Composite(com.mellerix.barcode.decoderparams.Composite settings)
	{
		return mReaderManagerAPI.GetComposite(settings);
	}
	
	/**
	 * This is private and reached only through the Composite case of Set_Symbology. Get_Composite
	 * is likewise reached only through Get_Symbology.
	 */
	private ClResult Set_Composite(com.mellerix.barcode.decoderparams.Composite settings)
	{
		return mReaderManagerAPI.SetComposite(settings);
	}		

	/**
	 * Get_USPostal()/Set_USPostal()
	 * 
	 * Get or Set USPostal value to barcode scanner. 
	 * 
	 * param settings - USPostal value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_USPostal(com.mellerix.barcode.decoderparams.USPostal settings)
	{
		return mReaderManagerAPI.GetUSPostal(settings);
	}
	
	private ClResult Set_USPostal(com.mellerix.barcode.decoderparams.USPostal settings)
	{
		return mReaderManagerAPI.SetUSPostal(settings);
	}	

	/**
	 * Get_UKPostal()/Set_UKPostal()
	 * 
	 * Get or Set UKPostal value to barcode scanner. 
	 * 
	 * param settings - UKPostal value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_UKPostal(com.mellerix.barcode.decoderparams.UKPostal settings)
	{
		return mReaderManagerAPI.GetUKPostal(settings);
	}
	
	private ClResult Set_UKPostal(com.mellerix.barcode.decoderparams.UKPostal settings)
	{
		return mReaderManagerAPI.SetUKPostal(settings);
	}	
	
	/**
	 * Get_JapanPostal()/Set_JapanPostal()
	 * 
	 * Get or Set JapanPostal value to barcode scanner. 
	 * 
	 * param settings - JapanPostal value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_JapanPostal(com.mellerix.barcode.decoderparams.JapanPostal settings)
	{
		return mReaderManagerAPI.GetJapanPostal(settings);
	}
	
	private ClResult Set_JapanPostal(com.mellerix.barcode.decoderparams.JapanPostal settings)
	{
		return mReaderManagerAPI.SetJapanPostal(settings);
	}		
	
	/**
	 * Get_AustralianPostal()/Set_AustralianPostal()
	 * 
	 * Get or Set AustralianPostal value to barcode scanner. 
	 * 
	 * param settings - AustralianPostal value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_AustralianPostal(com.mellerix.barcode.decoderparams.AustralianPostal settings)
	{
		return mReaderManagerAPI.GetAustralianPostal(settings);
	}
	
	private ClResult Set_AustralianPostal(com.mellerix.barcode.decoderparams.AustralianPostal settings)
	{
		return mReaderManagerAPI.SetAustralianPostal(settings);
	}
	
	/**
	 * Get_DutchPostal()/Set_DutchPostal()
	 * 
	 * Get or Set DutchPostal value to barcode scanner. 
	 * 
	 * param settings - DutchPostal value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_DutchPostal(com.mellerix.barcode.decoderparams.DutchPostal settings)
	{
		return mReaderManagerAPI.GetDutchPostal(settings);
	}
	
	private ClResult Set_DutchPostal(com.mellerix.barcode.decoderparams.DutchPostal settings)
	{
		return mReaderManagerAPI.SetDutchPostal(settings);
	}
	
	/**
	 * Get_USPSPostal()/Set_USPSPostal()
	 * 
	 * Get or Set USPSPostal value to barcode scanner. 
	 * 
	 * param settings - USPSPostal value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_USPSPostal(com.mellerix.barcode.decoderparams.USPSPostal settings)
	{
		return mReaderManagerAPI.GetUSPSPostal(settings);
	}
	
	private ClResult Set_USPSPostal(com.mellerix.barcode.decoderparams.USPSPostal settings)
	{
		return mReaderManagerAPI.SetUSPSPostal(settings);
	}	
	
	/**
	 * Get_UPUFICSPostal()/Set_UPUFICSPostal()
	 * 
	 * Get or Set UPUFICSPostal value to barcode scanner. 
	 * 
	 * param settings - UPUFICSPostal value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_UPUFICSPostal(com.mellerix.barcode.decoderparams.UPUFICSPostal settings)
	{
		return mReaderManagerAPI.GetUPUFICSPostal(settings);
	}
	
	private ClResult Set_UPUFICSPostal(com.mellerix.barcode.decoderparams.UPUFICSPostal settings)
	{
		return mReaderManagerAPI.SetUPUFICSPostal(settings);
	}	

	/**
	 * Get_PDF417()/Set_PDF417()
	 * 
	 * Get or Set PDF417 value to barcode scanner. 
	 * 
	 * param settings - PDF417 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_PDF417(com.mellerix.barcode.decoderparams.PDF417 settings)
	{
		return mReaderManagerAPI.GetPDF417(settings);
	}
	
	private ClResult Set_PDF417(com.mellerix.barcode.decoderparams.PDF417 settings)
	{
		return mReaderManagerAPI.SetPDF417(settings);
	}		
	
	/**
	 * Get_MicroPDF417()/Set_MicroPDF417()
	 * 
	 * Get or Set MicroPDF417 value to barcode scanner. 
	 * 
	 * param settings - MicroPDF417 value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_MicroPDF417(com.mellerix.barcode.decoderparams.MicroPDF417 settings)
	{
		return mReaderManagerAPI.GetMicroPDF417(settings);
	}
	
	private ClResult Set_MicroPDF417(com.mellerix.barcode.decoderparams.MicroPDF417 settings)
	{
		return mReaderManagerAPI.SetMicroPDF417(settings);
	}		
	
	/**
	 * Get_DataMatrix()/Set_DataMatrix()
	 * 
	 * Get or Set DataMatrix value to barcode scanner. 
	 * 
	 * param settings - DataMatrix value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_DataMatrix(com.mellerix.barcode.decoderparams.DataMatrix settings)
	{
		return mReaderManagerAPI.GetDataMatrix(settings);
	}
	
	private ClResult Set_DataMatrix(com.mellerix.barcode.decoderparams.DataMatrix settings)
	{
		return mReaderManagerAPI.SetDataMatrix(settings);
	}		
	
	/**
	 * Get_MaxiCode()/Set_MaxiCode()
	 * 
	 * Get or Set MaxiCode value to barcode scanner. 
	 * 
	 * param settings - MaxiCode value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_MaxiCode(com.mellerix.barcode.decoderparams.MaxiCode settings)
	{
		return mReaderManagerAPI.GetMaxiCode(settings);
	}
	
	private ClResult Set_MaxiCode(com.mellerix.barcode.decoderparams.MaxiCode settings)
	{
		return mReaderManagerAPI.SetMaxiCode(settings);
	}		
	
	/**
	 * Get_QRCode()/Set_QRCode()
	 * 
	 * Get or Set QRCode value to barcode scanner. 
	 * 
	 * param settings - QRCode value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_QRCode(com.mellerix.barcode.decoderparams.QRCode settings)
	{
		return mReaderManagerAPI.GetQRCode(settings);
	}
	
	private ClResult Set_QRCode(com.mellerix.barcode.decoderparams.QRCode settings)
	{
		return mReaderManagerAPI.SetQRCode(settings);
	}		

	/**
	 * Get_MicroQR()/Set_MicroQR()
	 * 
	 * Get or Set MicroQR value to barcode scanner. 
	 * 
	 * param settings - MicroQR value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_MicroQR(com.mellerix.barcode.decoderparams.MicroQR settings)
	{
		return mReaderManagerAPI.GetMicroQR(settings);
	}	
	
	private ClResult Set_MicroQR(com.mellerix.barcode.decoderparams.MicroQR settings)
	{
		return mReaderManagerAPI.SetMicroQR(settings);
	}	
	
	/**
	 * Get_Aztec()/Set_Aztec()
	 * 
	 * Get or Set Aztec value to barcode scanner. 
	 * 
	 * param settings - Aztec value object
	 * 
	 * return ClResult ....see Set_Symbology
	 */			
	
	private ClResult Get_Aztec(com.mellerix.barcode.decoderparams.Aztec settings)
	{
		return mReaderManagerAPI.GetAztec(settings);
	}
	
	private ClResult Set_Aztec(com.mellerix.barcode.decoderparams.Aztec settings)
	{
		return mReaderManagerAPI.SetAztec(settings);
	}	

	/**
	 * This is the counterpart of SoftScanTrigger. Both only set the software trigger flag, this
	 * one to false and that one to true.
	 */
	public void SoftwareTriggerAndGetDataFromKeyboardEmulation()
	{
		// This writes false under the same lock that SoftScanTrigger uses to write true. Whichever
		// block runs last decides the stored flag.
		synchronized (mMyReaderManagerSemaphore)
		{	
			mReaderManagerAPI.SetSoftwareTriggerBool(false);		
		}		  
	}


}
