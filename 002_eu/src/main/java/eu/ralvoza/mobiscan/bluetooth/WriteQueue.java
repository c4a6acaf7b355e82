package eu.ralvoza.mobiscan.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.LinkedList;

/**
 * FIFO of pending writes with no locking, so all access must come from one thread or be serialised
 * by the caller.
 */
public class WriteQueue {

    private LinkedList<WriteRequest> queue;
    private WriteRequest current;

    public WriteQueue() {
        queue = new LinkedList<WriteRequest>();
        current = null;
    }

    public void enqueueCharacteristic(BluetoothGattCharacteristic c, boolean withResponse)
    {
        WriteRequest wr = new WriteRequest();
        // A queued characteristic is written with response unless the caller asks for none.
        c.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        wr.type = 2;
        wr.characteristic = c;
        queue.addLast(wr);
    }

    public void enqueueData(byte[] data)
    {
        WriteRequest wr = new WriteRequest();
        wr.type = 0;
        wr.data = data;
        queue.addLast(wr);
    }

    /**
     * Puts a refused request back at the head, ahead of those queued after it.
     */
    public void requeue(WriteRequest wr)
    {
        queue.addFirst(wr);
    }

    /**
     * Returns null when empty and records the returned request as current.
     */
    public WriteRequest pollNext()
    {
        if (queue.size() != 0) {
            current = queue.pollFirst();
        } else {
            current = null;
        }

        return current;
    }
}
