package gate;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the gate server (a server that relays other machines, not rebuilt): the app
 * connects as a client on APP_PORT, loggers (such as the RT logger stand-in) on LOGGER_PORT. It
 * prints every line the app sends (login, update, isSocketActive, ack), answers isSocketActive
 * and ack in kind, and relays each logger frame to the app as one JSON line
 * {"command":0,"serial":"...","data":[...]} (0 is rTframe; data are the frame's data bytes).
 *
 * java stubs/gate/GateServer.java APP_PORT LOGGER_PORT
 */
public class GateServer {
    private static PrintWriter app;

    public static void main(String[] args) throws Exception {
        ServerSocket apps = new ServerSocket(Integer.parseInt(args[0]));
        ServerSocket loggers = new ServerSocket(Integer.parseInt(args[1]));
        System.out.println("gate: app port " + args[0] + ", logger port " + args[1]);
        new Thread(() -> {
            while (true) {
                try {
                    Socket logger = loggers.accept();
                    new Thread(() -> relay(logger)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        while (true) {
            Socket client = apps.accept();
            System.out.println("gate: app connected from " + client.getInetAddress().getHostAddress());
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                synchronized (GateServer.class) {
                    app = new PrintWriter(client.getOutputStream(), true);
                }
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("gate: app sent " + line);
                    if (line.contains("\"command\":\"isSocketActive\""))
                        send("{\"command\":1}");
                    else if (line.contains("\"command\":\"ack\""))
                        send("{\"command\":2}");
                }
            } catch (IOException e) {
                System.out.println("gate: app link broken: " + e.getMessage());
            }
            System.out.println("gate: app disconnected");
        }
    }

    private static synchronized void send(String line) {
        if (app != null)
            app.println(line);
    }

    /** Reads the logger's frames (id 64, little-endian length with the 3 header bytes, data). */
    private static void relay(Socket logger) {
        try (Socket socket = logger) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int id = in.readUnsignedByte();
                int length = in.readUnsignedByte() + 256 * in.readUnsignedByte();
                byte[] data = new byte[length - 3];
                in.readFully(data);
                if (id != 64)
                    continue;
                // data[3] is the model's length; the serial follows the model
                int serialAt = 3 + data[3] + 1;
                String serial = new String(data, serialAt + 1, data[serialAt], StandardCharsets.UTF_8);
                StringBuilder json = new StringBuilder("{\"command\":0,\"serial\":\"").append(serial).append("\",\"data\":[");
                for (int i = 0; i < data.length; i++)
                    json.append(i == 0 ? "" : ",").append(data[i]);
                send(json.append("]}").toString());
                System.out.println("gate: relayed a frame of " + serial);
            }
        } catch (IOException e) {
            System.out.println("gate: logger disconnected");
        }
    }
}
