/*
 * Bridges an app and the read service over broadcasts. Static methods build a command intent and
 * send it: action ACTION_CMD, addressed to the service package, carrying the command code under
 * CMD_KEY, the last connected device name, and any arguments under EXTRA_1 or EXTRA_2. Replies
 * reach an internal receiver that setRfListener registers for ACTION_FEEDBACK and ACTION_READ. The
 * receiver decodes them into ReaderStatus, TriggerState, ReaderMessage, RfData and BrcData, then
 * calls whichever listener interfaces the single registered listener implements. Commands can be
 * sent without a listener, but nothing is delivered back until setRfListener is called.
 */
package eu.ralvoza.readUtils.rfid;

import static eu.ralvoza.readUtils.common.GlobalIntentValues.ACTION_CMD;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.ACTION_FEEDBACK;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.ACTION_READ;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.CMD_KEY;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.EXTRA_1;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.EXTRA_2;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.READS_LIST_KEY;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_CONNECT;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_CONNECT_TO_LAST;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_DISCONNECT;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_REQUEST_UPDATE;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_RESET;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_SET_ANTENNA_PWR;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_SET_CONFIG;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_SET_EPC_FILTERS;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_SET_FIND_EPC;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_SHOW_PWR_MAN;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_START_BRC_READ;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_START_RF_USER_DATA_READ;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_CMD_WRITE_TAG;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_DEVICE_NAME;
import static eu.ralvoza.readUtils.common.GlobalIntentValues.RF_DEVICE_STATUS;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import eu.ralvoza.readUtils.barcode.BrcData;
import eu.ralvoza.readUtils.common.GlobalIntentValues;
import eu.ralvoza.readUtils.common.ICoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing an RFID reader manager.
 *
 */
public class RfManager {
	/**
	 * Name from the last MSG_CONNECTED status; it is static so the static command methods can
	 * attach it to every command. It stays null until the first connection and is not cleared on
	 * disconnect.
	 */
	private static String deviceName;
	/**
	 * The only listener; setRfListener replaces it, so a second caller takes over delivery from
	 * the first.
	 */
	private ICoreListener rfListener;
	private static RfManager instance;
	
  	/**
  	 * Called for each feedback or read broadcast on the registering context, on the main thread,
  	 * because no handler is given at registration.
  	 */
  	private BroadcastReceiver internalReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while no listener is set are dropped, not queued.
			if (rfListener == null || intent == null)
				return;

			String action = intent.getAction();

