/*
 * Runs a blocking TCP server that accepts up to 30 clients, each served by its own thread held in
 * a shared static slot array. The constructor itself loops on accept until ServerOn is cleared, so
 * it doesn't return while the server runs and blocks the thread that creates it. Each client
 * thread reads framed binary messages and passes complete ones to the Handler with the client's
 * slot index. sendBytes takes that same index to write back to the client. closeServerAll clears
 * the shared run flags, frees every slot and closes the listening socket.
 */
package com.zallenor.rt2014.Tcp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zallenor.rt2014.Frame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class MultiThreadedSocketServer {

	private static final String LOG_TAG = "TcpLocal";

	static ServerSocket myServerSocket;
	static boolean ServerOn = false;
	static final int maxClientsCount = 30;
	/**
	 * A slot's index is the client number that sendBytes takes and that handler messages carry; a
	 * null slot is free.
	 */
	static final ClientServiceThread[] threads = new ClientServiceThread[maxClientsCount];
	Handler handler_tcp;

	/**
	 * Closes one client's streams and socket and frees its slot; an empty slot is left as it is.
	 * The method is synchronized on the class, so calls from client threads and from
	 * closeServerAll run one at a time.
	 */
	public static synchronized void closeServer(int th) throws IOException {
		if (threads[th] != null) {
			threads[th].os.close();
			threads[th].is.close();
			threads[th].dataos.close();
			threads[th].clientSocket.close();
			threads[th] = null;
		}
	}

	public static void closeServerAll() throws IOException {
		Log.i(LOG_TAG, "close serwer All");
		// Clearing the shared mRun stops every client loop after its current read, and closing
		// each socket below makes a blocked read end with an IOException.
		ClientServiceThread.mRun = false;
		ServerOn = false;
		for (int i = 0; i < maxClientsCount; i++) {
			closeServer(i);
		}
		// Closing the listening socket makes a blocked accept throw, so the constructor loop wakes
		// and sees ServerOn false.
		if (!myServerSocket.isClosed()) {
			myServerSocket.close();
			myServerSocket = null;
		}

	}

	@SuppressLint("SimpleDateFormat")
	public MultiThreadedSocketServer(Handler handler_tcp1, int port_spr) throws IOException {
		handler_tcp = handler_tcp1;
		ServerOn = true;
		myServerSocket = new ServerSocket(port_spr);
		Log.i(LOG_TAG, "server on" + ServerOn);
		// Each pass accepts one client and starts it in the first free slot; a failed accept is
		// logged and the loop goes on.
		while (ServerOn) {
			try {
				Log.i(LOG_TAG, "serw on");
				Socket clientSocket = myServerSocket.accept();
				int i;
				for (i = 0; i < maxClientsCount; i++) {
					// The thread is stored in its slot before start, so its run loop can find its
					// own index by identity.
					if (threads[i] == null) {
						(threads[i] = new ClientServiceThread(handler_tcp1, clientSocket, threads)).start();
						Log.i(LOG_TAG, "nowy klient");
						break;
					}
				}
				// no free slot: tell the client and drop the connection
				if (i == maxClientsCount) {
					PrintStream os = new PrintStream(clientSocket.getOutputStream());
					os.println("RT max = 5");
					os.close();
					clientSocket.close();
				}

			} catch (IOException e) {
				Log.i(LOG_TAG, "Exception encountered on accept. Ignoring. Stack Trace :");
			}

		}
		try {
			if (!myServerSocket.isClosed()) {
				myServerSocket.close();
				myServerSocket = null;
			}
			Log.i(LOG_TAG, "Server Stopped");
		} catch (Exception ioe) {
			Log.i(LOG_TAG, "Problem stopping server socket");
		}
	}

	public static class ClientServiceThread extends Thread {
		/**
		 * Static, so every client thread shares the one array passed by the latest constructor
		 * call.
		 */
		private static ClientServiceThread[] threads;
		private DataInputStream is = null;
		private PrintStream os = null;
		private DataOutputStream dataos = null;
		private Socket clientSocket = null;
		int len = 0;
		/**
		 * Shared by all client threads: each thread sets it true when it starts, and
		 * closeServerAll sets it false for all of them.
		 */
		static boolean mRun = false;

		static String hostName;
		static String Ipname;
		Frame frame;
		Handler handler_tcp;

		public ClientServiceThread(Handler handlerTcp, Socket clientSocket, ClientServiceThread[] threads) {
			handler_tcp = handlerTcp;
			this.clientSocket = clientSocket;
			ClientServiceThread.threads = threads;
		}

		public static void sendBytes(byte[] myByteArray, int client) throws IOException {
			sendBytes(myByteArray, 0, myByteArray.length, client);
		}

		/**
		 * Writes len bytes from start to the client in slot client. A start at or past the array
		 * end throws even when len is 0, and an empty slot or a zero length sends nothing.
		 */
		public static void sendBytes(byte[] myByteArray, int start, int len, int client) throws IOException {
			if (len < 0)
				throw new IllegalArgumentException("Negative length not allowed");
			if (start < 0 || start >= myByteArray.length)
				throw new IndexOutOfBoundsException("Out of bounds: " + start);

			if (len > 0 && threads[client] != null) {
				threads[client].dataos.write(myByteArray, start, len);

			}
		}

		public void threadMsg(Frame frame, int nr_thread_tcp) {
			// The message has what 2, arg1 64 (the frame id), arg2 the slot index and obj the
			// frame.
			handler_tcp.sendMessage(Message.obtain(null, 2, 64, nr_thread_tcp, frame));
		}

		@Override
		public void run() {
			mRun = true;
			try {
				int i;

				is = new DataInputStream(clientSocket.getInputStream());
				os = new PrintStream(clientSocket.getOutputStream());
				dataos = new DataOutputStream(clientSocket.getOutputStream());

				// Each pass reads one frame: an id byte, two length bytes and, for id 64, the rest
				// of the frame.
				while (mRun) {
					hostName = clientSocket.getInetAddress().getHostName();
					Ipname = clientSocket.getInetAddress().getHostAddress();

					frame = new Frame(); // each frame is its own: the handler still reads the one before
					byte[] lenFrame = new byte[2];
					frame.setIdFrame(is.readByte());
					// read may return fewer than 2 bytes; for a frame whose id isn't 64, this
					// count is what the drop check below tests.
					len = is.read(lenFrame, 0, 2);
					frame.setLenFrame(lenFrame);

					if ((frame.getIdFrame() == 64)) {
						// the length counts the 3 header bytes already read
						frame.dataFrame = new byte[Math.max(frame.Get_lenFrame() - 3, 0)];
						is.readFully(frame.dataFrame);
						len = frame.dataFrame.length;
						Log.i(LOG_TAG, "odebrana ramka len bez 3B:" + len);
						if (len == frame.Get_lenFrame() - 3) {
							// The slot index is found by identity and stays -1 if the slot was
							// already freed.
							int nr_thr = -1;
							for (i = 0; i < threads.length; i++) {
								if (threads[i] == this) {
									nr_thr = i;

								}
							}
							threadMsg(frame, nr_thr);
						}
					} else {
						Log.i(LOG_TAG, "zly id ramki!!");
					}
					// nothing read: drop this client
					if ((len == -1) || (len == 0)) {
						Log.i(LOG_TAG, "zla dlugosc ramki!! -usuwanie");
						for (i = 0; i < threads.length; i++) {
							if (threads[i] == this) {
								closeServer(i);
							}
						}
						return;
					}
				}
			} catch (IOException e) {
				Log.i(LOG_TAG, "przerwane");
				// a client gone or a broken read: its socket closes and its slot frees
				try {
					for (int i = 0; i < threads.length; i++) {
						if (threads[i] == this) {
							closeServer(i);
						}
					}
				} catch (IOException e1) {
					Log.i(LOG_TAG, "close client error");
				}
			}

		}

	}
}
