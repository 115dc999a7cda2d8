/*
 * Detection stand-in (stubs/, not the real logo recognition, which cannot be had here): a plain
 * TCP server on this machine's loopback, the one getDetectionSetting names. It reads the image
 * packets of LogoGrabServer's WriteThread (all little-endian: marker 674, length, uid length,
 * uid, ip length, ip, country, developer, lat, lon, image type, left, top, right, bottom,
 * connection id, then the JPEG), closes the connection on a wrong marker, and answers each image
 * with one JSON object: response 1 with the brand's logoContentId and name when the image's mean
 * colour lies near the colour a seeded brand carries, response 0 otherwise. A recognised
 * detection image is recorded in db "grabs" for that device.
 *
 * Setting (system property): detection.port (default 0: any free port).
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Detection {

	static final int MARKER = 674;

	/** Largest distance in RGB between the mean colour and a brand's colour that still matches. */
	static final double MAX_DISTANCE = 60;

	private final Backend backend;
	private final ServerSocket server;

	/** The stand-in the backend of this JVM started last. */
	public static volatile Detection running;

	/** The fields of the last packet read, as read (uid, ip, ..., width and height of the JPEG), in JSON. */
	public volatile String lastPacket;

	Detection(Backend backend, int port) throws IOException {
		this.backend = backend;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "detection");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "detection-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers the packets of one connection until it ends or sends a wrong marker. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] head = new byte[8];
			while (true) {
				try {
					in.readFully(head);
				} catch (IOException e) {
					return;
				}
				ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				if (h.getInt() != MARKER) {
					return;
				}
				byte[] data = new byte[h.getInt()];
				in.readFully(data);
				out.write(answer(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)).toString()
						.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException | JSONException e) {
			// the connection ends
		}
	}

	private JSONObject answer(ByteBuffer b) throws IOException, JSONException {
		JSONObject packet = new JSONObject();
		packet.put("uid", string(b));
		packet.put("ip", string(b));
		packet.put("countryId", b.getInt());
		packet.put("developerId", b.getInt());
		packet.put("latitude", b.getDouble());
		packet.put("longitude", b.getDouble());
		int imageType = b.getShort();
		packet.put("imageType", imageType);
		packet.put("left", b.getInt());
		packet.put("top", b.getInt());
		packet.put("right", b.getInt());
		packet.put("bottom", b.getInt());
		packet.put("connectionId", b.getInt());
		byte[] jpeg = new byte[b.remaining()];
		b.get(jpeg);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		JSONObject answer = new JSONObject().put("response", 0);
		if (image != null) {
			packet.put("width", image.getWidth());
			packet.put("height", image.getHeight());
			JSONObject brand = nearestBrand(meanColour(image));
			if (brand != null) {
				answer.put("response", 1);
				answer.put("logoContentId", brand.getInt("id"));
				answer.put("name", brand.getString("name"));
				if (imageType == 0) {
					synchronized (backend) {
						backend.db.getJSONArray("grabs").put(new JSONObject()
								.put("deviceId", packet.getString("uid"))
								.put("mobileUserId", -1)
								.put("logoContentId", brand.getInt("id")));
					}
				}
			}
		}
		lastPacket = packet.toString();
		return answer;
	}

	private static String string(ByteBuffer b) {
		byte[] bytes = new byte[b.getInt()];
		b.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static int[] meanColour(BufferedImage image) {
		long r = 0, g = 0, bl = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				r += (rgb >> 16) & 0xFF;
				g += (rgb >> 8) & 0xFF;
				bl += rgb & 0xFF;
			}
		}
		long n = (long) image.getWidth() * image.getHeight();
		return new int[] { (int) (r / n), (int) (g / n), (int) (bl / n) };
	}

	/** The seeded brand whose colour lies nearest the mean colour, or null if none lies near. */
	private JSONObject nearestBrand(int[] mean) throws JSONException {
		JSONObject nearest = null;
		double best = MAX_DISTANCE;
		synchronized (backend) {
			JSONArray brands = backend.db.getJSONArray("brands");
			for (int i = 0; i < brands.length(); i++) {
				JSONObject brand = brands.getJSONObject(i);
				if (!brand.has("colour")) {
					continue;
				}
				int rgb = Integer.parseInt(brand.getString("colour").substring(1), 16);
				double d = Math.sqrt(Math.pow(((rgb >> 16) & 0xFF) - mean[0], 2)
						+ Math.pow(((rgb >> 8) & 0xFF) - mean[1], 2) + Math.pow((rgb & 0xFF) - mean[2], 2));
				if (d <= best) {
					best = d;
					nearest = brand;
				}
			}
		}
		return nearest;
	}
}
