package agent;

import com.caldelix.ucontrol.model.messaging.AgentInfoMessage;
import com.caldelix.ucontrol.model.messaging.AuthenticationMessage;
import com.caldelix.ucontrol.model.messaging.CharInputMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionMessage;
import com.caldelix.ucontrol.model.messaging.DiscoveryMessage;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.MediaActionMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;
import com.caldelix.ucontrol.model.messaging.Platforms;
import com.caldelix.ucontrol.model.messaging.TypeCharMessage;
import com.caldelix.ucontrol.utils.Crypto;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Stand-in for the desktop agent, the program that runs on the computer the app controls. It speaks
 * the app's protocol through the app's own classes (MessageManager and its messages, Crypto,
 * CryptographicUtils). UDP port 13894: a DiscoveryMessage gets a DiscoveryAckMessage and, for agents
 * before version 4, a ConnectionMessage gets a ConnectionAckMessage. TCP port 13894, one client at a
 * time: the ConnectionAckMessage (version 4 on), the password check, AES after authentication when
 * the client asks for it, then the client's messages. Where the real agent would move the pointer or
 * press keys it prints one line. It sends nothing but answers to whoever wrote to it.
 *
 * java -cp target/classes agent.DesktopAgent [--name NAME] [--version 4] [--platform LINUX]
 *     [--password SECRET] [--bind ADDRESS]
 */
public class DesktopAgent {

	private static final int PORT = 13894;
	/** The name field of the messages holds 16 bytes. */
	private static final int NAME_LENGTH = 16;
	/** Agents from this version on send the ConnectionAckMessage over TCP, older ones over UDP. */
	private static final int DIRECT_MODE_VERSION = 4;
	/** 32 bytes encrypted with AES/CBC/PKCS5Padding, as MessageSender reads them. */
	private static final int ENCRYPTED_MESSAGE_LENGTH = 48;
	private static final int AES_BYTES_COUNT = 16;
	/** The app writes a mouse message every 20 ms, so a client this long silent is gone. */
	private static final int CLIENT_TIMEOUT_MILLIS = 10000;

	private static final String[] BUTTONS = { "left", "middle", "right" };
	private static final String[] INPUT_TYPES = { "tap", "up", "down" };
	private static final String[] MEDIA_ACTIONS = { "volume up", "volume down", "volume mute toggle" };

	private final String mName;
	private final byte mVersion;
	private final byte mPlatform;
	/** SHA-1 of the password's UTF-8 bytes, the form the app's PasswordDialog keeps; null: no password. */
	private final byte[] mPassHash;
	/** Public key of the last ConnectionAckMessage sent by UDP (agents before version 4). */
	private volatile byte[] mUdpKey;

