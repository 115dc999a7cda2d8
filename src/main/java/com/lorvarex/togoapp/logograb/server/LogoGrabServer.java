package com.lorvarex.togoapp.logograb.server;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.logograb.LogoGrab;
import com.lorvarex.togoapp.logograb.LogoGrabApp;
import com.lorvarex.togoapp.logograb.ServerRequest;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to authenticate and initialize for detection voodoo.
 * Main goal is to send images to the detection server and to receive
 * the classification result of the image
 */
public class LogoGrabServer
{
	/** Marker to authenticate the client at the server */
	private static final int MARKER									= 674;	

	/** Private variables */
	private static final String ENVIRONMENT							= "logograb_" + LogoGrab.getLogoGrabDetectionEnvironment();

	/**
	 * This is only exposed through getMinimumConnectionCount and is not used in this class.
	 */
	private static final int MINIMUM_CONNECTION_COUNT_THRESHOLD		= 3;

	private static final short IMAGE_TYPE_DETECTION					= 0;
	private static final short IMAGE_TYPE_CONTEXT					= 1;

	/** Static variables */
	private static String DEVKEY;
	private static boolean mInit									= false;

	private static int connection_id								= 0;
	private static int developer_id									= 0;

	private static boolean isProcessing								= false;
	private static volatile boolean isConnected						= false;
	private static boolean triedToClose								= false;

	private static ServerSettings serverSettings;
	private static String host;
	private static int port;

	private static Socket socket;
	private static InputStream socketInputStream;
	private static OutputStream socketOutputStream;
	private static BufferedReader input;

	private static LogoGrabApp app;
	private static Bitmap imageDetection;
	private static Bitmap imageContext;
	private static Rect mBoundingRectangle;
	private static int countResponses;
	private static short imageType;
	private static int maximum_bb_size;

	/** Callback registry */
	private static ServerThreadListener serverThreadListener						= null;

	/**
	 * Private constructor to prevent instantiation of an object
	 */
	private LogoGrabServer()
	{
		// All state is static, so even reflective construction fails.
		throw new AssertionError();
	}

	/**
	 * Sets the developer key which is used for authentication at the server
	 * 
	 * @param pDEVKEY Developer Key
	 */
	public static void setDevKey(String pDEVKEY)
	{
		DEVKEY = pDEVKEY;
	}

	/**
	 * Initialize all necessary settings to communicate with the server
	 * Have to invoke this method as first and before all other methods in order to
	 * guarantee a correct functionality
	 *
	 *
	 * @return True in case of a successful initialization or False otherwise
	 * @throws Exception
	 */
	public static boolean serverInitialize(AppActivity activity) throws Exception
	{
		setProcessing(false);
		imageType = IMAGE_TYPE_DETECTION;

		// host, port and the box size limit are set only after a successful initialization. Before
		// that they keep their defaults.
		if (initialize(activity))
		{
			DebugLog.d("Connection could be established on version: " + ENVIRONMENT);	

			host						= serverSettings.getAddress();
			port						= serverSettings.getPort();
			maximum_bb_size				= serverSettings.getImageMaxHeight();
			setServerInitialized(true);
			return true;
		}
		else
		{
			DebugLog.e("Connection could not be established on version: " + ENVIRONMENT);	
			setServerInitialized(false);
			return false;
		}
	}

	/**
	 * Open a connection to the detection server
	 *
	 *
	 * @return True if the connection is open (also when it had already been started),
	 * 		   False if the socket still exists or an exception occurred
	 */
	public static boolean openConnection(boolean withSockets)
	{
		// The response count restarts with each open attempt, even if a connection is already
		// open.
		countResponses = 0;

		if (!getConnection()) {
			try {
				// A leftover socket while the connection flag is false is refused, not reused.
				if (socket == null) {

					if (withSockets) {
						DebugLog.d("Open connection to server");

						// The listener is notified before the socket is created, so it is told
						// even if the connect then fails.
						onOpenConnection();

						socket					= new Socket(host, port);
						// This sets the 1000 ms read timeout that ReadThread counts toward
						// MAX_TIME_OUTS.
						socket.setSoTimeout(1000);
						// The packets carry the device's address on this connection.
						app.setIp(socket.getLocalAddress().getHostAddress());

						socketOutputStream		= socket.getOutputStream();
						socketInputStream		= socket.getInputStream();

						input					= new BufferedReader(new InputStreamReader(socketInputStream));
					}
				}
				else
				{
					DebugLog.e("socket is not null");
					return false;
				}
			}
			catch ( ConnectException e )
			{			
				DebugLog.e("openConnection(): ConnectException");
				return false;
			}
			catch ( IOException e )
			{
				DebugLog.e("openConnection(): IOException");
				return false;
			}

			// The flag is set before the reader starts, whose loop runs while it is set. It is
			// also set when withSockets is false, in which case no socket is opened and no reader
			// starts.
			setConnection(true);
			if (withSockets) {
				Thread t = new ReadThread();
				t.start();
			}
		}
		else
		{
			DebugLog.e("Connection has already been started!");	
		}
		return true;
	}

