/*
 * Checks the app's wire protocol as the receiving side would decode it. Each MessageManager
 * factory message is turned to bytes, parsed back from a copy and compared field by field. parse
 * is shown to reject unknown codes and any frame whose first two bytes disagree. StreamSender runs
 * the real MessageSender loop over in-memory streams; tests queue calls, start the loop on its own
 * thread and poll what it wrote until a count, a sum or a three-second deadline is reached. The
 * last test pins Crypto to plain AES/CBC/PKCS5Padding and checks the SHA-1 helpers.
 */
package com.caldelix.ucontrol.model.messaging;

import static org.junit.Assert.*;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.utils.Crypto;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The protocol as the agent decodes it: every message from its bytes, MessageSender's loop, the link's crypto. */
public class MessageManagerTest {

	/** The message as the receiver sees it: parsed from a copy of the bytes on the wire. */
	@SuppressWarnings("unchecked")
	private static <T extends Message> T wire(Message msg) {
		// Cloning keeps the parsed message from sharing the sender's array. The unchecked cast
		// lets each call site assign to the type it expects, and an assignment fails with
		// ClassCastException if parse returns another type.
		return (T) MessageManager.parse(msg.getBytes().clone());
	}

	@Test
	public void everyMessageParsesBackFromItsBytes() {
		assertTrue(wire(MessageManager.getDiscoveryMessage()) instanceof DiscoveryMessage);
		DiscoveryAckMessage dack = wire(MessageManager.getDiscoveryAckMessage("Office", (byte) 4, Platforms.MAC, true));
		assertEquals("Office", dack.getName());
		assertEquals(4, dack.getVersionCode());
		assertEquals(Platforms.MAC, dack.getPlatformCode());
		assertTrue(dack.getAuthenticationRequired());
		// UTF-8 filling the 16-byte name field.
		assertEquals("B\u00fcro-Rechner-12", ((DiscoveryAckMessage) wire(MessageManager.getDiscoveryAckMessage("B\u00fcro-Rechner-12", (byte) 4, Platforms.MAC, true))).getName());

		// Asking for a port sets both the passive-mode and the port-specified flags.
		ConnectionMessage con = wire(MessageManager.getConnectionMessage(51234));
		assertTrue(con.getPassiveMode() && con.getPassivePortSpecified());
		assertEquals(51234, con.getPort());
		// 70000 is above 65535, so the round trip shows the port field holds more than 16 bits.
		ConnectionAckMessage cack = MessageManager.getConnectionAckMessage(70000);
		cack.setAuthenticationRequired(true);
		cack.setAuthenticationName("Office");
		// The key is generated before the bytes are taken, so the parsed copy must carry the same
		// key bytes.
		cack.generatePublicKey();
		ConnectionAckMessage cack2 = wire(cack);
		assertEquals(70000, cack2.getPort());
		assertTrue(cack2.getAuthenticationRequired());
		assertEquals("Office", cack2.getAuthenticationName());
		assertArrayEquals(cack.getPublicKey(), cack2.getPublicKey());
		assertFalse(((ConnectionAckMessage) wire(MessageManager.getConnectionAckMessage(1))).getAuthenticationRequired());

		byte[] hash = CryptographicUtils.hashSHA1(new byte[] { 1, 2, 3 });
		AuthenticationMessage auth = MessageManager.getAuthenticationMessage(hash);
		// The encrypted flag is false until set, and setting it after creation still changes the
		// bytes.
		assertFalse(((AuthenticationMessage) wire(auth)).getContentEncrypted());
		auth.setContentEncrypted(true);
		AuthenticationMessage auth2 = wire(auth);
		assertArrayEquals(hash, auth2.getKeyHash());
		assertTrue(auth2.getContentEncrypted());
		assertTrue(((AuthenticationAckMessage) wire(MessageManager.getAuthenticationAckMessage(true))).getAuthenticationPassed());
		assertFalse(((AuthenticationAckMessage) wire(MessageManager.getAuthenticationAckMessage(false))).getAuthenticationPassed());

		assertTrue(wire(MessageManager.getAgentInfoMessage()) instanceof AgentInfoMessage);
		AgentInfoAckMessage iack = wire(MessageManager.getAgentInfoAckMessage((byte) 5, Platforms.WINDOWS));
		assertEquals(5, iack.getVersionCode());
		assertEquals(Platforms.WINDOWS, iack.getPlatformCode());
		assertTrue(wire(MessageManager.getScreenInfoMessage()) instanceof ScreenInfoMessage);
		ScreenInfoAckMessage sack = wire(MessageManager.getScreenInfoAckMessage(1920, 1080));
		assertEquals(1920, sack.getWidth());
		assertEquals(1080, sack.getHeight());
	}