	public DesktopAgent(String name, byte version, byte platform, String password) {
		mName = name.length() > NAME_LENGTH ? name.substring(0, NAME_LENGTH) : name;
		mVersion = version;
		mPlatform = platform;
		mPassHash = password == null ? null : CryptographicUtils.hashSHA1(password.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		String name = null;
		String password = null;
		byte version = DIRECT_MODE_VERSION;
		byte platform = Platforms.LINUX;
		InetAddress bind = null;
		for (int i = 0; i < args.length; i += 2) {
			if (i + 1 == args.length)
				usage();
			String value = args[i + 1];
			switch (args[i]) {
			case "--name" -> name = value;
			case "--version" -> version = Byte.parseByte(value);
			case "--platform" -> platform = platform(value);
			case "--password" -> password = value;
			case "--bind" -> bind = InetAddress.getByName(value);
			default -> usage();
			}
		}
		new DesktopAgent(name != null ? name : hostName(), version, platform, password).run(bind);
	}

	private static void usage() {
		System.err.println("usage: agent.DesktopAgent [--name NAME] [--version 4] [--platform LINUX|WINDOWS|MAC|UNKNOWN|code]"
				+ " [--password SECRET] [--bind ADDRESS]");
		System.exit(2);
	}

	private static byte platform(String value) {
		return switch (value.toUpperCase()) {
		case "UNKNOWN" -> Platforms.UNKNOWN;
		case "WINDOWS" -> Platforms.WINDOWS;
		case "MAC" -> Platforms.MAC;
		case "LINUX" -> Platforms.LINUX;
		default -> Byte.parseByte(value);
		};
	}

	/** The kernel's host name: read from /proc, so no name lookup leaves the machine. */
	private static String hostName() {
		try {
			return Files.readString(Path.of("/proc/sys/kernel/hostname")).trim();
		} catch (IOException e) {
			return "desktop";
		}
	}

	/** Listens on UDP and TCP port 13894 of bind (null: all addresses) until killed. */
	public void run(InetAddress bind) throws IOException {
		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(bind, PORT));
		ServerSocket server = new ServerSocket(PORT, 1, bind);
		System.out.println("agent \"" + mName + "\" version " + mVersion + " platform " + mPlatform
				+ (mPassHash != null ? " with password" : " without password")
				+ " on UDP and TCP " + (bind != null ? bind.getHostAddress() : "*") + ":" + PORT);
		new Thread(() -> answerDatagrams(udp), "udp").start();
		while (true) {
			try (Socket socket = server.accept()) {
				System.out.println("client " + socket.getInetAddress().getHostAddress() + " connected");
				serve(socket);
			} catch (IOException e) {
				// End of stream, time-out or reset: the client is gone.
			}
			System.out.println("client left");
		}
	}

