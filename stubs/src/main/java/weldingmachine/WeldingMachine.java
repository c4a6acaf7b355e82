// Stand-in for the fusion welding machine (its Bluetooth interface): see the class comment and README, "Stand-ins".
package weldingmachine;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the fusion welding machine's Bluetooth interface, the paired device that the welding app
 * connects to. It speaks the machine's frames: each answer goes out as "&lt;decimal length&gt;&lt;TAG&gt;payload"
 * (the length counts the frame from its "&lt;"; from 10000 on, five digits count the payload between the
 * tags of an &lt;A00x&gt; frame). What the machine holds (its protocols) is put in with {@link #hold}; everything
 * else comes from the app's commands. It works on a pair of streams ({@link #serve}), or command by command on
 * byte arrays ({@link #receive}), so it can sit behind a shadow socket or a shadow GATT ({@link #serveLE}).
 */
public class WeldingMachine {
    /** A name that the app takes for a machine interface. */
    public static final String NAME = "MSA-0001";
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final Charset CP1252 = Charset.forName("windows-1252");
    /** Over BLE: the machine's service, with one characteristic that the app writes and the machine indicates. */
    public static final UUID SERVICE = UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc");
    public static final UUID CHARACTERISTIC = UUID.fromString("e7add780-b042-4876-aae1-112855353cc1");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PROPERTIES = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private volatile boolean le;

    private final Map<String, String> held = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile OutputStream toApp;
    private volatile String samples;

    /** The frame the machine sends when a command holding {@code command} comes in, e.g. "&lt;A001&gt;". */
    public void hold(String command, String frame) {
        held.put(command, frame);
    }

    /**
     * The data-logger samples of a TOP welding, "time,rawPressure,rawTemperature,compensation;…", as a run
     * gives them: on "&lt;C001&gt;" the machine asks for the monitor ("&lt;C002&gt;"), sends each sample as a
     * "&lt;WB&gt;" frame, and holds the samples as its "&lt;A004&gt;" protocol for the next "&lt;A001&gt;".
     */
    public void log(String samples) {
        this.samples = samples;
    }

    /** Every command received so far, in order. */
    public List<String> received() {
        return received;
    }

    /** One command from the app; returns the framed answers, empty when the machine has nothing to say. */
    public byte[] receive(byte[] command) {
        String text = new String(command, CP1252);
        // over BLE the app pads each 20-byte packet with 0x14
        if (le) text = text.replace("\u0014", "");
        received.add(text);
        StringBuilder answer = new StringBuilder();
        for (Map.Entry<String, String> entry : held.entrySet()) {
            if (text.contains(entry.getKey())) {
                answer.append(le ? frameLE(entry.getValue()) : frame(entry.getValue()));
            }
        }
        if (text.contains("<C001>") && samples != null) {
            answer.append(frame("<C002>"));
            for (String sample : samples.split(";")) {
                answer.append(frame("<WB>" + sample.substring(sample.indexOf(',') + 1)));
            }
            hold("<A001>", "<A004>" + samples + "</A004>");
        }
        return answer.toString().getBytes(CP1252);
    }

    /** Frames a message as the machine does. */
    public static String frame(String message) {
        if (message.length() < 10000) {
            return message.length() + message;
        }
        // <A00x> + payload + </A00x>: the five digits count the payload
        return String.format("%05d", message.length() - 13) + message;
    }

    /**
     * A day's CNC protocols as the machine answers "&lt;A00X&gt;" with them: one 1020-byte "&lt;A00M&gt;" frame a
     * protocol line, the line padded with spaces, the frames after the first with their length.
     */
    public static String cncDay(String... lines) {
        StringBuilder day = new StringBuilder();
        for (String line : lines) {
            if (day.length() > 0) day.append(1020);
            day.append("<A00M>").append(String.format("%-1007s", line)).append("</A00M>");
        }
        return day.toString();
    }

    /**
     * Frames a message as the machine does over BLE: the count covers the whole frame, its own digits included,
     * in six digits for CNC frames, two for TOP's short frames and five for the others.
     */
    public static String frameLE(String message) {
        int digits = message.startsWith("<A002>") || message.startsWith("<Wa>") || message.startsWith("<A00M>") ? 6
                : message.startsWith("<C002>") || message.startsWith("<WB>") ? 2 : 5;
        return String.format("%0" + digits + "d", message.length() + digits) + message;
    }

    /** Sends one frame now, e.g. a monitor or error frame. */
    public void send(String message) throws IOException {
        OutputStream out = toApp;
        if (out == null) throw new IOException("not connected");
        synchronized (this) {
            out.write((le ? frameLE(message) : frame(message)).getBytes(CP1252));
            out.flush();
        }
    }

    /** The MSA monitor frame of a running fusion: welding number, output volts, kJ, supply volts and Hz, seconds left. */
    public static String msaFusion(String number, String voltOut, String kj, String voltIn, String hz, int seconds) {
        return "<CT2><Wn>" + number + "</Wn>" + msaValues(voltOut, kj, voltIn, hz) + "<Tv>" + seconds + "</Tv></CT2>";
    }

    /** The MSA frame at the end of a fusion: its last values and the cooling time in seconds. */
    public static String msaCooling(String number, String voltOut, String kj, String voltIn, String hz, int seconds) {
        return "<CT2><Wm>" + number + "</Wm>" + msaValues(voltOut, kj, voltIn, hz) + "<Tc>" + seconds + "</Tc></CT2>";
    }

    private static String msaValues(String voltOut, String kj, String voltIn, String hz) {
        return "<Vo>" + voltOut + "</Vo><Kj>" + kj + "</Kj><Vi>" + voltIn + "</Vi><Hz>" + hz + "</Hz>";
    }

    /**
     * The CNC monitor frame: welding number, pressure, heater temperature, phase (1-6; 5 and 6 cool), the phase's
     * time left ("-----" none) and the two pressure limits.
     */
    public static String cncFusion(int number, String pressure, String heater, int phase, String time, String limit1, String limit2) {
        return "<Wa>" + number + "," + pressure + "," + heater + "," + phase + "," + time + "," + limit1 + "," + limit2;
    }

    /**
     * Serves a stream connection on a daemon thread: reads the app's commands from {@code fromApp} and writes
     * the answers to {@code toApp}.
     */
    public Thread serve(final InputStream fromApp, OutputStream toApp) {
        this.toApp = toApp;
        Thread thread = new Thread("welding machine") {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    while ((n = fromApp.read(buffer)) > 0) {
                        byte[] command = new byte[n];
                        System.arraycopy(buffer, 0, command, 0, n);
                        byte[] answer = receive(command);
                        if (answer.length > 0) {
                            synchronized (WeldingMachine.this) {
                                WeldingMachine.this.toApp.write(answer);
                                WeldingMachine.this.toApp.flush();
                            }
                        }
                    }
                } catch (IOException e) {
                    // the app closed the link
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The machine's GATT service, for the host to offer on a GATT link. */
    public static BluetoothGattService gattService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC, PROPERTIES,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return service;
    }

    /**
     * Serves a GATT link: returns the callback that the host puts in front of the app's {@code app}. Each write of
     * the app comes in through it as one command; the answers and frames go back on the machine's own thread as
     * indications of 20 bytes at most.
     */
    public BluetoothGattCallback serveLE(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "welding machine");
            thread.setDaemon(true);
            return thread;
        });
        toApp = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                for (int i = off; i < off + len; i += 20) {
                    BluetoothGattCharacteristic indication = new BluetoothGattCharacteristic(CHARACTERISTIC, PROPERTIES, 0);
                    indication.setValue(Arrays.copyOfRange(b, i, Math.min(i + 20, off + len)));
                    app.onCharacteristicChanged(gatt, indication);
                }
            }
        };
        le = true;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] packet = characteristic.getValue();
                radio.execute(() -> {
                    byte[] answer = receive(packet);
                    if (answer.length > 0) {
                        synchronized (WeldingMachine.this) {
                            try {
                                toApp.write(answer);
                            } catch (IOException e) {
                                // an indication does not fail
                            }
                        }
                    }
                });
                // after queueing: the shadow GATT writes the app's next packet within this call
                app.onCharacteristicWrite(g, characteristic, status);
            }
        };
    }
}