	@Test
	public void parseRefusesMismatchedOrUnknownCodes() {
		byte[] codes = { MouseInputMessage.CODE, TypeCharMessage.CODE, KeyInputMessage.CODE, CharInputMessage.CODE,
				MediaActionMessage.CODE, DiscoveryMessage.CODE, DiscoveryAckMessage.CODE, ConnectionMessage.CODE,
				ConnectionAckMessage.CODE, AuthenticationMessage.CODE, AuthenticationAckMessage.CODE,
				AgentInfoMessage.CODE, AgentInfoAckMessage.CODE, ScreenInfoMessage.CODE, ScreenInfoAckMessage.CODE };
		for (byte code : codes) {
			// Every byte after the first two stays zero. Byte 1 set to code+1 must give null, and
			// byte 1 equal to byte 0 must parse, so a frame needs two matching copies of a known
			// code.
			byte[] bytes = new byte[Message.MESSAGE_LENGTH];
			bytes[0] = code;
			bytes[1] = (byte) (code + 1);
			assertNull("code " + code, MessageManager.parse(bytes));
			bytes[1] = code;
			assertNotNull("code " + code, MessageManager.parse(bytes));
		}
		// An all-zero frame matches no code, and a four-byte frame with an unknown code also
		// yields null.
		assertNull(MessageManager.parse(new byte[Message.MESSAGE_LENGTH]));
		assertNull(MessageManager.parse(new byte[] { 0x7f, 0x7f, 0, 0 }));
	}

	/** A sender whose link is a byte stream: the agent's answers are read from in, what it sends lands in out. */
	private static class StreamSender extends MessageSender implements MessageSender.MessageSenderDelegate {
		/**
		 * Everything the sender writes lands here, across every connection attempt; sent() copies
		 * it under its lock while the loop thread may still be writing.
		 */
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * Each connection attempt gets a fresh stream over this array, so every attempt sees the
		 * same answers from the start.
		 */
		final byte[] in;
		/**
		 * Counts establishConnection calls, including those that throw.
		 */
		int attempts;
		/**
		 * When set, every read returns at most five bytes, so one message needs several reads.
		 */
		boolean trickle;
		/**
		 * If set, every connection attempt throws it.
		 */
		IOException failure;
		/**
		 * Counted down by either delegate callback, failure or stop, so tests can await the end of
		 * the loop.
		 */
		final CountDownLatch ended = new CountDownLatch(1);
		boolean failed;

		StreamSender(byte[] in) {
			super(null);
			// The sender reports to this same object, which records the outcome in failed and
			// ended.
			setDelegate(this);
			this.in = in;
		}

		@Override
		protected void establishConnection() throws Exception {
			attempts++;
			if (failure != null)
				throw failure;
			mInputStream = !trickle ? new ByteArrayInputStream(in) : new ByteArrayInputStream(in) {
				@Override
				public synchronized int read(byte[] b, int off, int len) {
					return super.read(b, off, Math.min(len, 5));
				}
			};
			mOutputStream = out;
		}

		@Override
		protected void cleanUp() {}