	private void answerDatagrams(DatagramSocket udp) {
		byte[] buffer = new byte[Message.MESSAGE_LENGTH];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				udp.receive(packet);
				if (packet.getLength() < Message.MESSAGE_LENGTH)
					continue;
				Message msg = MessageManager.parse(buffer);
				Message answer = null;
				if (msg instanceof DiscoveryMessage) {
					answer = MessageManager.getDiscoveryAckMessage(mName, mVersion, mPlatform, mPassHash != null);
				} else if (msg instanceof ConnectionMessage && mVersion < DIRECT_MODE_VERSION) {
					ConnectionAckMessage ack = connectionAck();
					mUdpKey = ack.getPublicKey();
					answer = ack;
				}
				if (answer != null) {
					udp.send(new DatagramPacket(answer.getBytes(), Message.MESSAGE_LENGTH, packet.getSocketAddress()));
					System.out.println((msg instanceof DiscoveryMessage ? "discovery" : "connection request")
							+ " from " + packet.getAddress().getHostAddress() + " answered");
				}
			} catch (IOException e) {
				System.out.println("UDP: " + e);
			}
		}
	}

	/** The TCP port and, with a password, the authentication name and a fresh public key. */
	private ConnectionAckMessage connectionAck() {
		ConnectionAckMessage ack = MessageManager.getConnectionAckMessage(PORT);
		if (mPassHash != null) {
			ack.setAuthenticationRequired(true);
			ack.setAuthenticationName(mName);
			ack.generatePublicKey();
		}
		return ack;
	}

	private void serve(Socket socket) throws IOException {
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(CLIENT_TIMEOUT_MILLIS);
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] key = mUdpKey;
		if (mVersion >= DIRECT_MODE_VERSION) {
			ConnectionAckMessage ack = connectionAck();
			key = ack.getPublicKey();
			out.write(ack.getBytes());
		}
		Crypto crypto = null;
		if (mPassHash != null) {
			if (!(read(in, null) instanceof AuthenticationMessage auth))
				return;
			boolean passed = CryptographicUtils.checkKeys(auth.getKeyHash(), CryptographicUtils.hashSHA1(mPassHash, key));
			out.write(MessageManager.getAuthenticationAckMessage(passed).getBytes());
			if (!passed) {
				System.out.println("wrong password");
				return;
			}
			// Keyed as MessageSender.enableEncryption: the password hash and the public key's hash.
			if (auth.getContentEncrypted())
				crypto = new Crypto(Arrays.copyOf(mPassHash, AES_BYTES_COUNT),
						Arrays.copyOf(CryptographicUtils.hashSHA1(key), AES_BYTES_COUNT));
		}
		boolean[] buttons = new boolean[BUTTONS.length];
		while (true) {
			Message msg = read(in, crypto);
			if (msg instanceof AgentInfoMessage) {
				Message ack = MessageManager.getAgentInfoAckMessage(mVersion, mPlatform);
				out.write(crypto == null ? ack.getBytes() : crypto.encrypt(ack.getBytes()));
			} else {
				String line = describe(msg, buttons);
				if (line != null)
					System.out.println(line);
			}
		}
	}

	private static Message read(InputStream in, Crypto crypto) throws IOException {
		int length = crypto == null ? Message.MESSAGE_LENGTH : ENCRYPTED_MESSAGE_LENGTH;
		byte[] bytes = in.readNBytes(length);
		if (bytes.length < length)
			throw new EOFException();
		if (crypto != null && (bytes = crypto.decrypt(bytes)) == null)
			throw new IOException("cannot decrypt");
		return MessageManager.parse(bytes);
	}

	/** What the real agent would do for msg, or null when it would do nothing. */
	private static String describe(Message msg, boolean[] buttons) {
		if (msg instanceof MouseInputMessage mouse)
			return describeMouse(mouse, buttons);
		if (msg instanceof KeyInputMessage key)
			return "key " + describeChar(key.getKeyCode()) + " " + INPUT_TYPES[key.getInputType()] + modifiers(key);
		if (msg instanceof CharInputMessage c)
			return "char " + describeChar(c.getCharacter()) + " " + INPUT_TYPES[c.getInputType()] + modifiers(c);
		if (msg instanceof TypeCharMessage t)
			return "type char " + describeChar(t.getCharacter());
		if (msg instanceof MediaActionMessage media) {
			byte action = media.getAction();
			return "media " + (action >= 0 && action < MEDIA_ACTIONS.length ? MEDIA_ACTIONS[action] : "action " + action);
		}
		return null;
	}

	/** Only what changes: a movement, a position, a button going down or up, the wheel. */
	private static String describeMouse(MouseInputMessage mouse, boolean[] buttons) {
		StringBuilder line = new StringBuilder();
		int x = mouse.getCoordinateX();
		int y = mouse.getCoordinateY();
		switch (mouse.getCoordinateType()) {
		case MouseInputMessage.COORDINATE_TYPE_ABSOLUTE -> line.append(" to ").append(x).append(',').append(y);
		case MouseInputMessage.COORDINATE_TYPE_PERCENTAGE -> line.append(" to ").append(mouse.getPercentageCoordX())
				.append(',').append(mouse.getPercentageCoordY()).append(" (percentage)");
		default -> {
			if (x != 0 || y != 0)
				line.append(" move ").append(x).append(',').append(y);
		}
		}
		boolean[] pressed = { mouse.getButton1(), mouse.getButton2(), mouse.getButton3() };
		for (int i = 0; i < pressed.length; i++) {
			if (pressed[i] != buttons[i])
				line.append(' ').append(BUTTONS[i]).append(pressed[i] ? " down" : " up");
			buttons[i] = pressed[i];
		}
		if (mouse.getWheelOffset() != 0)
			line.append(" wheel ").append(mouse.getWheelOffset()).append(mouse.getWheelPixelPrecision() ? " px" : " steps");
		return line.length() == 0 ? null : "mouse" + line;
	}

	/** The code, and the character when it is a printable one. */
	private static String describeChar(int code) {
		boolean printable = code > ' ' && code < Character.MAX_VALUE && !Character.isISOControl(code);
		return code + (printable ? " '" + (char) code + "'" : "");
	}

	private static String modifiers(InputMessage input) {
		return (input.getControlPressed() ? " ctrl" : "") + (input.getShiftPressed() ? " shift" : "")
				+ (input.getAltPressed() ? " alt" : "") + (input.getCommandPressed() ? " command" : "");
	}
}