	/**
	 * Close connection to the detection server
	 *
	 *
	 * @return True if the connection could be closed or False otherwise
	 */
	public static boolean closeConnection(boolean withSockets)
	{
		if (!getProcessing()) {

			if (getConnection() ) {
				if (withSockets) {
					closeConnectionForce();
				}
			}
			else
			{
				DebugLog.e("Connection has already been stopped!");	
			}
			return true;
		}
		else
		{
			DebugLog.e("Client currently sending image to server, cannot close connection right now!");
			// The close is deferred. receiveResult closes the connection once the next response
			// arrives.
			triedToClose = true;
			return false;
		}
	}

	/**
	 * Send a bitmap image to the detection server and receive a result
	 *
	 * @param bitmap Bitmap image to be sent to the server
	 * @param bb Bounding Rectangle
	 * @return True in case of success or False otherwise
	 */
	public static boolean sendImage(Bitmap bitmap, Rect bb)
	{
		if (bitmap != null) {
			if (bb != null) {
				// The box must not be empty and must lie fully within the bitmap before scaling,
				// so the scale is finite and the crop below starts inside the image.
				if ( !bb.isEmpty() && bb.left >= 0 && bb.top >= 0 && bb.right <= bitmap.getWidth() && bb.bottom <= bitmap.getHeight()) {
					// Images of 100 pixels or fewer are rejected, for example 10x10.
					if (bitmap.getWidth() * bitmap.getHeight() <= 100) {
						DebugLog.e("Image is too small");
						return false;
					}
					if (getServerInitialized() == true) {
						if (getConnection() == true) {
							// Only one detection cycle can be in flight; processing stays true
							// until the final response or a forced close.
							if (getProcessing() == false) {
								triedToClose = false;
								setProcessing(true);
								DebugLog.d("Sending Bitmap to LogoGrab server");

								int bb_width				= bb.right - bb.left;
								int bb_height				= bb.bottom - bb.top;

								int bitmap_width			= bitmap.getWidth();
								int bitmap_height			= bitmap.getHeight();

								// The scale factor makes the longer side of the box equal
								// maximum_bb_size. For example, with maximum_bb_size 400, a
								// 200x100 box in a 1000x800 bitmap gives a factor of 2.0, so
								// bitmap_size is 2000, the image becomes 2000x1600 and the box
								// becomes 400x200.
								float resizing_factor		= (float) maximum_bb_size / Math.max(bb_width, bb_height);
								int bitmap_size				= (int) (Math.max(bitmap_width, bitmap_height) * resizing_factor);
	
								bitmap						= scaleDown(bitmap, bitmap_size , true);
	
								/** scale the box to the resized image */
								int left					= (int) (bb.left * resizing_factor);
								int top						= (int) (bb.top * resizing_factor);
								int right					= (int) (bb.right * resizing_factor);
								int bottom					= (int) (bb.bottom * resizing_factor);

								mBoundingRectangle			= new Rect(left, top, right, bottom);								
								
								int x						= mBoundingRectangle.left;
								int y						= mBoundingRectangle.top;
								int width					= mBoundingRectangle.right - mBoundingRectangle.left;
								int height					= mBoundingRectangle.bottom - mBoundingRectangle.top;

								// A copy of the whole resized image is kept for the second,
								// context request.
								imageContext				= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
								// The crop uses the scaled box, so the detection image is about
								// maximum_bb_size on its longer side.
								imageDetection				= Bitmap.createBitmap(bitmap, x, y, width, height);
								
								imageType					= IMAGE_TYPE_DETECTION;

								Thread t					= new WriteThread(imageDetection);
								t.start();

								return true;
							}
							else
							{
								DebugLog.e("There is already a sending thread available!");
								return false;
							}
						}
						else
						{
							DebugLog.e("Connection has not yet been established!");
							return false;
						}
					}
					else
					{
						DebugLog.e("Server has never been initialized. Please invoke serverInitialize() before any action");
						return false;
					}
				}
				else
				{
					DebugLog.e("Bounding Rectangle is empty or not fully inside of image");
					return false;
				}
			}
			else
			{
				DebugLog.e("Bounding Rectangle is null");
				return false;
			}
		}
		else
		{
			DebugLog.e("Bitmap is null");
			return false;
		}
	}

