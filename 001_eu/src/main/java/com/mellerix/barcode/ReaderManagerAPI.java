package com.mellerix.barcode;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.barcode.decoder.BcReaderType;
import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Decoders;
import com.mellerix.barcode.decoderparams.AustralianPostal;
import com.mellerix.barcode.decoderparams.Aztec;
import com.mellerix.barcode.decoderparams.Chinese2Of5;
import com.mellerix.barcode.decoderparams.Codabar;
import com.mellerix.barcode.decoderparams.Code11;
import com.mellerix.barcode.decoderparams.Code128;
import com.mellerix.barcode.decoderparams.Code39;
import com.mellerix.barcode.decoderparams.Code93;
import com.mellerix.barcode.decoderparams.Composite;
import com.mellerix.barcode.decoderparams.DataMatrix;
import com.mellerix.barcode.decoderparams.DutchPostal;
import com.mellerix.barcode.decoderparams.Ean13;
import com.mellerix.barcode.decoderparams.Ean8;
import com.mellerix.barcode.decoderparams.GS1128;
import com.mellerix.barcode.decoderparams.GS1DataBar14;
import com.mellerix.barcode.decoderparams.GS1DataBarExpanded;
import com.mellerix.barcode.decoderparams.GS1DataBarLimited;
import com.mellerix.barcode.decoderparams.ISBT128;
import com.mellerix.barcode.decoderparams.Industrial2Of5;
import com.mellerix.barcode.decoderparams.Interleaved2Of5;
import com.mellerix.barcode.decoderparams.JapanPostal;
import com.mellerix.barcode.decoderparams.Korean3Of5;
import com.mellerix.barcode.decoderparams.Matrix2Of5;
import com.mellerix.barcode.decoderparams.MaxiCode;
import com.mellerix.barcode.decoderparams.MicroPDF417;
import com.mellerix.barcode.decoderparams.MicroQR;
import com.mellerix.barcode.decoderparams.Msi;
import com.mellerix.barcode.decoderparams.NotificationParams;
import com.mellerix.barcode.decoderparams.PDF417;
import com.mellerix.barcode.decoderparams.QRCode;
import com.mellerix.barcode.decoderparams.ReaderOutputConfiguration;
import com.mellerix.barcode.decoderparams.TriopticCode39;
import com.mellerix.barcode.decoderparams.UKPostal;
import com.mellerix.barcode.decoderparams.UPUFICSPostal;
import com.mellerix.barcode.decoderparams.USPSPostal;
import com.mellerix.barcode.decoderparams.USPostal;
import com.mellerix.barcode.decoderparams.UccCoupon;
import com.mellerix.barcode.decoderparams.UpcA;
import com.mellerix.barcode.decoderparams.UpcE;
import com.mellerix.barcode.decoderparams.UpcE1;
import com.mellerix.barcode.decoderparams.UserPreference;
import com.mellerix.barcodebase.IBarcodeReaderServiceInterface;
import com.mellerix.barcodebase.ReaderDataStruct;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Client-side wrapper around the barcode reader service's binder interface. Each Set method sends
 * one settings object to the service. Each Get method passes one for the service to fill. Both
 * turn the service's int reply into a ClResult. The service must be bound through
 * bindBReaderService before any of them is called.
 */
public class ReaderManagerAPI extends Application implements Serializable
{
	/**
	 * Single shared instance, set by GetInstance and cleared by deinit.
	 */
	private static  ReaderManagerAPI _instance = null;
	/**
	 * Shared by all callers; holds the Context from the most recent GetInstance call.
	 */
	private static  Context context = null;
	/**
	 * The Context that bound conn, so that the unbind goes through the same one.
	 */
	private Context boundContext = null;
	/**
	 * True only between onServiceConnected and unbindBReaderService. It stops bindBReaderService
	 * from binding again and lets unbindBReaderService skip when nothing is connected.
	 */
	private boolean bindServiceFlag = false;
	/**
	 * Binder proxy to the reader service. It stays null until onServiceConnected runs.
	 */
	IBarcodeReaderServiceInterface mService = null;

    protected ReaderDataStruct[] m_rds;

