/*
 * Serves as a manual test screen for the RF reader: every RfManager.IRfListener callback appends a
 * line to an on-screen message list, and the button handlers pass user input and commands to
 * RfManager's static methods. The listener is attached in onResume and removed in onPause, and a
 * status update is requested on every resume. listOfMsg is the adapter's backing list, so changes
 * to it must go through addMsg to reach the view.
 */
package eu.ralvoza.readServiceApp.testrfid;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import eu.ralvoza.readServiceApp.R;
import eu.ralvoza.readUtils.barcode.BrcData;
import eu.ralvoza.readUtils.rfid.ReaderConfig;
import eu.ralvoza.readUtils.rfid.ReaderMessage;
import eu.ralvoza.readUtils.rfid.ReaderStatus;
import eu.ralvoza.readUtils.rfid.RfData;
import eu.ralvoza.readUtils.rfid.RfManager;
import eu.ralvoza.readUtils.rfid.TriggerState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TestActivity extends AppCompatActivity implements RfManager.IRfListener {


    /**
     * Grows for the life of the activity; nothing removes entries.
     */
    private List<String> listOfMsg = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RfManager.getInstance(this).setRfListener(this, this);
        RfManager.requestStatusUpdate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RfManager.getInstance(this).removeListener(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes an empty string to setEpcToFind, the same call that btnSetEpcToFind makes with
        // the field's text.
        RfManager.setEpcToFind(this, "");
    }

    private void setupList() {
        ListView list = findViewById(R.id.msg_list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_row_layout, listOfMsg));
    }

    /**
     * The adapter created in setupList wraps this same list, so adding to the list and then
     * calling notifyDataSetChanged is what refreshes the view. This requires setupList to have run
     * first.
     */
    private void addMsg(String msg) {
        listOfMsg.add(msg);
        ListView list = findViewById(R.id.msg_list);
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onDeviceConnected(ReaderStatus status) {
        addMsg("Connected");
        if(status != null) {
            addMsg(status.toString());
        }
    }

    @Override
    public void onDeviceDisconnected() {
        addMsg("Disconnected");
    }

    @Override
    public void onFailedConnection() {
        addMsg("Failed Connection");
    }

    @Override
    public void onStatusChanged(ReaderStatus status) {
        addMsg("onStatusChanged");
        if(status != null) {
            addMsg(status.toString());
        }
    }

    @Override
    public void onReaderMessageReceived(ReaderMessage readerMessage, Intent originalIntent) {
        addMsg("Reader message: " + readerMessage.name());
    }

    @Override
    public void onTagListRead(List<RfData> tagList) {
        // A null list is reported as a message. An empty list still produces a header line with
        // the time and no EPC lines.
        if(tagList == null) {
            addMsg("onTag Read list null");
            return;
        }
        StringBuilder epcList = new StringBuilder();
        for(RfData rfData : tagList) {
            epcList.append(rfData.getEpc()).append("\n");
        }
        DateFormat parser = new SimpleDateFormat("HH:mm:ss:SSS", Locale.ROOT);
        // For two tags with EPCs A and B read at 09:15:02.045, the message is onTag Read
        // 09:15:02:045 followed by lines A and B; trim drops the newline after the last EPC.
        addMsg("onTag Read " + parser.format(new Date(System.currentTimeMillis())) + "\n" + epcList.toString().trim());
    }

    @Override
    public void onRfBarcodeRead(List<BrcData> brcList) {
        if(brcList == null || brcList.size() == 0) {
            addMsg("onBrc Read null");
            return;
        }

        // Only the first barcode in the list is shown.
        addMsg("onBrc Read " + brcList.get(0).getReadValue());
    }

    @Override
    public void onTriggerStateChanged(TriggerState triggerState) {
        addMsg("onTrigger changed, pressed : " + triggerState.isPressed());
    }

    /**
     * The View argument lets these public methods serve as layout click handlers. btnSetEpcToFind
     * and btnSetEpcFilters read the same epc_filter field and differ only in which RfManager call
     * they make.
     */
    public void btnSetEpcToFind(View view) {
        EditText et = findViewById(R.id.epc_filter);
        String epcFilter = "";
        if(et.getText() != null) {
            epcFilter = et.getText().toString();
        }
        RfManager.setEpcToFind(this, epcFilter);
    }

    public void btnSetEpcFilters(View view) {
        EditText et = findViewById(R.id.epc_filter);
        String epcFilter = "";
        if(et.getText() != null) {
            epcFilter = et.getText().toString();
        }
        RfManager.setEpcFilters(this, epcFilter);
    }

    public void btnSetAntennaPwr(View view) {
        EditText et = findViewById(R.id.antenna_pwr_value);
        try {
            // Empty or non-numeric text makes Integer.valueOf throw NumberFormatException, which
            // is caught, so no power value is sent.
            RfManager.setAntennaPower(this, Integer.valueOf(et.getText().toString()));
        } catch (Exception e) {
        }

    }

    public void btnSetConfig(View view) {
        final ReaderConfig rf = ReaderConfig.getConfiguration();
        // Flips the alarm-on-inventory flag of the configuration returned by getConfiguration, so
        // each press toggles it before the config is sent.
        rf.setAlarmOnInventory(!rf.isAlarmOnInventory());
        RfManager.setReaderConfig(this, rf);
    }

    public void btnScanForBarcode(View view) {
        RfManager.scanForBarcodeRead(this);
    }

    public void btnReset(View view) {
        RfManager.resetReader(this);
    }

    public void btnConnectToLast(View view) {
        RfManager.connectToLastReader(this);
    }

    public void btnDisconnect(View view) {
        RfManager.disconnect(this);
    }

    public void btnConnect(View view) {
        RfManager.connect(this);
    }

    public void requestUpdate(View view) {
        RfManager.requestStatusUpdate(this);
    }

    public void btnAntennaManager(View view) {
        RfManager.setRequestAntennaPowerManager(this);
    }
}