	/**
	 * @return the number of responses from the server
	 */
	public static int getResponsesReceived() {
		return countResponses;
	}

	/**
	 * @return MINIMUM_CONNECTION_COUNT_THRESHOLD
	 */
	public static int getMinimumConnectionCount() {
		return MINIMUM_CONNECTION_COUNT_THRESHOLD;
	}

	/**
	 * Registers the serverThreadListener to get status callbacks from within the server thread.
	 *
	 * @param listener listener
	 */
	public static void setServerThreadListener(ServerThreadListener listener)
	{
		serverThreadListener = listener;
	}

	public static void setApp(LogoGrabApp logoGrabApp) {
		app = logoGrabApp;
	}

	/**
	 * Initialize all necessary settings to communicate with the server
	 * Have to invoke this method as first and before all other methods in order to
	 * guarantee a correct functionality
	 *
	 *
	 * @return True in case of a successful initialization or False otherwise
	 */
	private static boolean initialize(AppActivity activity) throws Exception

	{
		/** Validate the Developer Key (DEVKEY) with the authentication server */
		if (!validateDEVKEY(activity))
			return false;

		/** get the server settings (host and port) for the current detection environment */
		if (!getServerSettings(activity))
			return false;

		return true;
	}

	/**
	 * Close the connection to the detection server
	 *
	 *
	 * @return True in case of a successful close attempt or False otherwise
	 */
	private static boolean closeConnectionTry()
	{
		if (triedToClose)
		{
			return closeConnectionForce();
		}
		return false;

	}

	private static boolean closeConnectionForce()
	{
		triedToClose = false;
		// Forcing a close also releases the processing lock, so a later sendImage is not blocked
		// by a cycle that was cut short.
		setProcessing(false);

		if ( getConnection() ) {
			
			try {
				DebugLog.d("Close connection to server");
				// The connection flag is cleared before the streams are closed. This lets the read
				// loop stop instead of treating the close as a read error.
				setConnection(false);
				onCloseConnection();

				input.close();
				socketInputStream.close();
				socketOutputStream.close();
				socket.close();

				socket = null;
			}
			catch ( NullPointerException e )
			{
				DebugLog.e("closeConnection(): NullPointerException");
			}
			catch ( FileNotFoundException e )
			{
				DebugLog.e("closeConnection(): FileNotFoundException");
			}
			catch ( SocketException e )
			{
				DebugLog.e("closeConnection(): SocketException");
			}
			catch ( IOException e )
			{
				DebugLog.e("closeConnection(): IOException");
			}
			catch ( RuntimeException e)
			{
				DebugLog.e("closeConnection(): RuntimeException");
			} finally {
				// The socket is still non-null only if an exception skipped the normal close. Each
				// remaining resource is then closed on its own, so one failure does not stop the
				// others, and the socket is cleared so that a later openConnection connects again.
				if (socket != null) {
					if (socket.isConnected()) {
						try {
							socket.close();
						} catch (IOException ex) {
							DebugLog.e("closeConnection(): IOException");
						}
					}
					socket = null;
					try {
						if (socketOutputStream != null) {
							socketOutputStream.close();
						}
					} catch ( IOException e ) {
						DebugLog.e("closeConnection(): IOException");
					}
					try {
						if (socketInputStream != null) {
							socketInputStream.close();
						}
					} catch ( IOException e ) {
						DebugLog.e("closeConnection(): IOException");
					}
					try {
						if (input != null) {
							input.close();
						}
					} catch ( IOException e ) {
						DebugLog.e("closeConnection(): IOException");
						return false;
						
					}
				}
			}
		}
		return true;
	}