		/** Messages sent so far, as the agent parses them. */
		List<Message> sent() {
			byte[] bytes;
			synchronized (out) {
				bytes = out.toByteArray();
			}
			List<Message> result = new ArrayList<>();
			// Only whole MESSAGE_LENGTH chunks are parsed, so a partly written message at the end
			// is left out; unknown chunks appear as null.
			for (int i = 0; i + Message.MESSAGE_LENGTH <= bytes.length; i += Message.MESSAGE_LENGTH)
				result.add(MessageManager.parse(Arrays.copyOfRange(bytes, i, i + Message.MESSAGE_LENGTH)));
			return result;
		}

		/** Mouse messages sent, once there are count of them and their X movement adds up to sumX (3 s at most). */
		List<MouseInputMessage> mouseUntil(int count, int sumX) throws InterruptedException {
			// Every 5 ms the list and sum are rebuilt from all output written so far. Whatever was
			// found at the deadline is returned, so the test's assertions report a shortfall.
			// Example: mouseUntil(5, 2) waits for at least five mouse messages whose X values add
			// up to at least 2.
			long deadline = System.currentTimeMillis() + 3000;
			List<MouseInputMessage> mouse = new ArrayList<>();
			for (int sum = 0; (sum < sumX || mouse.size() < count) && System.currentTimeMillis() < deadline; Thread.sleep(5)) {
				mouse.clear();
				sum = 0;
				for (Message m : sent())
					if (m instanceof MouseInputMessage) {
						mouse.add((MouseInputMessage) m);
						sum += ((MouseInputMessage) m).getCoordinateX();
					}
			}
			return mouse;
		}

		/**
		 * The loop stops after count messages, after 3 s, or once the delegate reports an end; the
		 * returned list can hold more than count.
		 */
		List<Message> runUntil(int count) throws InterruptedException {
			start();
			long deadline = System.currentTimeMillis() + 3000;
			while (sent().size() < count && System.currentTimeMillis() < deadline && ended.getCount() > 0)
				Thread.sleep(5);
			stop();
			return sent();
		}

		public void onSenderConnectionFailed() { failed = true; ended.countDown(); }
		public void onSenderConnectionStopped() { ended.countDown(); }
		public byte[] onPasswordRequired(String name) { return null; }
		public void onIncorrectPassword(String name) {}
	}

	private static byte[] agentInfoAck() {
		// The only bytes the agent side ever answers with: an AgentInfoAckMessage, version 4,
		// Linux.
		return MessageManager.getAgentInfoAckMessage((byte) 4, Platforms.LINUX).getBytes();
	}

