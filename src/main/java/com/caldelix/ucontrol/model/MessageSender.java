/*
 * Streams mouse, wheel, button and keyboard input to a remote agent over a stream pair that a
 * subclass opens. start() runs senderRunnable on a new thread, which calls establishConnection()
 * until it succeeds or the retry count runs out. Then, every periodMillis, it sends one relative
 * mouse frame built from the accumulated offsets, wheel motion and button state, drains the
 * message queue behind it, flushes, and pings about once a second. Most public methods only update
 * counters or append to the queue that this thread reads. When the send loop ends, cleanUp() runs
 * and the delegate receives onSenderConnectionStopped.
 */
package com.caldelix.ucontrol.model;

import android.content.Context;
import android.widget.Toast;

import com.caldelix.ucontrol.model.messaging.AgentInfoAckMessage;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.MediaActionMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.ScreenInfoAckMessage;
import com.caldelix.ucontrol.utils.Crypto;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MessageSender {
	
	/**
	 * Every per-button array has this length, so a button index outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final static int BUTTON_COUNT = 3;
	
	public final static int INDEX_BUTTON_1 = 0;
	public final static int INDEX_BUTTON_2 = 1;
	public final static int INDEX_BUTTON_3 = 2;
	
	/**
	 * Frame size read back once encryption is on; enableEncryption swaps readBuffer to this length
	 * in place of Message.MESSAGE_LENGTH.
	 */
	private final static int ENCRYPTED_MESSAGE_LENGTH = 48;
	private final static int AES_KEY_BYTES_COUNT = 16;
	private final static int AES_IV_BYTES_COUNT = 16;
	
	/**
	 * In pixel-precision mode one wheel step is split into this many units, so wheel motion is
	 * sent in twentieths of a step.
	 */
	private final static int WHEEL_PIXELS_PER_STEP = 20;
	
	/**
	 * The send loop pings only after more than this many milliseconds have passed since the last
	 * ping.
	 */
	private final static long PING_INTERVAL_MILLIS = 1000;
	
	/**
	 * stop() waits at most this long, so the thread may still be running when stop() returns.
	 */
	private final static int STOP_TIMEOUT = 500; // ms
	
	private boolean encryptionEnabled = false;

	private byte[] rawKey;
	private byte[] iv; 
	private Crypto crypto;
	
	public interface MessageSenderDelegate {
		public void onSenderConnectionFailed();
		public void onSenderConnectionStopped();
		public byte[] onPasswordRequired(String name);
		public void onIncorrectPassword(String name);
	}
	
	protected MessageSenderDelegate mDelegate;
	// Amount of retries in case the connection failes.
	// Retry is performed on every connection error, like a socket read error when the server is not reached.
	// An unexpected general exception aborts (without retrying) the connection. (see establishConnection())
	protected int mConnectionRetriesCount = 3;
	
	/**
	 * Written by caller threads and the sender thread, hence volatile; setting it to true ends the
	 * send loop after its current tick.
	 */
	private volatile boolean stop = true;
	
	/**
	 * Unsent mouse movement, guarded by this object's monitor; fractional remainders carry over
	 * into the next tick.
	 */
	private float mouseCounterX = 0;
	private float mouseCounterY = 0;
	private float wheelCounter = 0;
	/**
	 * Multiplied by wheelFrictionRelative each tick; with the default relative friction of 0, a
	 * set speed moves the wheel for a single tick only.
	 */
	private float wheelSpeed = 0;
	private float wheelFriction = 0;
	private float wheelFrictionRelative = 0;
	
	private boolean mWheelPixelPrecision = true;
	
	/**
	 * buttonPressed is the held state, pendingClicks counts clicks still to emit, and halfClick
	 * marks a click whose down frame has gone out and whose up frame is due next tick.
	 */
	private boolean[] buttonPressed;
	private int[] pendingClicks;
	private boolean[] halfClick;
	
	private boolean controlPressed;
	private boolean shiftPressed;
	private boolean altPressed;
	private boolean commandPressed;
	
	protected boolean mPingEnabled = true;
	
	/**
	 * Synchronized because callers add from other threads while the sender thread removes from the
	 * head.
	 */
	private List<Message> queue = Collections.synchronizedList(new ArrayList<Message>()); 
				
	private Thread thread;
	/**
	 * Tick length of the send loop, also used as the time step for wheel speed and friction.
	 */
	private int periodMillis = 20;
	private int mConnectionAttemptCounter;
	
	protected OutputStream mOutputStream;
	protected InputStream mInputStream;
	private byte[] readBuffer;
	
	private long lastPingTime=0;
	
	private Runnable senderRunnable = new Runnable() {
		
		public void run() {
			int resultX, resultY, wheel;
			Message msg;
			byte[] bytes;
			
			stop = false;
			// Each failed attempt decrements this counter, so a retry count of 3 gives three
			// attempts in total and a count of 1 gives one.
			mConnectionAttemptCounter = mConnectionRetriesCount;
			
			// First of all, establish connection
			while( !stop ) {
				// An IOException retries at once, with no pause, until the counter reaches zero
				// and onSenderConnectionFailed is called; any other exception stops without
				// notifying the delegate.
				try {
					establishConnection();
				} catch (IOException e) {
					mConnectionAttemptCounter--;
					if( mConnectionAttemptCounter <= 0 ) {
						stop = true;
						cleanUp();
						if( mDelegate != null )
							mDelegate.onSenderConnectionFailed();
						return;
					} else {
						continue;
					}
				} catch (Exception e) {
					stop = true;
					cleanUp();
					return;
				}
				// Reached only when establishConnection returned normally.
				break;
			}
			
			// When connection is established, loop to send info
			while( !stop ) {
				try {
					// Only the integer part of each axis is sent; e.g. a counter of 3.7 sends 3
					// and keeps 0.7, and -2.4 sends -2 and keeps -0.4, since the cast truncates
					// toward zero.
					synchronized( MessageSender.this ) {
						resultX = (int) mouseCounterX;
						resultY = (int) mouseCounterY;
						mouseCounterX -= resultX;
						mouseCounterY -= resultY;
					}
					
					// Speed is in steps per millisecond, so a 20 ms tick at 0.05 adds one step;
					// the speed then decays by the per-tick friction factor.
					wheelCounter += (wheelSpeed * periodMillis);
					wheelSpeed *= wheelFrictionRelative;
					
					// Pixel mode: a counter of 0.13 gives (int)2.6 = 2 units and keeps 0.13 - 0.1
					// = 0.03. Step mode: a counter of 1.7 gives 1 step and keeps 0.7.
					if( mWheelPixelPrecision ) {
						wheel = (int) (wheelCounter * WHEEL_PIXELS_PER_STEP);
						wheelCounter -= (wheel / (float)WHEEL_PIXELS_PER_STEP);
					} else {
						wheel = (int) wheelCounter;
						wheelCounter -= wheel;
					}
					
					boolean[] bValues = new boolean[BUTTON_COUNT];
					
					for( int i=0 ; i<BUTTON_COUNT ; i++ ) {
						bValues[i] = buttonPressed[i];
						
						// A pending click overrides the held state and spans two ticks: the first
						// sends the button down and sets halfClick, and the second sends it up and
						// uses up one click, so three clicks take six ticks.
						if( pendingClicks[i] > 0 )
							if( halfClick[i] ) {
								bValues[i] = false;
								halfClick[i] = false;
								pendingClicks[i]--;
							} else {
								bValues[i] = true;
								halfClick[i] = true;
							}
					}

					// A mouse frame goes out every tick, even when all deltas are zero and no
					// button changed.
					msg = MessageManager.getMouseInputMessageRelative(
						bValues[INDEX_BUTTON_1], bValues[INDEX_BUTTON_2], bValues[INDEX_BUTTON_3], 
						resultX, resultY, wheel, mWheelPixelPrecision);
					
					// Send the message, from the mouse, as first
					bytes = messageBytes(msg);
					mOutputStream.write(bytes);
					
					// Send rest of the messages (from the queue)
					while( queue.size() > 0 ) {
						// Queued messages leave in the order they were added, all after this
						// tick's mouse frame, and items added while draining go out in the same
						// tick.
						Message qMsg = queue.get(0);
						queue.remove(0);
						mOutputStream.write(messageBytes(qMsg));
					}					

					mOutputStream.flush();
					
					// ping() blocks this thread until a reply frame is read or the read fails; a
					// failed ping ends the loop through the catch below.
					if( mPingEnabled ) {
						if( System.currentTimeMillis() - lastPingTime > PING_INTERVAL_MILLIS ) {
							ping();
							lastPingTime = System.currentTimeMillis();
						}
					}
					
				} catch (Exception e) {
					// Any failure in writing, encryption or ping ends the loop after one more
					// sleep; no reconnect is attempted.
					e.printStackTrace();
					stop = true;
				}
				
				try {
					Thread.sleep(periodMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Runs once the send loop exits for any reason, including stop().
			cleanUp();
			
			if( mDelegate != null )
				mDelegate.onSenderConnectionStopped();
		}
		
	};
	
	/**
	 * A null result from encrypt becomes an IOException, which stops the send loop.
	 */
	private byte[] messageBytes(Message message) throws IOException {
		byte[] result;
		
		if( !encryptionEnabled )
			result = message.getBytes();
		else {
			result = crypto.encrypt(message.getBytes());
			if( result == null )
				throw new IOException("encryption problem");
		}
		
		return result;
	}

	/**
	 * Any decryption or parse exception is reported as a plain IOException, while a null from
	 * MessageManager.parse is returned as is for callers to reject.
	 */
	private Message parseBytes(byte[] bytes) throws IOException {
		Message result;
		
		if( !encryptionEnabled )
			result = MessageManager.parse(bytes);
		else {
			try {
				byte[] decryptedBytes = crypto.decrypt(bytes);
				result = MessageManager.parse(decryptedBytes);
			} catch (Exception e) {
				throw new IOException();
			}
		}
		
		return result;
	}
	
	private void writeToStream(Message msg) throws IOException {
		mOutputStream.write(messageBytes(msg));
		mOutputStream.flush();
	}
	
	/**
	 * Needs exactly readBuffer.length bytes; a read exception leaves r at 0, so it surfaces as the
	 * too-few-bytes IOException.
	 */
	private Message readFromStream() throws IOException {
		int r = 0;
    	try {
    		r = readFully(mInputStream, readBuffer);
    	} catch (IOException ex) { ex.printStackTrace(); }
    	if( r < readBuffer.length )
    		throw new IOException("Read from stream: read too few");
    	
    	return parseBytes(readBuffer);
	}
	
	/** Reads until the buffer is full or the stream ends; returns the bytes read. */
	protected static int readFully(InputStream in, byte[] buffer) throws IOException {
		// Stops early when read returns -1 at end of stream, so a short count means the peer
		// closed; a socket read timeout surfaces as an exception instead.
		int r = 0, n;
		while( r < buffer.length && (n = in.read(buffer, r, buffer.length - r)) > 0 )
			r += n;
		return r;
	}
	
	/**
	 * Implementations open the link, set mOutputStream and mInputStream, and finish any handshake;
	 * the sender thread retries an IOException and aborts on any other exception.
	 */
	protected abstract void establishConnection() throws IOException, Exception;
	
	protected abstract void cleanUp();
	
	public MessageSender(MessageSenderDelegate delegate) {
		mDelegate = delegate;
		
		buttonPressed = new boolean[BUTTON_COUNT];
		pendingClicks = new int[BUTTON_COUNT];
		halfClick = new boolean[BUTTON_COUNT];
		for( int i=0 ; i<BUTTON_COUNT ; i++ ) {
			buttonPressed[i] = false;
			pendingClicks[i] = 0;
			halfClick[i] = false;
		}
		readBuffer = new byte[Message.MESSAGE_LENGTH];
	}
	
	/**
	 * Requires rawKey of at least 16 bytes and uses only the first 16; the IV is the first 16 of
	 * the 20 SHA-1 bytes of ivSeed. Reads expect 48-byte frames from this call on.
	 */
	public void enableEncryption(byte[] rawKey, byte[] ivSeed) {
		encryptionEnabled = true;
		readBuffer = new byte[ENCRYPTED_MESSAGE_LENGTH];
		
		this.rawKey = new byte[AES_KEY_BYTES_COUNT];
		for( int i=0 ; i<AES_KEY_BYTES_COUNT ; i++ )
			this.rawKey[i] = rawKey[i];
		
		iv = new byte[AES_IV_BYTES_COUNT];
		byte[] ivHash = CryptographicUtils.hashSHA1(ivSeed);
		for( int i=0 ; i<AES_IV_BYTES_COUNT ; i++ )
			iv[i] = ivHash[i];
		
		crypto = new Crypto(this.rawKey, iv);
	}
	
	public void enqueueMessage(Message message) {
		queue.add(message);
	}
	
	public boolean getWheelPixelPrecision() {
		return mWheelPixelPrecision;
	}
	public void setWheelPixelPrecision(boolean value) {
		mWheelPixelPrecision = value;
	}
	
	/**
	 * Synchronized with the send loop's read-and-subtract, so offsets added between ticks add up
	 * and none are lost.
	 */
	public synchronized void addMouseOffsetX(float value) {
		mouseCounterX += value;
	}
	
	public synchronized void addMouseOffsetY(float value) {
		mouseCounterY += value;
	}
	
	/**
	 * Adds whole wheel steps to the counter the loop drains, on top of any speed-driven motion.
	 */
	public void addWheelOffset(float value) {
		wheelCounter += value;
	}
	
	public float getWheelSpeed() {
		return wheelSpeed;
	}
	
	/**
	 * Given in wheel steps per millisecond.
	 * @param speed
	 */
	public void setWheelSpeed(float speed) {
		wheelSpeed = speed;
	}
	
	public float getWheelFriction() {
		return wheelFriction;
	}
	
	/**
	 * Amount of the wheel speed that it is kept in each second
	 * @param friction
	 */
	public void setWheelFriction(float friction) {
		// Converts the per-second factor to a per-tick one as friction^(periodMillis/1000); e.g.
		// 0.5 kept per second gives 0.5^0.02 ≈ 0.986 per 20 ms tick.
		this.wheelFriction = friction;
		wheelFrictionRelative = (float) Math.pow(friction, (double)periodMillis/1000);
	}
	
	public void setButtonPressed(int buttonIndex, boolean pressed) {
		buttonPressed[buttonIndex] = pressed;
	}
	
	/**
	 * Each call adds one click, which the send loop emits as a down frame followed by an up frame.
	 */
	public void performClick(int buttonIndex) {
		pendingClicks[buttonIndex]++;
	}
	
	public void setControlPressed(boolean pressed) {
		controlPressed = pressed;
	}
	public void setShiftPressed(boolean pressed) {
		shiftPressed = pressed;
	}
	public void setCommandPressed(boolean pressed) {
		commandPressed = pressed;
	}
	
	/**
	 * The modifier booleans are copied when the message is built, so later modifier changes leave
	 * already queued keys as they were.
	 */
	public void keyPress(int keyCode) throws IOException {
		queue.add(MessageManager.getKeyInputMessage(controlPressed, shiftPressed, altPressed, commandPressed, keyCode));
	}
	
	public void keyPress(int keyCode, int inputType) throws IOException {
		queue.add(MessageManager.getKeyInputMessage(controlPressed, shiftPressed, altPressed, commandPressed, keyCode, inputType));
	}
	
	public void charPress(char character) throws IOException {
		charPress(character, InputMessage.INPUT_TYPE_TAP);
	}
	public void charPress(char character, int inputType) throws IOException {
		queue.add(MessageManager.getCharInputMessage(controlPressed, shiftPressed, altPressed, commandPressed, character, inputType));
	}
	
	public void typeChar(char character) throws IOException {
		queue.add(MessageManager.getTypeCharMessage(character));
	}
	
	/**
	 * Queued with the held button state and no wheel motion, apart from the offsets that the
	 * per-tick mouse frame accumulates.
	 */
	public void moveMouseRelative(int x, int y) throws IOException {
		Message msg = MessageManager.getMouseInputMessageRelative(
				buttonPressed[INDEX_BUTTON_1], buttonPressed[INDEX_BUTTON_2], buttonPressed[INDEX_BUTTON_3], 
				x, y, 0);
		queue.add(msg);
	}
	
	public void moveMouseAbsolute(int x, int y) throws IOException {
		Message msg = MessageManager.getMouseInputMessageAbsolute(
				buttonPressed[INDEX_BUTTON_1], buttonPressed[INDEX_BUTTON_2], buttonPressed[INDEX_BUTTON_3],
				x, y, 0);
		queue.add(msg);
	}
	
	public void moveMousePercentage(float x, float y) throws IOException {
		Message msg = MessageManager.getMouseInputMessagePercentage(
				buttonPressed[INDEX_BUTTON_1], buttonPressed[INDEX_BUTTON_2], buttonPressed[INDEX_BUTTON_3],
				x, y, 0);
		queue.add(msg);
	}
	
	public void volumeUp() throws IOException {
		mediaAction(MediaActionMessage.ACTION_VOLUME_UP);
	}
	
	public void volumeDown() throws IOException {
		mediaAction(MediaActionMessage.ACTION_VOLUME_DOWN);
	}
	
	public void volumeMuteToggle() throws IOException {
		mediaAction(MediaActionMessage.ACTION_VOLUME_MUTE_TOGGLE);
	}
	
	private void mediaAction(byte action) throws IOException {
		queue.add(MessageManager.getMediaActionMessage(action));
	}
	
	/**
	 * Requires an AgentInfoAckMessage in reply; any other reply or a missing one throws, which
	 * fails a connection attempt or ends the send loop.
	 */
	public void ping() throws IOException {
		writeToStream(MessageManager.getAgentInfoMessage());
		
    	Message msg = readFromStream();
    	if( msg == null || !(msg instanceof AgentInfoAckMessage) )
    		throw new IOException();
	}
	
	/**
	 * Same exchange as ping(), but returns the acknowledgement instead of discarding it.
	 */
	public AgentInfoAckMessage getAgentInfo() throws IOException {
		writeToStream(MessageManager.getAgentInfoMessage());
		
    	Message msg = readFromStream();
    	if( msg == null )
    		throw new IOException();
    	else if( msg instanceof AgentInfoAckMessage ) {
    		return (AgentInfoAckMessage) msg;
    	} else {
    		throw new IOException();
    	}
	}
	
	/**
	 * Shows the reported screen size as a toast when the reply is a ScreenInfoAckMessage, and
	 * otherwise does nothing.
	 */
	public void screenInfoTest(Context context) throws IOException {
		writeToStream(MessageManager.getScreenInfoMessage());
		
    	Message msg = readFromStream();
    	if( msg != null && msg instanceof ScreenInfoAckMessage ) {
    		ScreenInfoAckMessage ack = (ScreenInfoAckMessage) msg;
    		Toast.makeText(context, "- Screen Info -" + ack.getWidth() + " - " + ack.getHeight(), Toast.LENGTH_LONG).show();
    	}
	}
	
	public void setDelegate(MessageSenderDelegate delegate) {
		mDelegate = delegate;
	}
	
	/**
	 * Each call starts a new sender thread and returns without waiting for the connection.
	 */
	public void start() {
		thread = new Thread(senderRunnable);
		thread.start();
	}
	
	/**
	 * The thread finishes its current tick, then closes the link and notifies the delegate by
	 * itself.
	 */
	public void stop() {
		stop = true;
		
		try {
			if( thread != null )
				thread.join( STOP_TIMEOUT );
		} catch (InterruptedException e) {}
	}

	/**
	 * Same effect as enqueueMessage.
	 */
	public void appendMessage(Message message) {
		queue.add(message);
	}

}