	private static void setServerInitialized(boolean init)
	{
		mInit = init;
	}

	private static boolean getServerInitialized()
	{
		return mInit;
	}

	private static void setConnection(boolean connection)
	{
		isConnected = connection;
	}

	private static boolean getConnection()
	{
		return isConnected;
	}

	private static void setProcessing(boolean process)
	{
		isProcessing = process;
	}

	private static boolean getProcessing()
	{
		return isProcessing;
	}

	private static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		// The image is scaled so its longer side equals maxImageSize while keeping the aspect
		// ratio. For example, 1000x800 with a limit of 2000 gives a ratio of 2.0 and a 2000x1600
		// result.
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());
		return Bitmap.createScaledBitmap(realImage, width,
				height, filter);
	}

	/**
	 * Inform registered listener about new server responses
	 */
	private static void onServerResponse(JSONObject response)
	{
		if (serverThreadListener != null)
		{
			// The listener receives the running response count, which is already incremented for
			// this response.
			serverThreadListener.onServerResponse(response, countResponses);
		}
	}

	/**
	 * Inform registered listener about started connections
	 */
	private static void onOpenConnection()
	{
		if (serverThreadListener != null)
		{
			serverThreadListener.onOpenConnection();
		}
	}

	/**
	 * Inform registered listener about closed connections
	 */
	private static void onCloseConnection()
	{
		if (serverThreadListener != null)
		{
			serverThreadListener.onCloseConnection(countResponses);
		}
	}

	private static boolean validateDEVKEY(AppActivity activity) throws Exception {
		final AppActivity app = activity;
		final CountDownLatch latch = new CountDownLatch(1);
		TimeUnit timeOutUnit = TimeUnit.SECONDS;
		int timeOut = 5;

		Map<String, Object> parms = new HashMap<String, Object>(2);

		parms.put("developerKey", DEVKEY);
		parms.put("marker", MARKER);

		final ServerRequest req = new ServerRequest(LogoGrabServer.app, "authenticateDeveloper",
				false, parms);

		app.execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
			@Override
			public void ok(JSONObject json) throws Exception {
				// Both ids are written into every image packet, so authentication must succeed
				// before any image is sent.
				connection_id = json.getInt("connectionId");
				developer_id = json.getInt("id");
				latch.countDown();
			}

			@Override
			public void ko(Exception e) {
				app.error(e);
				// "error" is the failure marker checked below, so a developer key with that
				// literal value is also treated as a failed authentication.
				DEVKEY = "error";
				latch.countDown();
			}

		}, req.getUrl(), req.getParams()));

		// The callback gets 5 seconds to count down. On timeout the method returns false even if
		// the callback runs later.
		if (!latch.await(timeOut, timeOutUnit)) {
			/** latch not counted down in time */
			return false;
		} else {
			if (DEVKEY.equals("error")) {
				return false;
			} else {
				return true;
			}
		}
	}

	private static boolean getServerSettings(AppActivity activity) throws Exception {
		final AppActivity app = activity;
		final CountDownLatch latch = new CountDownLatch(1);
		TimeUnit timeOutUnit = TimeUnit.SECONDS;
		int timeOut = 5;
		// Settings are reset to the error state before the request. This way a timeout or a failed
		// call can never leave an earlier "ok" in place.
		serverSettings = new ServerSettings("error");

		Map<String, Object> parms = new HashMap<String, Object>(1);

		parms.put("detectionSettingDescription", ENVIRONMENT);

		final ServerRequest req = new ServerRequest(LogoGrabServer.app, "getDetectionSetting",
				false, parms);

		app.execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
			@Override
			public void ok(JSONObject json) throws Exception {
				serverSettings.setDescription(json.getString("description"));
				serverSettings.setAddress(json.getString("address"));
				serverSettings.setPort(json.getInt("port"));
				serverSettings.setImageMaxHeight(json.getInt("imageMaxHeight"));
				serverSettings.setImageQuality(((float) json.getDouble("imageQuality")));
				serverSettings.setError("ok");
				latch.countDown();
			}

			@Override
			public void ko(Exception e) {
				serverSettings.setError("error");
				app.error(e);
				latch.countDown();
			}

		}, req.getUrl(), req.getParams()));

		if (!latch.await(timeOut, timeOutUnit)) {
			/** latch not counted down in time */
			return false;
		} else {
			// Only an ok callback sets "ok"; every other outcome fails initialization.
			if (!serverSettings.getError().equals("ok")) {
				return false;
			} else {
				return true;
			}
		}
	}

	private static void receiveResult(JSONObject response) {
		try {
			DebugLog.d("Received response from server: " + response.toString());
			countResponses += 1;
			// A close requested by closeConnection while an image was in flight is carried out
			// here, on the first response after the request.
			closeConnectionTry();
			int result_num = response.getInt("response");

			onServerResponse(response);

			switch(imageType)
			{
				// The detection crop is always sent first. A positive result sends the whole
				// resized image as a second request, and processing stays true until that answer
				// arrives.
				case IMAGE_TYPE_DETECTION:
					if (result_num > 0)
					{
						DebugLog.d("Sending whole image to server");

						imageType					= IMAGE_TYPE_CONTEXT;

						Thread t					= new WriteThread(imageContext);
						t.start();
						
						try {
						    // This runs on the read thread, so no further responses are read for
						    // 500 ms.
						    Thread.sleep(500);
						} catch(InterruptedException e) {
						    DebugLog.e("Thread could not sleep", e);	
						} 
					}
					else
					{
						setProcessing(false);
					}								
				break;

				case IMAGE_TYPE_CONTEXT:
					// The context response ends the cycle. The state goes back to detection so the
					// next sendImage starts over.
					imageType				= IMAGE_TYPE_DETECTION;
					setProcessing(false);
				break;

				default:
					DebugLog.e("Do not know this kind of image type: " + imageType);
				break;
			}
		} catch (NumberFormatException e) {
			DebugLog.e("receiveResult(): NumberFormatException");
		} catch (JSONException e) {
			DebugLog.e("receiveResult(): JSONException");
		}
	}

	private static class WriteThread extends Thread
	{
		private Bitmap mBitmap;
		private byte[] buffer;
		private int buffer_length;
		
		public WriteThread(Bitmap bitmap)
		{
			mBitmap = bitmap;
		}
		
		@Override
		public void run() {
			try {
				// imageType is read when the thread runs, not when it is created, so callers set it
				// before they start the thread.
				DebugLog.d("Writing image to server with image type of: " + imageType);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The JPEG is encoded at quality 100 regardless of the imageQuality received in
				// the server settings.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100 , stream); // Compression quality

				byte[] _marker;
				byte[] _image;
				_marker = ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(MARKER).array();

				_image = stream.toByteArray();

				byte[] _uid = null;
				byte[] _uid_len = null;

				String uid = app.getUid();
				try {
					_uid = uid.getBytes("UTF-8");
					_uid_len = ByteBuffer.allocate(4).order(
							ByteOrder.LITTLE_ENDIAN).putInt(uid.length())
							.array();

				} catch (UnsupportedEncodingException e) {
					DebugLog.e("WriteThread: No such encoding standart is supported exception: UTF-8 does not exist");
				}

				byte[] _ip = null;
				byte[] _ip_len = null;

				String ip = app.getIp();
				try {
					_ip = ip.getBytes("UTF-8");
					_ip_len = ByteBuffer.allocate(4).order(
							ByteOrder.LITTLE_ENDIAN).putInt(ip.length())
							.array();
				} catch (UnsupportedEncodingException e) {
					DebugLog.e("WriteThread: No such encoding standart is supported exception: UTF-8 does not exist");
				}

				int country_id = 0;

				byte[] _country_id = ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(country_id).array();
				byte[] _developer_id = ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(developer_id).array();

				double lat			= app.getLatitude();
				double lon			= app.getLongitude();

				byte[] _lat			= ByteBuffer.allocate(8).order(
						ByteOrder.LITTLE_ENDIAN).putDouble(lat).array();
				byte[] _lon			= ByteBuffer.allocate(8).order(
						ByteOrder.LITTLE_ENDIAN).putDouble(lon).array();

				byte[] _imageType	= ByteBuffer.allocate(2).order(
						ByteOrder.LITTLE_ENDIAN).putShort(imageType).array();

				// The box sent with both image types is the scaled detection box.
				int left			= mBoundingRectangle.left;
				int top				= mBoundingRectangle.top;
				int right			= mBoundingRectangle.right;
				int bottom			= mBoundingRectangle.bottom;

				byte[] _left		= ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(left).array();
				byte[] _top			= ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(top).array();
				byte[] _right		= ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(right).array();
				byte[] _bottom		= ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(bottom).array();

				byte[] _connection_id = ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(connection_id).array();

				// This counts every byte after the length field. The fixed fields come to 54
				// bytes: four length-prefix/id ints, two doubles, one short, four box ints and the
				// connection id. For example, a 10-byte uid, a 12-byte ip and a 5000-byte JPEG
				// give 5076, so the buffer is 5084 bytes with the marker and length.
				int length_data = _image.length + _uid_len.length + _uid.length + _ip_len.length + _ip.length + _country_id.length
						+ _developer_id.length + _lat.length + _lon.length + _imageType.length + _left.length + _top.length + _right.length + _bottom.length
						+ _connection_id.length;

				byte[] _length_data = ByteBuffer.allocate(4).order(
						ByteOrder.LITTLE_ENDIAN).putInt(length_data).array();

				buffer_length = 0;
				buffer = new byte[_marker.length + _length_data.length + length_data];
				// This is the wire order, all little-endian: marker, length, uid length, uid, ip
				// length, ip, country, developer, lat, lon, image type, left, top, right, bottom,
				// connection id, and finally the JPEG bytes. The server reads the fields by
				// position, so the order must not change.
				putIntoBuffer(_marker, _length_data, _uid_len, _uid, _ip_len, _ip, _country_id, _developer_id,
						_lat, _lon, _imageType, _left, _top, _right, _bottom, _connection_id, _image);

				/** This is a blocking call, which returns after the data is written on to the socket
				 * Running in a thread, as there might be some cases, this could hang */
				socketOutputStream.write(buffer, 0, buffer_length);
			} catch ( IOException e ) {
				DebugLog.e("WriteThread: Could not write onto socket");
			}
		}
		
		private void putIntoBuffer(byte []... dati) {

			// Copy every part one after another into the buffer
			int data_length;

			for (byte[] data : dati) {
				data_length = data.length;
				System.arraycopy(data, 0, buffer, buffer_length, data_length);
				buffer_length += data_length;
			}
		}

	}

	private static class ReadThread extends Thread
	{
		private static final int MAX_TIME_OUTS						= 10;
		private final int BUFFER_SIZE								= 8096;
		private char[] buffer;
		/** Text of the response still arriving, and its brace depth outside strings */
		private final StringBuilder response						= new StringBuilder(BUFFER_SIZE);
		private int depth;
		private boolean inString, escaped;
		public ReadThread() {
			buffer 					= new char[BUFFER_SIZE];
		}

		@Override
		public void run() {
			super.run();
			int len					= 0;
			int timeOuts			= 0;

			while (getConnection()) {

				// The socket read timeout is 1000 ms, so ten timeouts in a row without data end
				// the loop after about ten idle seconds. Any received chunk resets the count.
				if (timeOuts >= MAX_TIME_OUTS)
					break;

				try {

					// A read may end inside a response or hold several, so each response is parsed
					// once the brace that closes its object arrives. A response that does not
					// parse closes the connection.
					while ((len = input.read(buffer, 0, buffer.length)) != -1) {
						for (int i = 0; i < len; i++) {
							char c = buffer[i];
							response.append(c);
							if (escaped)
								escaped = false;
							else if (c == '\\')
								escaped = inString;
							else if (c == '"')
								inString = !inString;
							else if (!inString && c == '{')
								depth++;
							else if (!inString && c == '}' && --depth <= 0) {
								receiveResult(new JSONObject(response.toString()));
								response.setLength(0);
								depth = 0;
							}
						}
						timeOuts = 0;
					}
					// End of stream: the server has closed its end, so the connection is closed.
					closeConnectionForce();
				} catch (SocketTimeoutException e) {
					DebugLog.e("ReadThread: Socket timed out: " + timeOuts);
					timeOuts += 1;
				} catch (IOException ex) {
					DebugLog.e("ReadThread: IO exception");
					// Any I/O error ends the connection, which also resets processing and notifies
					// the listener.
					closeConnectionForce();
				} catch (JSONException e) {
					DebugLog.e("ReadThread: JSONException");
					closeConnectionForce();
				}
			}
			// When the loop ends because of timeouts, the connection is still marked open and is
			// closed here.
			if (getConnection() == true) {
				closeConnectionForce();
			}
		}
	}
}