	@Test
	public void senderCallsGoOutAsTheMessagesTheAgentDecodes() throws Exception {
		StreamSender sender = new StreamSender(agentInfoAck());
		// All calls are queued before the loop starts. runUntil(12) then expects the loop's first
		// mouse message, three mouse moves, two keys, one char, one typed char, three media
		// actions and the ping.
		sender.setButtonPressed(MessageSender.INDEX_BUTTON_3, true);
		sender.moveMouseRelative(-3, 4);
		sender.moveMouseAbsolute(640, 480);
		sender.moveMousePercentage(0.25f, 0.75f);
		sender.setControlPressed(true);
		sender.setCommandPressed(true);
		sender.keyPress(65);
		sender.setControlPressed(false);
		sender.setCommandPressed(false);
		sender.setShiftPressed(true);
		sender.keyPress(13, InputMessage.INPUT_TYPE_DOWN);
		sender.charPress('\u00e9', InputMessage.INPUT_TYPE_UP);
		sender.typeChar('\u20ac');
		sender.volumeUp();
		sender.volumeDown();
		sender.volumeMuteToggle();
		List<Message> sent = sender.runUntil(12);

		// The loop's own mouse message first, then the queue in order, then the ping.
		MouseInputMessage rel = (MouseInputMessage) sent.get(1);
		assertEquals(MouseInputMessage.COORDINATE_TYPE_RELATIVE, rel.getCoordinateType());
		assertEquals(-3, rel.getCoordinateX());
		assertEquals(4, rel.getCoordinateY());
		// Button 3, set before the move, is carried in the relative mouse message.
		assertTrue(!rel.getButton1() && !rel.getButton2() && rel.getButton3());
		MouseInputMessage abs = (MouseInputMessage) sent.get(2);
		assertEquals(MouseInputMessage.COORDINATE_TYPE_ABSOLUTE, abs.getCoordinateType());
		assertEquals(640, abs.getCoordinateX());
		assertEquals(480, abs.getCoordinateY());
		MouseInputMessage pct = (MouseInputMessage) sent.get(3);
		assertEquals(MouseInputMessage.COORDINATE_TYPE_PERCENTAGE, pct.getCoordinateType());
		assertEquals(0.25f, pct.getPercentageCoordX(), 1e-4);
		assertEquals(0.75f, pct.getPercentageCoordY(), 1e-4);

		KeyInputMessage key = (KeyInputMessage) sent.get(4);
		assertEquals(65, key.getKeyCode());
		assertEquals(InputMessage.INPUT_TYPE_TAP, key.getInputType());
		// Control and command were held while key 65 was pressed, and keyPress without a type
		// sends a tap.
		assertTrue(key.getControlPressed() && key.getCommandPressed() && !key.getShiftPressed() && !key.getAltPressed());
		KeyInputMessage down = (KeyInputMessage) sent.get(5);
		assertEquals(13, down.getKeyCode());
		assertEquals(InputMessage.INPUT_TYPE_DOWN, down.getInputType());
		// After control and command are released and shift is pressed, key 13 goes out as a down
		// with only shift set.
		assertTrue(down.getShiftPressed() && !down.getControlPressed() && !down.getCommandPressed());
		CharInputMessage chr = (CharInputMessage) sent.get(6);
		assertEquals('\u00e9', chr.getCharacter());
		assertEquals(InputMessage.INPUT_TYPE_UP, chr.getInputType());
		assertEquals('\u20ac', ((TypeCharMessage) sent.get(7)).getCharacter());
		for (int i = 0; i < 3; i++)
			assertEquals(i, ((MediaActionMessage) sent.get(8 + i)).getAction());
		assertTrue(sent.get(11) instanceof AgentInfoMessage);
	}

	@Test
	public void loopSendsMouseEveryPeriodWithClicksAndCarriedFractions() throws Exception {
		StreamSender sender = new StreamSender(agentInfoAck());
		// Fractions are dropped when sent and kept for later: 2.6 gives 2 with 0.6 kept, -1.5
		// gives -1, and a wheel of -1.5 steps times 20 gives -30 pixels.
		sender.addMouseOffsetX(2.6f);
		sender.addMouseOffsetY(-1.5f);
		sender.addWheelOffset(-1.5f);
		sender.performClick(MessageSender.INDEX_BUTTON_1);
		sender.performClick(MessageSender.INDEX_BUTTON_1);
		sender.start();
		List<MouseInputMessage> mouse = sender.mouseUntil(5, 2);
		assertEquals(2, mouse.get(0).getCoordinateX());
		assertEquals(-1, mouse.get(0).getCoordinateY());
		// Wheel steps go out as pixels, 20 a step.
		assertEquals(-30, mouse.get(0).getWheelOffset());
		assertTrue(mouse.get(0).getWheelPixelPrecision());
		// Two clicks: down, up, down, up, then released; no movement sent twice.
		boolean[] left = { true, false, true, false, false };
		for (int i = 0; i < left.length; i++) {
			assertEquals("frame " + i, left[i], mouse.get(i).getButton1());
			// Frame 0's movement was checked above; ORing X and Y is zero only when neither moved,
			// so later frames repeat no movement.
			assertEquals(0, i == 0 ? 0 : mouse.get(i).getCoordinateX() | mouse.get(i).getCoordinateY());
		}
		// The 0.6 kept back and 0.5 more make one more pixel.
		sender.addMouseOffsetX(0.5f);
		int total = 0;
		for (MouseInputMessage m : sender.mouseUntil(0, 3))
			total += m.getCoordinateX();
		sender.stop();
		assertEquals(3, total);
	}

