/*
 * Connects to a TCP server, logs in with one JSON line and then reads JSON lines until the
 * connection ends. It turns those lines into handler messages and queued frames. The constructor
 * builds the login JSON from the settings bundles and calls run directly, so it blocks its caller
 * for the whole session. The socket and output stream are static, so sendJson, sendCommand and
 * ChangeId can write to the current connection from any thread. stopClient clears the run flag,
 * closes the socket and marks the DataHolder as logged out, and run calls it on every exit path.
 */
package com.zallenor.rt2014.Tcp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Frame;
import com.zallenor.rt2014.Tcp.Model.Communication;
import com.zallenor.rt2014.Tcp.Model.EmailSettings;
import com.zallenor.rt2014.Tcp.Model.Enum.Command;
import com.zallenor.rt2014.Tcp.Model.Login;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class TCPclient {

	private static final String LOG_TAG = "TCPClient";
	private String SERVER_HOSTNAME = "";

	private int SERVERPORT = 3333;
	private Queue queueTcp;
	Handler handler_tcp_frame;
	static Intent intBroadcastFragment;
	private static boolean mRun = false;
	private static byte[] loginArray;
	static int len = 0;
	static Socket socket;
	private static DataOutputStream dataos;
	private static DataInputStream is;
	String jsonLogin;
	DataHolder dataHolder = DataHolder.getInstance();
	private boolean login = false;
	InetAddress serverAddr = null;

	/**
	 * Reads hostname, port, id_frame, codeApp, token, id, DID, FID, GCM_message and Gname from
	 * tcp_settings, and GetJsonLogin reads the mail keys from email_settings.
	 */
	public TCPclient(Handler handler_tcp_frame, Bundle tcp_settings, Bundle email_settings, Queue queueTcp) {
		this.queueTcp = queueTcp;
		intBroadcastFragment = new Intent("com.zallenor.rt2014.Service.MainService.tcp_client_intent");
		this.handler_tcp_frame = handler_tcp_frame;
		SERVER_HOSTNAME = tcp_settings.getString("hostname");
		SERVERPORT = tcp_settings.getInt("port");
		jsonLogin = GetJsonLogin(Command.login, tcp_settings.getInt("id_frame"), tcp_settings.getInt("codeApp"), tcp_settings.getString("token"), tcp_settings.getString("id"), tcp_settings.getString("DID"), tcp_settings.getString("FID"), email_settings, tcp_settings.getInt("GCM_message"), tcp_settings.getString("Gname"));
		run();
	}

	private void SendMessage(byte arg1) {
		// Sends what 1 with the event code as arg1 (0x42 when the server reports an active socket,
		// 0x40 when a frame was queued) and 1 as arg2.
		Message.obtain(handler_tcp_frame, 1, arg1, 1).sendToTarget();
	}

	/**
	 * Sends an update command with id 70 and no token over the current connection. name fills the
	 * name field, and the fid comes from the DataHolder user.
	 */
	public static void ChangeId(String token, String id, int codeApp, String name, Bundle email_settings, int GCM_message, String Gname) {
		Log.i(LOG_TAG, "sendChngeID:");
		String fid = DataHolder.getInstance().user.getFirebaseUID();
		String jsonChangeID = GetJsonLogin(Command.update, 70, codeApp, null, id, name, fid, email_settings, GCM_message, Gname);
		sendJson(jsonChangeID);
	}

	/**
	 * Writes the string and a line break, which the server reads as one message. A new writer
	 * wraps the socket stream on each call, and an IOException is only printed.
	 */
	public static void sendJson(String JsonObject) {
		try {
			OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());

			BufferedWriter buffWr = new BufferedWriter(out);
			buffWr.write(JsonObject);
			buffWr.newLine();
			out.flush();
			buffWr.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static void sendCommand(Command command) {
		Log.i(LOG_TAG, "sendCommand:" + command);
		Gson gson = new Gson();
		Login login = new Login();
		login.setCommand(command);
		String data = gson.toJson(login);
		sendJson("{" + data);
	}

	/**
	 * The socket is set to null after closing, so a second call skips closing it.
	 */
	public static void stopClient() {
		mRun = false;
		DataHolder.getInstance().setIssocketLogin(false);
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (dataos != null) {
				dataos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "stop Client IOException");
		}
		Log.i(LOG_TAG, "stop client");
	}

	/**
	 * Reads a one-byte length and then that many bytes, so a length byte of 3 followed by three
	 * bytes gives a 3-character string. A short read or an IOException gives an empty string.
	 */
	private String GetString(DataInputStream stream) {
		byte len;
		String res = "";
		try {
			len = stream.readByte();
			byte[] str = new byte[len];
			int rec_len = stream.read(str, 0, len);
			if (rec_len == len) {
				res = byteToString(str, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	private String byteToString(byte input[], int len) {
		// Decodes with the platform default charset.
		return new String(input, 0, len);
	}

	/**
	 * Builds a new socket on each call and connects with a 2000 ms timeout. An unresolvable host
	 * or a failed connect is only logged, which leaves the socket unconnected for run to detect.
	 */
	private void loginToServer() {
		SocketAddress socketAddress;
		Log.i(LOG_TAG, "loginToServer" + SERVER_HOSTNAME + ";" + SERVERPORT);
		try {

			socket = new Socket();
			socket.setTcpNoDelay(true);
			serverAddr = null;
			try {
				serverAddr = InetAddress.getByName(SERVER_HOSTNAME);
			} catch (UnknownHostException e1) {
				return;
			}
			try {
				Log.i(LOG_TAG, "addr serverAddr = " + serverAddr + "SERVER_HOSTNAME:" + SERVER_HOSTNAME);
				if (serverAddr != null) {
					socketAddress = new InetSocketAddress(serverAddr, SERVERPORT);
					socket.connect(socketAddress, 2000);
				}
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				Log.i(LOG_TAG, "exc 1" + e1);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.i(LOG_TAG, "exc 2" + e1);
		} catch (Throwable e1) {
			Log.i(LOG_TAG, "exc 3" + e1);
			e1.printStackTrace();
		}
		Log.i(LOG_TAG, "C: Connecting...");
	}

	public void run() {
		mRun = true;
		login = false;
		Frame frame = new Frame();
		try {
			loginToServer();
			try {
				// isConnected is false after any failure in loginToServer, which sends run to
				// stopClient.
				if (socket.isConnected()) {
					Log.i(LOG_TAG, "socket is connected, send login");
					dataHolder.setIssocketLogin(true);
					dataos = new DataOutputStream(socket.getOutputStream());
					InputStreamReader inStreamReader = new InputStreamReader(this.socket.getInputStream());
					BufferedReader buffReader = new BufferedReader(inStreamReader);
					sendJson(jsonLogin);
					// readLine blocks until the server sends a line. When the server closes, it
					// returns null, the parse below throws, and the catch and finally end the
					// session.
					while (mRun) {
						String data;
						dataHolder.setTimeout_connect(0);
						data = buffReader.readLine();
						Gson gson = new Gson();
						JsonReader reader = new JsonReader(new StringReader(data));
						reader.setLenient(true);
						Communication comm = gson.fromJson(reader, Communication.class);
						// The command number is a position in Command's declared order; a number
						// past the end throws and ends the session the same way.
						switch (Command.values()[comm.getCommand()]) {
							case isSocketActive:
								Log.i(LOG_TAG, "odebralem IS_SOCKET_ACTIVE");
								// login only records that the server answered; the message is sent
								// on every isSocketActive.
								if (!login)
									login = true;
								SendMessage((byte) 0x42);
								break;
							case rTframe:
								Log.i(LOG_TAG, "odeb ramke rt " + comm.getSerial());
								dataHolder.setTimeout_connect(0);
								frame = new Frame(); // each queued frame is its own, or a burst overwrites the one still queued
								// The data is cloned, so the queued frame holds its own array
								// rather than the one in the parsed message.
								frame.dataFrame = comm.getData().clone();
								frame.setSerial(comm.getSerial());
								frame.setIdFrame((byte) 0x40);
								queueTcp.add(frame);
								SendMessage((byte) 0x40);
								break;
							case ack:
								dataHolder.setTimeout_connect(0);
								Log.i(LOG_TAG, "odeb ACK");
								break;
							default:
								Log.i(LOG_TAG, "odeb nieznane ID ramki");
								break;
						}
					}
				} else {
					stopClient();
				}
			} catch (Exception e) {
				Log.i(LOG_TAG, "S: Error", e);
				Log.i(LOG_TAG, "nie moge polaczyc sie z serwerem");
			} finally {
				Log.i(LOG_TAG, "close client");
				// Runs on every exit, so the socket closes and the DataHolder shows logged out
				// even after an error.
				stopClient();
			}
		} catch (Exception e) {
			Log.i(LOG_TAG, "C: Error", e);
			stopClient();
		}
	}

	private static String GetJsonLogin(Command command, int id, int codeApp, String token, String id_rt, String did, String fid, Bundle email_settings, int GCM_message, String Gname) {
		Login login = new Login();
		String jData;
		String email_dst = email_settings.getString("email_dst");
		String email_serw_SMTP = email_settings.getString("serw_SMTP");
		String email_port_SMTP = email_settings.getString("port_SMTP");
		String email_password = email_settings.getString("password");
		String email_src = email_settings.getString("email_src");
		String email_ssl = email_settings.getString("email_ssl");

		// The device's default language code goes into the login as its region.
		String region = Locale.getDefault().getLanguage();
		// The ids arrive joined by ",:::,"; only those starting with 1 or 3 are kept and rejoined,
		// each followed by a comma. For example, "1A,:::,2B,:::,3C" gives "1A,3C,". Each entry
		// must be non-empty, since its first character is read.
		List<String> ID_list = new ArrayList<>(Arrays.asList(TextUtils.split(id_rt, ",:::,")));
		String s = "";
		for (int i = 0; i < ID_list.size(); i++) {
			if ((ID_list.get(i).charAt(0) == '1') || (ID_list.get(i).charAt(0) == '3')) {
				s += ID_list.get(i) + ",";
			}
		}

		login.setCommand(command);
		login.setId(s);
		login.setCodeApp(codeApp);
		login.setGCM_token(token);
		login.setFriendlyName(Gname);
		login.setRegion(region);
		login.setGCM_message(GCM_message);
		login.setName(did);
		login.setFid(fid);
		login.setSdkApi(Build.VERSION.SDK_INT);

		EmailSettings emailSettings = new EmailSettings();
		emailSettings.setEmail_dst(email_dst);
		emailSettings.setEmail_src(email_src);
		emailSettings.setPassword(email_password);
		emailSettings.setPort_SMTP(email_port_SMTP);
		emailSettings.setSerw_SMTP(email_serw_SMTP);
		emailSettings.setSsl(email_ssl);
		login.setEmailSettings(emailSettings);
		Gson gson = new Gson();
		jData = gson.toJson(login);
		return "{" + jData;
	}
}