			if(GlobalIntentValues.ACTION_READ.equals(action)) {
				// A listener that implements only RfConnectionListener never receives reads.
				if(rfListener instanceof RfDataReadListener) {
					notifyReadDataFromIntent(intent);
				}
			} else if(GlobalIntentValues.ACTION_FEEDBACK.equals(action)) {
				int msgCode = intent.getIntExtra(GlobalIntentValues.MSG_KEY, -1);
				// Trigger changes are checked first and go only to an RfDataReadListener. For a
				// connection-only listener this code falls into the switch, which has no case for
				// it, so it is dropped.
				if (msgCode == GlobalIntentValues.MSG_TRIGGER_STATE_CHANGED && rfListener instanceof RfDataReadListener) {
					((RfDataReadListener) rfListener).onTriggerStateChanged(new TriggerState(intent.getBundleExtra(EXTRA_1)));
				} else if(rfListener instanceof RfConnectionListener) {
					switch (msgCode) {
						case GlobalIntentValues.MSG_CONNECTED:
							ReaderStatus rdStatus = new ReaderStatus(intent.getBundleExtra(RF_DEVICE_STATUS));
                            // Recorded before the callback so that commands sent from inside
                            // onDeviceConnected already carry the name; with a null status Bundle
                            // the name is null.
                            RfManager.deviceName = rdStatus.name;
							((RfConnectionListener) rfListener).onDeviceConnected(rdStatus);
							break;
						case GlobalIntentValues.MSG_DISCONNECTED:
							((RfConnectionListener) rfListener).onDeviceDisconnected();
							break;
						case GlobalIntentValues.MSG_FILED_CONNECTION:
							((RfConnectionListener) rfListener).onFailedConnection();
							break;
						case GlobalIntentValues.MSG_DEVICE_STATUS:
							((RfConnectionListener) rfListener).onStatusChanged(new ReaderStatus(intent.getBundleExtra(RF_DEVICE_STATUS)));
							break;
						case GlobalIntentValues.MSG_GENERIC:
							((RfConnectionListener) rfListener).onReaderMessageReceived(ReaderMessage.fromCode(intent.getStringExtra(EXTRA_1)), intent);
							break;
					}
				}
			}
			
		}
	};
	
	/**
	 * Private, so instances come only from getInstance; the context is not kept.
	 */
	private RfManager(Context ctx){
	}
	
	/**
	 * Returns an RfManager object already initialized.
	 * 
	 * @param ctx Context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static RfManager getInstance(Context ctx) {
		// Created on the first call; later calls return the same object whatever context they
		// pass.
		if (instance == null) {
			instance = new RfManager(ctx);
		}
		return instance;
	}
	
	/**
	 * Returns an IntentFilter handling BroadcastReceiver messages.
	 * 
	 * @return
	 */
	private IntentFilter getReceiverIntentFilter(){
		// Only feedback and read actions reach the receiver; command broadcasts from this class
		// use ACTION_CMD and are never received back.
		IntentFilter filter = new IntentFilter(ACTION_FEEDBACK);
		filter.addAction(ACTION_READ);
		return filter;
	}
	
	/**
	 * Sets a listener used by the custom application to receive update and data from the ReadService, and registers the BroadcastReceiver used by RfManager to handle
	 * messages from the ReadService application. 
	 * If you need to remove the listener just call {@link #removeListener}
	 * 
	 * @param listener {@link IRfListener}
	 */
	public void setRfListener(Context ctx, ICoreListener listener){
		// With a null context the listener is stored but no receiver is registered, so it gets no
		// callbacks.
		this.rfListener = listener;
		if(ctx != null) {
			// The receiver is registered on this context, so removeListener must be given the same
			// context to unregister it.
			ctx.registerReceiver(internalReceiver, getReceiverIntentFilter());
		}
	}
	
	/**
	 * Removes the listener set by {@link #setRfListener} and unregister the BroadcastReceiver.
	 * 
	 * @param listener {@link IRfListener}
	 */
	@SuppressLint("NewApi")
	public void removeListener(Context ctx, ICoreListener rfListener) {
		// Cleared first, so the receiver ignores anything still delivered even if unregistering
		// fails.
		this.rfListener = null;
		try {
			// Any exception is absorbed, including the one thrown for a receiver not registered on
			// this context, so repeated calls are harmless.
			ctx.unregisterReceiver(internalReceiver);
		} catch (Exception ex) {
			// nothing to do, the receiver may not be registered
		}
	}

	/**
	 * Sends a CONNECT command to readService application to start connection with a bluetooth rfid device
	 *
	 * @param context
	 */
	public static void connect(Context context) {
		// Returns at once; any result arrives later and asynchronously through the receiver as
		// feedback.
		sendCmdIntent(context, RF_CMD_CONNECT);
	}
	
	/**
	 * Sends a CONNECT_TO_LAST command to readService application to start connection with the last paired bluetooth rfid device
	 * {@link #disconnect}
	 *
	 * @param context
	 */
	public static void connectToLastReader(Context context) {
		sendCmdIntent(context, RF_CMD_CONNECT_TO_LAST);
	}
	
	/**
	 * Sends a DISCONNECT command to readService application to close connection with a bluetooth rfid device
	 * {@link #connect} or {@link #connectToLastReader}
	 *
	 * @param context
	 */
	public static void disconnect(Context context) {
		sendCmdIntent(context, RF_CMD_DISCONNECT);
	}
	
	/**
	 * Sends a receiver request update command to readservice application which will respond with a broadcasted intent. <br/>
	 * It works only if a reader is connected.
	 * 
	 * @param context
	 */
	public static void requestStatusUpdate(Context context) {
		sendCmdIntent(context, RF_CMD_REQUEST_UPDATE);
	}

	/**
	 * Sends a command to start reading the user data content of the RFID tags
	 *
	 * @param context
	 */
	public static void scanForUserDataContent(Context context) {
		sendCmdIntent(context, RF_CMD_START_RF_USER_DATA_READ);
	}

	
	/**
	 * Sends an open command to start scan the selected BarCode mode
	 * 
	 * @param context Context
	 */
	public static void scanForBarcodeRead(Context context) {
		sendCmdIntent(context, RF_CMD_START_BRC_READ);
	}

	/**
	 * Sends a setAntennaPower command to set the antenna power of the rfid reader
	 *
	 * @param context
	 * @param powerDb level of db to set the antenna power
	 */
	public static void setAntennaPower(Context context, int powerDb) {
		// The dB value goes under EXTRA_1 as an int; no range check is made here.
		Intent i = getBaseCmdIntent(context, RF_CMD_SET_ANTENNA_PWR);
		i.putExtra(EXTRA_1, powerDb);
		context.sendBroadcast(i);
	}

	public static void setRequestAntennaPowerManager(Context context) {
		Intent i = getBaseCmdIntent(context, RF_CMD_SHOW_PWR_MAN);
		context.sendBroadcast(i);
	}

	/**
	 * Sends a writeEPC command to write a customEpc to a tag with its EPC equal to the passed EPC filter
	 *
	 * @param context
	 * @param epcFilter EPC tag needed to identify the tag to be configured
	 * @param customEpc EPC to be written in tag memory
	 *
	 */
	public static void writeEPC(Context context, String epcFilter, String customEpc) {
		// EXTRA_1 selects the target tag by its current EPC and EXTRA_2 holds the new EPC; both
		// are sent exactly as given.
		Intent i = getBaseCmdIntent(context, RF_CMD_WRITE_TAG);
		i.putExtra(EXTRA_1, epcFilter);
		i.putExtra(EXTRA_2, customEpc);
		context.sendBroadcast(i);
	}

	/**
	 *	Sends a setReaderConfig command to configure the reader with passed data
	 *
	 * @param context
	 * @param readerConfig {@link ReaderConfig}
	 *
	 */
	public static void setReaderConfig(Context context, ReaderConfig readerConfig) {
		Intent i = getBaseCmdIntent(context, RF_CMD_SET_CONFIG);
		// The config travels as a nested Bundle; readerConfig must not be null, or this throws
		// before anything is sent.
		i.putExtra(EXTRA_1, readerConfig.createBundle());
		context.sendBroadcast(i);
	}
	
	/**
	 * Sends reset command to the ReadService application.
	 * 
	 * @param context
	 */
	public static void resetReader(Context context){
		sendCmdIntent(context, RF_CMD_RESET);
	}
	
	/**
	 * Sends a setEPCToFind command to set the EPC to find. Only tag with this EPC will be taken to account during endless-scanning and inventory done with rfid ONLY! barcode not created yet!
	 *
	 * @param context
	 * @param EPCFilter specified EPC to filter inventory result. An empty String will clean the filter for the next results.
	 */
	public static void setEpcToFind(Context context, String EPCFilter){
		Intent i = getBaseCmdIntent(context, RF_CMD_SET_FIND_EPC);
		i.putExtra(EXTRA_1, EPCFilter);
		context.sendBroadcast(i);
	}

	/**
	 * Sends a setEpcFilters command with a regular expression used to filter the EPCs
	 *
	 * @param context
	 * @param regexEpc
	 */
	public static void setEpcFilters(Context context, String regexEpc){
		Intent i = getBaseCmdIntent(context, RF_CMD_SET_EPC_FILTERS);
		// The pattern is sent as plain text and is not compiled here, so this method does not
		// detect a malformed regex.
		i.putExtra(EXTRA_1, regexEpc);
		context.sendBroadcast(i);
	}

	/**
	 * Handle the general intent used to send command to ReadService application.
	 * 
	 * @param ctx Context
	 * @param cmd One of the constants representing a particular command defined in {@link GlobalIntentValues}, see RF_CMD_CONNECT
	 * @return {@link Intent} full initialized
	 */
	private static Intent getBaseCmdIntent(Context ctx, int cmd) {
		// Every command shares this shape and differs only in the code under CMD_KEY and in the
		// extras added by the caller.
		Intent i = new Intent(ACTION_CMD);
		i.setPackage(GlobalIntentValues.READ_SERVICE_PACKAGE_NAME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(CMD_KEY, cmd);
        // Attached to every command; it may be null before the first MSG_CONNECTED.
        i.putExtra(RF_DEVICE_NAME, deviceName);
		return i;
	}

	private static void sendCmdIntent(Context ctx, int cmd) {
		ctx.sendBroadcast(getBaseCmdIntent(ctx, cmd));
	}
	
	/**
	 * Private method to get the list of Barcode and RFData from the intent which ReadService used to send read data.
	 * 
	 * @param intent
	 */
	private void notifyReadDataFromIntent(Intent intent) {
        // A missing or empty list yields no callback at all.
        ArrayList<Bundle> bundleList = intent.getParcelableArrayListExtra(READS_LIST_KEY);

        ArrayList<BrcData> readsBrcList = new ArrayList<>();
        ArrayList<RfData> readsRfList = new ArrayList<>();

        if (bundleList != null && bundleList.size() > 0) {
            for (Bundle b : bundleList) {
                if (b != null) {
                    // Each Bundle is sorted by its type tag. For example, two RFID_TYPE bundles
                    // and one RF_BARCODE_TYPE bundle give onRfBarcodeRead with one item, then
                    // onTagListRead with two. Bundles with another tag or no tag are skipped.
                    String readType = b.getString(GlobalIntentValues.READ_TYPE_KEY,"");
                    if (GlobalIntentValues.RF_BARCODE_TYPE.equals(readType)) {
                        readsBrcList.add(new BrcData(b));
                    } else if (GlobalIntentValues.RFID_TYPE.equals(readType)) {
                        readsRfList.add(new RfData(b));
                    }
                }
            }
        }

        // Barcodes are delivered before tags, and an empty list is never delivered. These casts
        // rely on the receiver having already checked that the listener is an RfDataReadListener.
        if (!readsBrcList.isEmpty()) {
            ((RfDataReadListener)rfListener).onRfBarcodeRead(readsBrcList);
        }

        if (!readsRfList.isEmpty()) {
            ((RfDataReadListener)rfListener).onTagListRead(readsRfList);
        }
	}


	/**
	 * Listener to handle a connection event
	 * 
	 */
	public static interface RfConnectionListener extends ICoreListener{
		/**
		 * Implement this interface to get a callback when a reader is connected.
		 * 
		 * @param status {@link ReaderStatus} object containing current reader info
		 */
		void onDeviceConnected(ReaderStatus status);
		
		/**
		 * Implement this interface to get a callback when a reader is disconnected.
		 * 
		 */
		void onDeviceDisconnected();
		
		/**
		 * Implement this interface to get a callback when the connection fails.
		 * 
		 */
		void onFailedConnection();

		/**
		 * Implement this interface to get a callback when the rfid reader change some status.
		 *
		 * @param rs
		 */
		void onStatusChanged(ReaderStatus rs);

		/**
		 * Implement this interface to get a callback when the rfid reader send message.
		 *
		 * @param rm
		 * @param message
		 */
		void onReaderMessageReceived(ReaderMessage rm, Intent message);
	}
	
	/**
	 * Listener to handle a reading event.
	 *
	 */
	public static interface RfDataReadListener extends ICoreListener{
		/**
		 * Implement this interface to get the list of {@link RfData} actually read.
		 *
		 * @param tags List of {@link RfData} containing read data
		 */
		void onTagListRead(List<RfData> tags);

		/**
		 * Implement this interface to get a list of {@link BrcData} actually read
		 *
		 * @param barCodes
		 */
		void onRfBarcodeRead(List<BrcData> barCodes);

		/**
		 * Implement this interface to get a callback when the trigger state is changed.
		 *
		 * @param ts
		 */
		void onTriggerStateChanged(TriggerState ts);
	}

	/**
	 * Implementing this one interface makes the receiver deliver reads, trigger changes and
	 * connection events to the same object.
	 */
	public static interface IRfListener extends RfDataReadListener, RfConnectionListener {
	}
	
}