	@Test
	public void errorPathsRetryFailOrStop() throws Exception {
		// A ping not answered by an AgentInfoAckMessage ends the connection: the delegate hears it stopped.
		StreamSender noAck = new StreamSender(MessageManager.getMouseInputMessageRelative(false, false, false, 0, 0, 0).getBytes());
		noAck.start();
		assertTrue(noAck.ended.await(2, TimeUnit.SECONDS));
		assertFalse(noAck.failed);
		// An answer read in pieces is whole: the link stays up.
		StreamSender trickle = new StreamSender(agentInfoAck());
		trickle.trickle = true;
		assertTrue(trickle.runUntil(4).size() >= 4);
		// Ten zero bytes are shorter than one message, so the answer ends mid-read and the loop
		// must end.
		StreamSender eof = new StreamSender(new byte[10]);
		eof.start();
		assertTrue(eof.ended.await(2, TimeUnit.SECONDS));
		// An I/O failure to connect is retried, then reported once.
		StreamSender refused = new StreamSender(agentInfoAck());
		// Every attempt throws. The sender tries three times, then reports failure once.
		refused.failure = new IOException("refused");
		refused.start();
		assertTrue(refused.ended.await(2, TimeUnit.SECONDS));
		assertTrue(refused.failed);
		assertEquals(3, refused.attempts);
	}

	@Test
	public void cryptoIsStandardAesAndRoundTrips() throws Exception {
		// AES-128 needs 16 bytes: the key is the first 16 bytes of SHA-1 over "secret", and the IV
		// the first 16 of SHA-1 over {9, 8, 7}. Each Crypto gets its own copy of the IV, leaving
		// iv intact for the reference Cipher.
		byte[] key = Arrays.copyOf(CryptographicUtils.hashSHA1("secret".getBytes("UTF-8")), 16);
		byte[] iv = Arrays.copyOf(CryptographicUtils.hashSHA1(new byte[] { 9, 8, 7 }), 16);
		byte[] first = MessageManager.getTypeCharMessage('a').getBytes();
		byte[] second = MessageManager.getTypeCharMessage('b').getBytes();
		Crypto crypto = new Crypto(key, iv.clone());
		byte[] e1 = crypto.encrypt(first);
		byte[] e2 = crypto.encrypt(first);
		byte[] e3 = crypto.encrypt(second);
		// One message encrypts to 48 bytes. The same plaintext encrypting differently the second
		// time shows Crypto carries chaining state from one call to the next.
		assertEquals(48, e1.length);
		assertFalse(Arrays.equals(e1, e2));
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// The first output decrypts with the standard JCE cipher from the original key and IV
		// alone.
		assertArrayEquals(first, aes.doFinal(e1));
		Crypto peer = new Crypto(key, iv.clone());
		// The peer decrypts in the same order the messages were encrypted, which keeps both ends
		// in step.
		assertArrayEquals(first, peer.decrypt(e1));
		assertArrayEquals(first, peer.decrypt(e2));
		assertArrayEquals(second, peer.decrypt(e3));
		// 40 bytes is not a multiple of the 16-byte block, and decrypt returns null.
		assertNull(peer.decrypt(Arrays.copyOf(e1, 40)));
		// Each end keeps its own key and IV, so a second one leaves the first in step.
		assertArrayEquals(second, peer.decrypt(crypto.encrypt(second)));

		// The key hash the link checks: SHA-1 over the password hash followed by the public key.
		byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(key);
		sha1.update(salt);
		// The two-argument hashSHA1 equals SHA-1 over its first argument followed by its second.
		assertArrayEquals(sha1.digest(), CryptographicUtils.hashSHA1(key, salt));
		// checkKeys is true for equal contents in distinct arrays, and false for a different
		// length or for null.
		assertTrue(CryptographicUtils.checkKeys(salt, salt.clone()));
		assertFalse(CryptographicUtils.checkKeys(salt, Arrays.copyOf(salt, 7)));
		assertFalse(CryptographicUtils.checkKeys(salt, null));
	}
}
