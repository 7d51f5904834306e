/*
 * Holds the per-connection state of one reader connection, keyed by its ConnectionType:
 * byte-message queues split by transport and by encryption, a Tag 1 byte buffer, the LC protocol
 * state, a list of pending LcMessage objects and several progress flags. The lock object guards
 * the fields read and written inside synchronized blocks, while the queues are concurrent queues.
 * The constructor builds every queue and then calls reset(), which puts the context back in the
 * ready state with empty queues, buffer and message list. processState() combines the state, flags
 * and idle time into one "answer pending" result. Two contexts are equal, and hash alike, exactly
 * when their connection types match.
 */
package com.telmerex.mobile.sdk.connection;

import com.telmerex.mobile.sdk.exception.LcServiceException;
import com.telmerex.mobile.sdk.handler.MessageHandler;
import com.telmerex.mobile.sdk.lc.state.LcState;
import com.telmerex.mobile.sdk.lc.state.ReaderProtocol;
import com.telmerex.mobile.sdk.message.LcMessage;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.model.ErrorCode;
import com.telmerex.mobile.sdk.model.InterfaceType;
import com.telmerex.mobile.sdk.model.MessageEncryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConnectionContext {
    /**
     * Fixed at construction; it picks which queues the poll and enqueue methods use, and it is the
     * only input to equals and hashCode, so it must not be null.
     */
    private final ConnectionType connectionType;
    /**
     * Each transport (BLE peripheral, BLE central, HCE) has three queues: a default one plus a
     * plain and an encrypted one. The LC type has none, so queue selection yields null for it.
     */
    private final Queue<byte[]> peripheralQueue;
    private final Queue<byte[]> plainPeripheralQueue;
    private final Queue<byte[]> encryptedPeripheralQueue;
    private final Queue<byte[]> centralQueue;
    private final Queue<byte[]> plainCentralQueue;
    private final Queue<byte[]> encryptedCentralQueue;
    private final Queue<byte[]> hceQueue;
    private final Queue<byte[]> plainHceQueue;
    private final Queue<byte[]> encryptedHceQueue;
    /**
     * Collects bytes appended by writeTag1Buffer, which clears it once it grows past 5120 bytes.
     */
    private final ByteArrayOutputStream tag1Buffer;
    /**
     * Monitor for lcState, messages, queued, ticketNr, acknowledged, finished, lastActivityTime
     * and readerProtocol.
     */
    private final Object lock;
    private MessageHandler messageHandler;
    private LcState lcState;
    /**
     * Replaced rather than edited by reset, setMessages and setFirstMessage, so a reference got
     * earlier from getMessages may point to an old list.
     */
    private LinkedList<LcMessage> messages;
    private long ticketNr;
    private boolean busy;
    private InterfaceType interfaceType;
    private ReaderProtocol readerProtocol;
    private boolean ready;
    private boolean answerPending;
    private byte[] sessionKey;
    private boolean queued;
    private boolean paused;
    private boolean acknowledged;
    private UUID sessionId;
    private boolean finished;
    private boolean stopped;
    /**
     * Set back to 0 by reset, so until touchActivity runs getIdleTime returns the whole current
     * epoch time, which is far above the 1000 ms limit in processState.
     */
    private long lastActivityTime;
    private int status;
    private long sequenceNumber;

    public ConnectionContext(ConnectionType connectionType) throws LcServiceException {
        super();
        messageHandler = null;
        this.connectionType = connectionType;
        lock = new Object();
        sequenceNumber = 0;
        sessionId = new UUID(0L, 0L);
        interfaceType = InterfaceType.Unknown;
        answerPending = false;
        paused = false;
        messageHandler = new MessageHandler();
        plainPeripheralQueue = new ConcurrentLinkedQueue<byte[]>();
        encryptedPeripheralQueue = new ConcurrentLinkedQueue<byte[]>();
        peripheralQueue = new ConcurrentLinkedQueue<byte[]>();
        plainCentralQueue = new ConcurrentLinkedQueue<byte[]>();
        encryptedCentralQueue = new ConcurrentLinkedQueue<byte[]>();
        centralQueue = new ConcurrentLinkedQueue<byte[]>();
        plainHceQueue = new ConcurrentLinkedQueue<byte[]>();
        encryptedHceQueue = new ConcurrentLinkedQueue<byte[]>();
        hceQueue = new ConcurrentLinkedQueue<byte[]>();
        tag1Buffer = new ByteArrayOutputStream(200);
        busy = false;
        stopped = false;
        // reset() also creates the messages list; without this call, messages would stay null and
        // peekMessage would throw.
        reset();

    }

    /**
     * Clears the state first through updateLcState, then the message handler, all nine queues and
     * the Tag 1 buffer, then the locked fields. paused, answerPending, interfaceType, sessionId,
     * sequenceNumber and readerProtocol are left as they are.
     */
    public void reset() {
        updateLcState(LcState.eLC_State_ready);
        if (messageHandler != null) {
            messageHandler.reset();
        }
        if (plainPeripheralQueue != null) {
            plainPeripheralQueue.clear();
        }
        if (encryptedPeripheralQueue != null) {
            encryptedPeripheralQueue.clear();
        }
        if (peripheralQueue != null) {
            peripheralQueue.clear();
        }
        if (plainCentralQueue != null) {
            plainCentralQueue.clear();
        }
        if (encryptedCentralQueue != null) {
            encryptedCentralQueue.clear();
        }
        if (centralQueue != null) {
            centralQueue.clear();
        }
        if (plainHceQueue != null) {
            plainHceQueue.clear();
        }
        if (encryptedHceQueue != null) {
            encryptedHceQueue.clear();
        }
        if (hceQueue != null) {
            hceQueue.clear();
        }
        if (tag1Buffer != null) {
            tag1Buffer.reset();
        }
        // A fresh list is made, not a cleared one, so lists handed out earlier keep their
        // contents.
        synchronized (lock) {
            messages = new LinkedList<LcMessage>();
            ready = false;
            acknowledged = false;
            finished = false;
            queued = false;
            ticketNr = 0;
            status = 0x0;
            sessionKey = null;
            lcState = LcState.eLC_State_ready;
            busy = false;
            stopped = false;
            lastActivityTime = 0L;
        }
    }

    /**
     * Only the peripheral and HCE default queues are emptied; the central default queue and all
     * plain and encrypted queues keep their messages.
     */
    public void clearQueues() {
        synchronized (lock) {
            peripheralQueue.clear();
            hceQueue.clear();
        }
    }

    public void clearTag1Buffer() {
        synchronized (lock) {
            tag1Buffer.reset();
        }
    }

    public void touchActivity() {
        synchronized (lock) {
            lastActivityTime = System.currentTimeMillis();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void markFinished() {
        synchronized (lock) {
            finished = true;
        }
    }

    public boolean getAcknowledged() {
        synchronized (lock) {
            return acknowledged;
        }
    }

    /**
     * Uses equals on the enum, so a null connectionType throws here.
     */
    public boolean isNotLcConnection() {
        return !connectionType.equals(ConnectionType.LC);
    }

    /**
     * For LC connections the result is just the answerPending flag. For other types the result is
     * isInProgress(), and when it is true, acknowledged is also refreshed from the idle time.
     * Example: a state other than ready or file_selected, last touched 1500 ms ago, returns true
     * and sets acknowledged to true; touched 200 ms ago, it returns true and sets it to false.
     * When not in progress, acknowledged is left unchanged.
     */
    public boolean processState() {
        boolean answer;

        if (isNotLcConnection()) {
            answer = isInProgress();

            if (answer) {
                if (getIdleTime() > 1000L) {
                    setAcknowledged(true);
                } else {
                    setAcknowledged(false);
                }
            }
        } else {
            answer = getAnswerPending();
        }

        return answer;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        // Only the connection type is compared, so any two contexts of the same type are equal
        // whatever their state.
        return isSameConnection(object);
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public InterfaceType getInterfaceType() {
        return interfaceType;
    }

    public long getTicketNr() {
        synchronized (lock) {
            return ticketNr;
        }
    }

    @Override
    public int hashCode() {
        // Built from the connection type alone so it stays consistent with equals. Enum hash codes
        // come from identity, so the value can change between runs.
        int result = connectionType.hashCode();
        result = 31 * result;
        return result;
    }

    public MessageHandler getMessageHandler() {
        synchronized (lock) {
            return messageHandler;
        }
    }

    public ReaderProtocol getReaderProtocol() {
        synchronized (lock) {
            return readerProtocol;
        }
    }

    public LcState getLcState() {
        synchronized (lock) {
            return lcState;
        }
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * Milliseconds since the last touchActivity. Example: a touch at time T, read at T+1200, gives
     * 1200.
     */
    public long getIdleTime() {
        synchronized (lock) {
            return System.currentTimeMillis() - lastActivityTime;
        }
    }

    /**
     * Returns an empty array both when the type has no default queue (LC) and when the queue is
     * empty, so an empty result cannot tell these apart from an enqueued empty message.
     */
    public byte[] pollDefaultMessage() {

        Queue<byte[]> queue = selectDefaultQueue(getConnectionType());
        byte[] message;

        if (queue == null) {
            message = new byte[0];
        } else if (queue.isEmpty()) {
            message = new byte[0];
        } else {
            message = queue.remove();
        }

        return message;
    }

    /**
     * toByteArray returns a copy, so changing the result does not change the buffer.
     */
    public byte[] getTag1Buffer() {
        return tag1Buffer.toByteArray();
    }

    public boolean getBusy() {
        return busy;
    }

    public boolean getAnswerPending() {
        return answerPending;
    }

    public boolean getReady() {
        return ready;
    }

    public int getStatus() {
        return status;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {

        // Text such as "Connection Context with interface: HCE, pending answer:true", followed by
        // the ticket number when the context is queued.
        String interfaceString;

        switch (connectionType) {
            case BLE_CENTRAL:
                interfaceString = "BLE Central";
                break;
            case BLE_PERIPHERAL:
                interfaceString = "BLE Peripheral";
                break;
            case HCE:
                interfaceString = "HCE";
                break;
            case LC:
                interfaceString = "LC";
                break;
            default:
                interfaceString = "Unknown";
                break;
        }

        StringBuilder result = new StringBuilder();

        result.append(String.format(Locale.getDefault(),
                "Connection Context with interface: %s, pending answer:%s ", interfaceString, answerPending));
        if (getQueued()) {
            result.append(String.format(Locale.getDefault(), " context is queued, with ticket nr %d ",
                    getTicketNr()));
        }

        return result.toString();
    }

    /**
     * Returns the head without removing it, or null when the list is empty.
     */
    public LcMessage peekMessage() {
        synchronized (lock) {
            LcMessage message = null;

            if (messages.size() > 0) {
                message = messages.getFirst();
            }

            return message;
        }
    }

    /**
     * Hands out the live list itself, so changes made by the caller happen outside the lock.
     */
    public LinkedList<LcMessage> getMessages() {
        synchronized (lock) {
            return messages;
        }
    }

    public boolean getPaused() {
        return paused;
    }

    public boolean getQueued() {
        synchronized (lock) {
            return queued;
        }
    }

    /**
     * Any state other than ready or file_selected counts as in progress.
     */
    public boolean isInProgress() {
        synchronized (lock) {
            return (lcState != LcState.eLC_State_file_selected && lcState != LcState.eLC_State_ready);
        }
    }

    public boolean getFinished() {
        synchronized (lock) {
            return finished;
        }
    }

    public void setBusy(boolean value) {
        busy = value;
    }

    public void setAnswerPending(boolean value) {
        answerPending = value;
    }

    /**
     * Copies the caller's elements into a new list, so later changes to the argument do not affect
     * this context. A null argument makes addAll throw.
     */
    public void setMessages(LinkedList<LcMessage> messages) {
        synchronized (lock) {
            this.messages = new LinkedList<LcMessage>();
            this.messages.addAll(messages);
        }
    }

    public void setAcknowledged(boolean acknowledged) {
        synchronized (lock) {
            this.acknowledged = acknowledged;
        }
    }

    public void setReady(boolean value) {
        ready = value;
    }

    /**
     * Every state change clears finished and acknowledged, so they must be set again for the new
     * state.
     */
    public void setLcState(LcState state) {
        synchronized (lock) {
            lcState = state;
            finished = false;
            acknowledged = false;
        }
    }

    /**
     * Drops every queued message and leaves this one as the only entry.
     */
    public void setFirstMessage(LcMessage message) {
        synchronized (lock) {
            this.messages = new LinkedList<LcMessage>();
            this.messages.addFirst(message);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the four bytes in argument order as a new 4-byte key.
     */
    public void setSessionKey(byte b1, byte b2, byte b3, byte b4) {
        sessionKey = new byte[4];
        sessionKey[0] = b1;
        sessionKey[1] = b2;
        sessionKey[2] = b3;
        sessionKey[3] = b4;
    }

    /**
     * For LC connections the message is silently dropped. Otherwise the cap is 5000 entries: at
     * size 4999 the add succeeds, and at 5000 it throws LC_SERVICE0_QUEUE_FULL.
     */
    public void enqueueDefaultMessage(byte[] message) throws ConnectionException {
        Queue<byte[]> queue = selectDefaultQueue(getConnectionType());

        if (queue != null) {
            if (queue.size() < 5000) {
                queue.add(message);
            } else {
                throw new ConnectionException(ErrorCode.LC_SERVICE0_QUEUE_FULL,
                        "Queue full..current queue size: " + queue.size());
            }
        }
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public void setInterfaceType(InterfaceType type) {
        interfaceType = type;
    }

    public void setQueued(boolean queued) {
        synchronized (lock) {
            this.queued = queued;

            // the ticket number is the time at which the context was queued
            if (this.queued) {
                // An earlier-queued context gets a smaller ticket, so ticket numbers order
                // contexts by queue time.
                ticketNr = System.currentTimeMillis();
            } else {
                ticketNr = 0L;
            }
        }
    }

    /**
     * Same as setLcState, including clearing finished and acknowledged.
     */
    public void updateLcState(LcState state) {
        this.setLcState(state);
    }

    public void setReaderProtocol(ReaderProtocol readerProtocol) {
        synchronized (lock) {
            this.readerProtocol = readerProtocol;
        }
    }

    /**
     * Any encryption other than PLAIN or ENCRYPTED_MACED_FILE_KEYS, and any LC context, has no
     * queue, so the result is an empty array.
     */
    public byte[] pollMessage(MessageEncryption encryption) {
        Queue<byte[]> queue = selectQueue(getConnectionType(), encryption);
        byte[] message;

        if (queue == null) {
            message = new byte[0];
        } else if (queue.isEmpty()) {
            message = new byte[0];
        } else {
            message = queue.remove();
        }

        return message;
    }

    /**
     * Same 5000-entry cap as enqueueDefaultMessage but fails with LC_MESSAGE_QUEUE_FULL. Messages
     * with no matching queue are dropped without error.
     */
    public void enqueueMessage(MessageEncryption encryption, byte[] message) throws ConnectionException {
        Queue<byte[]> queue = selectQueue(getConnectionType(), encryption);

        if (queue != null) {
            if (queue.size() < 5000) {
                queue.add(message);
            } else {
                throw new ConnectionException(ErrorCode.LC_MESSAGE_QUEUE_FULL,
                        "Queue full..current queue size: " + queue.size());
            }
        }
    }

    /**
     * The data is appended first and the size checked afterwards, so an overflowing write discards
     * everything collected. Example: 5000 bytes held plus a 200-byte write gives 5200 > 5120, so
     * the buffer is cleared and the method throws. A total of exactly 5120 is accepted.
     */
    public void writeTag1Buffer(byte[] data) throws ConnectionException {

        try {
            tag1Buffer.write(data);
        } catch (IOException e) {
            // Clears the buffer before throwing so that a partly written chunk is not kept.
            tag1Buffer.reset();
            throw new ConnectionException(ErrorCode.GENERAL_ERROR,
                    "Error when writing to Tag 1 buffer, " + e.toString());
        }

        if (tag1Buffer.size() > (10 * 512)) {
            tag1Buffer.reset();
            throw new ConnectionException(ErrorCode.GENERAL_ERROR, "Lc Service Tag 1 buffer full");
        }
    }

    /**
     * Returns null for encryptions other than the two handled and for the LC type; callers treat
     * null as "no queue".
     */
    private Queue<byte[]> selectQueue(ConnectionType connectionType,
                                      MessageEncryption encryption) {
        Queue<byte[]> result = null;

        if (encryption == MessageEncryption.PLAIN) {

            switch (connectionType) {
                case BLE_CENTRAL:
                    result = plainCentralQueue;
                    break;
                case BLE_PERIPHERAL:
                    result = plainPeripheralQueue;
                    break;
                case HCE:
                    result = plainHceQueue;
                    break;
                default:
                    result = null;
                    break;
            }
        } else if (encryption == MessageEncryption.ENCRYPTED_MACED_FILE_KEYS) {

            switch (connectionType) {
                case BLE_CENTRAL:
                    result = encryptedCentralQueue;
                    break;
                case BLE_PERIPHERAL:
                    result = encryptedPeripheralQueue;
                    break;
                case HCE:
                    result = encryptedHceQueue;
                    break;
                default:
                    result = null;
                    break;
            }
        }

        return result;
    }

    /**
     * The default queues ignore encryption; LC gives null.
     */
    private Queue<byte[]> selectDefaultQueue(ConnectionType connectionType) {
        Queue<byte[]> result = null;

        switch (connectionType) {
            case BLE_CENTRAL:
                result = centralQueue;
                break;
            case BLE_PERIPHERAL:
                result = peripheralQueue;
                break;
            case HCE:
                result = hceQueue;
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * Repeats the identity and class checks of equals, then compares connection types only.
     */
    private boolean isSameConnection(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        ConnectionContext context = (ConnectionContext) object;
        return connectionType == context.getConnectionType();
    }
}