    /**
     * Passed to both bindService and unbindService. The same object has to be used for both so
     * that the unbind matches the bind.
     */
    public ServiceConnection conn = new ServiceConnection() {


        // Runs on the main thread once the bind started by bindBReaderService completes. This is
        // the only place where mService and bindServiceFlag become set.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mService is assigned before bindServiceFlag and before the broadcast. A receiver of
            // SERVICE_CONNECTED can therefore call the Set and Get methods right away.
            mService = IBarcodeReaderServiceInterface.Stub.asInterface(service);
            bindServiceFlag = true;
            // Notify listeners that the reader service is now bound
            Intent intent = new Intent("com.mellerix.barcodebaseapi.SERVICE_CONNECTED");
            intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
            // Sent through the static context, which is the Context passed to the latest
            // GetInstance call.
            context.sendBroadcast(intent);
            Log.d("ReaderManager", "onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Returns the process-wide instance, creating it on first use or after deinit. The object is
     * built with new rather than by the framework. Binding goes through the static context, not
     * through this object.
     */
    public static ReaderManagerAPI GetInstance(Context ctx){
        // The static context is replaced on every call, even when the instance already exists.
        // Binding and the connected broadcast therefore use whichever Context was passed last;
        // unbinding uses the Context that bound.
        context = ctx;

        if (_instance == null){
            _instance = new ReaderManagerAPI();

        }
        // The hash code in the log shows whether separate callers share one instance.
        Log.i("ReaderManager", "_instance(ReaderManagerAPI) hashcode is " + _instance.hashCode());

        return _instance;
    }

    /**
     * Creates nothing: returns null before the first GetInstance call and after deinit.
     */
    public static ReaderManagerAPI GetExistInstance() {
        return _instance;
    }

	/**
	 * Only drops the static reference and does not unbind conn. Call unbindBReaderService first if
	 * the connection should end. The next GetInstance builds a new object with bindServiceFlag
	 * false and a null mService.
	 */
	public void deinit() throws SecurityException, IOException, InvalidParameterException
	{
		_instance = null;
	}


	

	// ******************************************** KR3Of5 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * <b>RF_Err_IllegalWhenDisabled</b> - if symbology is disabled. possible return code if isSet_decode is true <br>
	 * 
	 * @param	settings	Instance of Korean3Of5 class, that contains settings for Korean3Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetKorean3Of5(Korean3Of5 settings)
	{
		ClResult result;
    	// Every service call in this class requires that bindBReaderService has been called and
    	// that onServiceConnected has set mService. The assert is only checked when assertions are
    	// enabled. Otherwise a null mService shows up as a NullPointerException from the call
    	// below.
    	assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteKorean3Of5(settings);
			// The int from the service is used as an index into ClResult.values(), so the order of
			// the ClResult constants must match the numbering the service uses. Reordering or
			// inserting a constant changes the meaning of every code. A code below zero or not
			// less than values().length throws ArrayIndexOutOfBoundsException, which the
			// RemoteException handler below does not catch. Every Set and Get method in this class
			// uses this same mapping.
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * In case of success other settings will be filled by reading values from barcode <br>
	 *  
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>S_OK</b> - if data was fetched successfully <br> 
	 * <b>S_ERR</b> - if error raised during process or if data wasn't sent to barcode due to some error <br>
	 * <b>RF_Err_TimeOut</b> - if error raised during fetching data from barcode <br>
	 * <b>Err_Unknown</b> - if unknown error was raised <br>
	 *  
	 * @param	settings	Instance of Korean3Of5 class, that used for receiving data from barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetKorean3Of5(Korean3Of5 settings)
	{
		ClResult result;
    	assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadKorean3Of5(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** TRIOPTIC *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * <b>RF_Err_IllegalWhenDisabled</b> - if symbology is disabled. possible return code if isSet_decode is true <br>
	 * 
	 * @param	settings	Instance of TriopticCode39 class, that contains settings for TriopticCode39 symbology barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetTriopticCode39(TriopticCode39 settings)
	{
		ClResult result;
    	assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteTriopticCode39(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * In case of success other settings will be filled by reading values from barcode <br>
	 *  
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>S_OK</b> - if data was fetched successfully <br> 
	 * <b>S_ERR</b> - if error raised during process or if data wasn't sent to barcode due to some error <br>
	 * <b>RF_Err_TimeOut</b> - if error raised during fetching data from barcode <br>
	 * <b>Err_Unknown</b> - if unknown error was raised <br>
	 *  
	 * @param	settings	Instance of TriopticCode39 class, that used for receiving data from barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetTriopticCode39(TriopticCode39 settings)
	{
		ClResult result;
    	assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadTriopticCode39(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** CODE93 *************************************** //
	/**
	 * This methods send data to barcode service to configure read settings from barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * <b>RF_Err_IllegalWhenDisabled</b> - if symbology is disabled. possible return code if isSet_decode is true <br>
	 * 
	 * @param	settings	Instance of Code93 class, that contains settings for Code93 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetCode93(Code93 settings)
	{
		ClResult result;
    	// length1 and length2 must each lie in 0..55 inclusive. The checks run before the service
    	// is touched, so a bad value returns Err_InvalidParameter without any remote call.
    	// Example: length1 = 55 passes and 56 is rejected. The setters for Code39, Code11,
    	// Codabar, Matrix2Of5, Industrial2Of5, Interleaved2Of5 and Msi apply the same bounds.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
	    	assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteCode93(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * In case of success other settings will be filled by reading values from barcode <br>
	 *  
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>S_OK</b> - if data was fetched successfully <br> 
	 * <b>S_ERR</b> - if error raised during process or if data wasn't sent to barcode due to some error <br>
	 * <b>RF_Err_TimeOut</b> - if error raised during fetching data from barcode <br>
	 * <b>Err_Unknown</b> - if unknown error was raised <br>
	 *  
	 * @param	settings	Instance of Code93 class, that used for receiving data from barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetCode93(Code93 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadCode93(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** CODE39 *************************************** //
	/**
	 * This methods send data to barcode service to configure barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * <b>RF_Err_IllegalWhenDisabled</b> - if symbology is disabled. possible return code if isSet_decode is true <br>
	 * 
	 * @param	settings	Instance of Code39 class, that contains settings for Code39 barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetCode39(Code39 settings)
	{
		ClResult result;
    	// Same 0..55 bounds on length1 and length2 as SetCode93, checked before any service call.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
			assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteCode39(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods get current settings for <i>Code39 symbology with Barcode Library.<br>
	 * In case of success other settings will be filled by reading values from Barcode Reader <br>
	 *  
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>S_OK</b> - if data was fetched successfully <br> 
	 * <b>S_ERR</b> - if error raised during process or if data wasn't sent to barcode due to some error <br>
	 * <b>RF_Err_TimeOut</b> - if error raised during fetching data from barcode <br>
	 * <b>Err_Unknown</b> - if unknown error was raised <br>
	 *  
	 * @param	settings	Instance of Code39 class, that used for receiving data from barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetCode39(Code39 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadCode39(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	

	// ******************************************** CODE11 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * <b>RF_Err_IllegalWhenDisabled</b> - if symbology is disabled. possible return code if isSet_decode is true <br>
	 * @param	settings	Instance of Code11 class, that contains settings for Code11 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetCode11(Code11 settings)
	{
		ClResult result;
    	// Same 0..55 bounds on length1 and length2 as SetCode93, checked before any service call.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
	    	assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteCode11(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>S_OK</b> - if data was fetched successfully <br> 
	 * <b>S_ERR</b> - if error raised during process or if data wasn't sent to barcode due to some error <br>
	 * <b>RF_Err_TimeOut</b> - if error raised during fetching data from barcode <br>
	 * <b>Err_Unknown</b> - if unknown error was raised <br>
	 * 
	 * @param	settings	Instance of Code11 class, that used for receiving data from barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetCode11(Code11 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadCode11(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** CODABAR *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * <b>RF_Err_IllegalWhenDisabled</b> - if symbology is disabled. possible return code if isSet_decode is true <br>
	 * 
	 * @param	settings	Instance of Codabar class, that contains settings for Codabar barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetCodabar(Codabar settings)
	{
		ClResult result;
    	// Same 0..55 bounds on length1 and length2 as SetCode93, checked before any service call.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
	    	assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteCodabar(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>S_OK</b> - if data was fetched successfully <br> 
	 * <b>S_ERR</b> - if error raised during process or if data wasn't sent to barcode due to some error <br>
	 * <b>RF_Err_TimeOut</b> - if error raised during fetching data from barcode <br>
	 * <b>Err_Unknown</b> - if unknown error was raised <br>
	 * @param	settings	Instance of Codabar class, that used for receiving data from barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetCodabar(Codabar settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadCodabar(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** CODE128 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Code128 class, that contains settings for Code128 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetCode128(Code128 settings)
	{
		ClResult result;
		// Unlike SetCode39, this method has no local range check, so every field goes to the
		// service as set.
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteCode128(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to get settings from barcode reader.<br>
	 * @param	settings	Instance of Code128 class, that contains settings for Code128 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetCode128(Code128 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadCode128(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** CHINESE 2OF5 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Chinese2Of5 class, that contains settings for Chinese2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetChinese2Of5(Chinese2Of5 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteChinese2Of5(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Chinese2Of5 class, that contains settings for Chinese2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetChinese2Of5(Chinese2Of5 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadChinese2Of5(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	return result;		
	}
	
	
	
	// ******************************************** MATRIX2OF5 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Matrix2Of5 class, that contains settings for Matrix2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetMatrix2Of5(Matrix2Of5 settings)
	{
		ClResult result;
    	// Same 0..55 bounds on length1 and length2 as SetCode93, checked before any service call.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
	    	assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteMatrix2Of5(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Matrix2Of5 class, that contains settings for Matrix2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetMatrix2Of5(Matrix2Of5 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadMatrix2Of5(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** INDUSTRIAL2OF5 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Industrial2Of5 class, that contains settings for Industrial2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetIndustrial2Of5(Industrial2Of5 settings)
	{
		ClResult result;
    	// Same 0..55 bounds on length1 and length2 as SetCode93, checked before any service call.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
	    	assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteIndustrial2Of5(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Industrial2Of5 class, that contains settings for Industrial2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetIndustrial2Of5(Industrial2Of5 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadIndustrial2Of5(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** INTERLEAVED2OF5 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Interleaved2Of5 class, that contains settings for Interleaved2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetInterleaved2Of5(Interleaved2Of5 settings)
	{
		ClResult result;
    	// Same 0..55 bounds on length1 and length2 as SetCode93, checked before any service call.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
	    	assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteInterleaved2Of5(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Interleaved2Of5 class, that contains settings for Interleaved2Of5 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetInterleaved2Of5(Interleaved2Of5 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadInterleaved2Of5(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** GS1DATA BAR 14 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of GS1Databar14 class, that contains settings for GS1Databar14 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetGS1DataBar14(GS1DataBar14 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteGS1DataBar14(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of GS1Databar14 class, that contains settings for GS1Databar14 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetGS1DataBar14(GS1DataBar14 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadGS1DataBar14(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** GS1DATA BAR EXPANDED *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 *  
	 * @param	settings	Instance of GS1DatabarExpanded class, that contains settings for GS1DatabarExpanded barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetGS1DataBarExpanded(GS1DataBarExpanded settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteGS1DataBarExpanded(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of GS1DatabarExpanded class, that contains settings for GS1DatabarExpanded barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetGS1DataBarExpanded(GS1DataBarExpanded settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadGS1DataBarExpanded(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** GS1DATA BAR LIMITED *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of GS1DataBarLimited class, that contains settings for GS1DataBarLimited barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetGS1DataBarLimited(GS1DataBarLimited settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteGS1DataBarLimited(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of GS1DatabarLimited class, that contains settings for GS1DatabarLimited barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetGS1DataBarLimited(GS1DataBarLimited settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadGS1DataBarLimited(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** GS1 128 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * 
	 * @param	settings	Instance of GS1128 class, that contains settings for GS1128 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetGS1128(GS1128 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteGS1128(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of GS1128 class, that contains settings for GS1128 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetGS1128(GS1128 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadGS1128(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** ISBT 128 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * <b>Full list of method return codes:</b> <br> 
	 * <b>Err_InvalidParameter</b> - if parameter passed to function is invalid <br>
	 * <b>Err_SendData</b> - if error raised during sending data <br>
	 * <b>RF_Err_OutsideOfRange</b> - if parameter passed to function <br> 
	 * 
	 * @param	settings	Instance of ISBT128 class, that contains settings for ISBT128 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetISBT128(ISBT128 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteISBT128(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of ISBT128 class, that contains settings for ISBT128 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetISBT128(ISBT128 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadISBT128(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** MSI *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Msi class, that contains settings for Msi barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetMsi(Msi settings)
	{
		ClResult result;
    	// Same 0..55 bounds on length1 and length2 as SetCode93, checked before any service call.
    	if ((settings.length1 < 0) || (settings.length1 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.length2 < 0) || (settings.length2 > 55)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
			assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteMsi(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Msi class, that contains settings for Msi barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetMsi(Msi settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadMsi(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** EAN8 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Ean8 class, that contains settings for Ean8 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetEan8(Ean8 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteEan8(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Ean8 class, that contains settings for Ean8 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetEan8(Ean8 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadEan8(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** EAN13 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of Ean13 class, that contains settings for Ean13 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetEan13(Ean13 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteEan13(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Ean13 class, that contains settings for Ean13 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetEan13(Ean13 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadEan13(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** UPCA *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of UpcA class, that contains settings for Upca barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUpcA(UpcA settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUpcA(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of Upca class, that contains settings for Upca barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUpcA(UpcA settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUpcA(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** UPCE *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of UpcE class, that contains settings for UpcE barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUpcE(UpcE settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUpcE(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of UpcE class, that contains settings for UpcE barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUpcE(UpcE settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUpcE(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}

	
	// ******************************************** UPCE1 *************************************** //
	/**
	 * This method send data to barcode service to configure barcode reader according passed settings.<br>
	 * 
	 * @param	settings	Instance of UpcE1 class, that contains settings for UpcE1 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUpcE1(UpcE1 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUpcE1(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read settings from barcode reader.<br>
	 * 
	 * @param	settings	Instance of UpcE1 class, that contains settings for UpcE1 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUpcE1(UpcE1 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUpcE1(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** DECODERS SETTINGS *************************************** //
	/**
	 * This methods send data to barcode service to configure "Decoders" barcode settings.<br>
	 * "Decoders" setting is used for configure symbology settings of barcode reader. This setting controls
	 * availability(enable or disable) an barcode scanning with appropriate encoding settings. 
	 *  
	 * @param	settings	Instance of Decoders class, that contains settings for Decoders settings of barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetSymbologySwitch(Decoders settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteDecodersSettings(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This methods send data to barcode service to read "Decoders" barcode settings.<br>
	 * "Decoders" setting is used for configure symbology settings of barcode reader. This setting controls
	 * availability(enable or disable) an barcode scanning with appropriate encoding settings.
	 *  
	 * @param	settings	Instance of Decoders class, that used for receiving data from barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetSymbologySwitch(Decoders settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadDecodersSettings(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** USER PREFERENCE *************************************** //
	/**
	 * This method send data to barcode service to configure "User Preference" barcode settings.<br> 
	 * 
	 * @param	settings	Instance of UserPreference class, that contains settings for UserPreference settings of barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUserPreferences(UserPreference settings)
	{
		ClResult result;
    	// The checks run in this order, and the first failure decides the result. The inclusive
    	// ranges are addonSecurityLevel 2..30, laserOnTime 500..9900 and timeoutBetweenSameSymbol
    	// 0..9900. Example: addonSecurityLevel = 1 is rejected even if the other two are valid.
    	// laserOnTime = 500 passes and 499 does not.
    	if ((settings.addonSecurityLevel < 2) || (settings.addonSecurityLevel > 30)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.laserOnTime < 500) || (settings.laserOnTime > 9900)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.timeoutBetweenSameSymbol < 0) || (settings.timeoutBetweenSameSymbol > 9900)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
			try {
				int iRet = mService.WriteUserPreferenceSettings(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to read "User Preference" barcode settings.<br> 
	 * 
	 * @param	settings	Instance of UserPreference class, that contains settings for UserPreference settings of barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUserPreferences(UserPreference settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUserPreferenceSettings(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** UCC COUPON *************************************** //
	/**
	 * This method send data to barcode service to get current settings of UccCoupon barcode.<br>
	 * In case of success setting instance will be filled by read values from barcode.<br> 
	 * 
	 * @param	settings	Instance of UccCoupon class, that contains settings for UccCoupon settings of barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUccCoupon(UccCoupon settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUccCoupon(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	/**
	 * This method send data to barcode service to set current settings of UccCoupon barcode.<br> 
	 * 
	 * @param	settings	Instance of UccCoupon class, that contains settings for UccCoupon settings of barcode
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUccCoupon(UccCoupon settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUccCoupon(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** COMPOSITE *************************************** //
	/**
	 * This method send data to barcode service to read settings for Composite type of barcodes.<br>
	 * 
	 * @param	settings	Instance of Composite class, that contains settings for Composite barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetComposite(Composite settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadComposite(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	/**
	 * This method send data to barcode service to set settings for Composite type of barcodes.<br>
	 * 
	 * @param	settings	Instance of Composite class, that contains settings for Composite barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetComposite(Composite settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteComposite(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** US-POSTAL *************************************** //
	/**
	 * This method send data to barcode service to read settings for US-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of USPostal class, that contains settings for US-Postal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUSPostal(USPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUSPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	/**
	 * This method send data to barcode service to set settings for US-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of USPostal class, that contains settings for US-Postal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUSPostal(USPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUSPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** UK-POSTAL *************************************** //
	/**
	 * This method send data to barcode service to read settings for UK-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of UKPostal class, that contains settings for UK-Postal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUKPostal(UKPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUKPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for UK-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of UKPostal class, that contains settings for UK-Postal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUKPostal(UKPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUKPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** JAPAN-POSTAL *************************************** //
	/**
	 * This method send data to barcode service to read settings for Japan-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of JapanPostal class, that contains settings for JapanPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetJapanPostal(JapanPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadJapanPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for Japan-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of JapanPostal class, that contains settings for JapanPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetJapanPostal(JapanPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteJapanPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** AUSTRALIAN-POSTAL *************************************** //
	/**
	 * This method send data to barcode service to read settings for Australian-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of AustralianPostal class, that contains settings for AustralianPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetAustralianPostal(AustralianPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadAustralianPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for Australian-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of AustralianPostal class, that contains settings for AustralianPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetAustralianPostal(AustralianPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteAustralianPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** DUTCH-POSTAL *************************************** //
	/**
	 * This method send data to barcode service to read settings for Dutch-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of DutchPostal class, that contains settings for DutchPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetDutchPostal(DutchPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadDutchPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for Dutch-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of DutchPostal class, that contains settings for DutchPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetDutchPostal(DutchPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteDutchPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** USPS-POSTAL *************************************** //
	/**
	 * This method send data to barcode service to read settings for USPS-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of USPSPostal class, that contains settings for USPSPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUSPSPostal(USPSPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUSPSPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for USPS-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of USPSPostal class, that contains settings for USPSPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUSPSPostal(USPSPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUSPSPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** UPUFICS-POSTAL *************************************** //
	/**
	 * This method send data to barcode service to read settings for UPUFICS-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of UPUFICSPostal class, that contains settings for UPUFICSPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetUPUFICSPostal(UPUFICSPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadUPUFICSPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for UPUFICS-Postal type barcodes.<br>
	 * 
	 * @param	settings	Instance of UPUFICSPostal class, that contains settings for UPUFICSPostal barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetUPUFICSPostal(UPUFICSPostal settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteUPUFICSPostal(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** PDF-417 *************************************** //
	/**
	 * This method send data to barcode service to get settings for PDF417 type barcodes.<br>
	 * 
	 * @param	settings	Instance of PDF417 class, that contains settings for PDF417 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetPDF417(PDF417 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadPDF417(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for PDF417 type barcodes.<br>
	 * 
	 * @param	settings	Instance of PDF417 class, that contains settings for PDF417 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetPDF417(PDF417 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WritePDF417(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** MICRO-PDF417 *************************************** //
	/**
	 * This method send data to barcode service to read settings for MicroPDF417 type barcodes.<br>
	 * 
	 * @param	settings	Instance of MicroPDF417 class, that contains settings for MicroPDF417 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetMicroPDF417(MicroPDF417 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadMicroPDF417(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for MicroPDF417 type barcodes.<br>
	 * 
	 * @param	settings	Instance of MicroPDF417 class, that contains settings for MicroPDF417 barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetMicroPDF417(MicroPDF417 settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteMicroPDF417(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** DATAMATRIX *************************************** //
	/**
	 * This method send data to barcode service to read settings for DataMatrix type barcodes.<br>
	 * 
	 * @param	settings	Instance of DataMatrix class, that contains settings for DataMatrix barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetDataMatrix(DataMatrix settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadDataMatrix(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for DataMatrix type barcodes.<br>
	 * 
	 * @param	settings	Instance of DataMatrix class, that contains settings for DataMatrix barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetDataMatrix(DataMatrix settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteDataMatrix(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** MAXICODE *************************************** //
	/**
	 * This method send data to barcode service to read settings for MaxiCode type barcodes.<br>
	 * 
	 * @param	settings	Instance of MaxiCode class, that contains settings for MaxiCode barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetMaxiCode(MaxiCode settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadMaxiCode(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for MaxiCode type barcodes.<br>
	 * 
	 * @param	settings	Instance of MaxiCode class, that contains settings for MaxiCode barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetMaxiCode(MaxiCode settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteMaxiCode(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** QR-CODE *************************************** //
	/**
	 * This method send data to barcode service to read settings for QRCode type barcodes.<br>
	 * 
	 * @param	settings	Instance of QRCode class, that contains settings for QR barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetQRCode(QRCode settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadQRCode(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for QRCode type barcodes.<br>
	 * 
	 * @param	settings	Instance of QRCode class, that contains settings for QR barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetQRCode(QRCode settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteQRCode(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** MICRO-QR *************************************** //
	/**
	 * This method send data to barcode service to read settings for MicroQR type barcodes.<br>
	 * 
	 * @param	settings	Instance of MicroQR class, that contains settings for MicroQR barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetMicroQR(MicroQR settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadMicroQR(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for MicroQR type barcodes.<br>
	 * 
	 * @param	settings	Instance of MicroQR class, that contains settings for MicroQR barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetMicroQR(MicroQR settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteMicroQR(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	// ******************************************** AZTEC *************************************** //
	/**
	 * This method send data to barcode service to read settings for AZTEC type barcodes.<br>
	 * 
	 * @param	settings	Instance of Aztec class, that contains settings for Aztec barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult GetAztec(Aztec settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadAztec(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * This method send data to barcode service to set settings for AZTEC type barcodes.<br>
	 * 
	 * @param	settings	Instance of Aztec class, that contains settings for Aztec barcodes
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetAztec(Aztec settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.WriteAztec(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	/**
	 * Method for reset barcode reader settings to default.
	 * 
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult Reset_Reader_To_Default()
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ResetToDefault();
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	public ClResult SetNotificationParams(NotificationParams settings)
	{
		ClResult result;
    	// ledDuration must be in 0..5000 and vibrationCounter in 0..10, both inclusive, with
    	// ledDuration checked first. Example: vibrationCounter = 11 gives Err_InvalidParameter
    	// without calling the service.
    	if ((settings.ledDuration < 0) || (settings.ledDuration > 5000)){
    		result = ClResult.Err_InvalidParameter;
    	} else if ((settings.vibrationCounter < 0) || (settings.vibrationCounter > 10)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
			assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteNotificationSettings(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	public ClResult GetNotificationParams(NotificationParams settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadNotificationSettings(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	
	/**
	 * This methods send data to barcode service to enable or disable barcode(decode) functionality of barcode reader.<br>
	 * 
	 * @param	bActive		If this parameter is true method will send to barcode "Set Active" command in other case - "Set Deactive" command <br> <br>
	 * @return	Returns ClResult, that represent the result of function. 
	 */
	public ClResult SetActive(boolean bActive)
	{
		assert mService != null: "Can't bind reader service";
		Log.d("ReaderManager", "SetActive()");
		try {
			mService.SetReaderActive(bActive);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// S_OK is returned on every path. A RemoteException from SetReaderActive is only printed.
		return ClResult.S_OK;
	}
	
	/**
	 * This methods send data to barcode service to get state of barcode from barcode reader.<br>
	 * 
	 * @return	If method succeeded - it returns true if barcode reader is active or false if barcode reader is deactive.
	 */
	public boolean GetActive()
	{
		boolean bRet = false;
		
		assert mService != null: "Can't bind reader service";
		
		try {
			// If the call throws, bRet keeps its initial false, the same value an inactive reader
			// gives.
			bRet = mService.GetReaderActive();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		

		return bRet;
	}

	
	
	public ClResult SetDataOutputSettings(ReaderOutputConfiguration settings)
	{
		ClResult result;
    	// useDelim must be in 0..127 inclusive, the range of a 7-bit value. Values such as 128 or
    	// -1 return Err_InvalidParameter before the service is called.
    	if ((settings.useDelim > 127) || (settings.useDelim < 0)){
    		result = ClResult.Err_InvalidParameter;
    	} else {
			assert mService != null: "Can't bind reader service";
			try {
				int iRet = mService.WriteOutputSettings(settings);
				result = ClResult.values()[iRet];
			} catch (RemoteException e) {
				e.printStackTrace();
				result = ClResult.S_ERR; 
			}
    	}
    	
		return result;		
	}
	
	public ClResult GetDataOutputSettings(ReaderOutputConfiguration settings)
	{
		ClResult result;
		assert mService != null: "Can't bind reader service";
		try {
			int iRet = mService.ReadOutputSettings(settings);
			result = ClResult.values()[iRet];
		} catch (RemoteException e) {
			e.printStackTrace();
			result = ClResult.S_ERR; 
		}
    	
		return result;		
	}
	
	public void SetSoftwareTriggerBool(boolean isSoftTrigger)
	{
		assert mService != null: "Can't bind reader service";
		try {
			// A RemoteException is only printed, and the caller gets no indication of it.
			mService.SetSoftwareTriggerBool(isSoftTrigger);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public BcReaderType GetReaderTypeFromService()
	{
		int value = 0;
		
		assert mService != null: "Can't bind reader service";

		try {
			value = mService.GetScannerType();
		} catch (RemoteException e) {
			
			e.printStackTrace();
		}
		
		// If GetScannerType threw, value is still 0 and is passed to BcReaderType.valueOf as is.
		return BcReaderType.valueOf(value);
	}
	
	public String GetBarcodeServiceVer()
	{
		String sRet = "";
		
		assert mService != null: "Can't bind reader service";

		try {
			// If the call throws, the initial value of sRet is returned.
			sRet = mService.GetServiceVersion();
		} catch (RemoteException e) {
			
			e.printStackTrace();
		}
		
		return sRet;
	}

	/**
	 * Binds only if no connection is up yet. The reader service is looked up through the package
	 * manager, so it has to be installed. If it is not found, the
	 * method returns without binding and mService stays null. Binding is asynchronous: mService is
	 * set later in onServiceConnected, which then sends the SERVICE_CONNECTED broadcast.
	 */
	public void bindBReaderService() {
		if (bindServiceFlag == false) {
			// The running-service list holds only the caller's own services on current Android
			List<ResolveInfo> list = context.getPackageManager().queryIntentServices(
					new Intent().setClassName("com.mellerix.clbarcodeservice", "com.mellerix.clbarcodeservice.MainService"), 0);

			// Bind to the first service found of the barcode service package
			for (ResolveInfo info : list) {
				String servicePackageName = info.serviceInfo.packageName;
				if (servicePackageName.equals("com.mellerix.clbarcodeservice")) {

					Intent intent = new Intent();
					intent.setClassName(servicePackageName, info.serviceInfo.name);
					// BIND_AUTO_CREATE is inherited from Context through Application. It keeps the
					// service created for as long as this binding exists.
					boundContext = context;
					boundContext.bindService(intent, conn, BIND_AUTO_CREATE);
					// Stops at the first matching service, so conn is bound at most once per call.
					return;
				}
			}
		}

	}

	public void unbindBReaderService() {
		// Acts only when bindServiceFlag is true, that is after onServiceConnected has run.
		if (bindServiceFlag == true) {
			boundContext.unbindService(conn);
			// Cleared so that a later bindBReaderService call can bind again.
			bindServiceFlag = false;
			Log.i("ReaderManager", "unbindBReaderService()");
		}
	}
	
}
