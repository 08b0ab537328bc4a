package logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an RT data logger (a device, not rebuilt): it connects to HOST:PORT (the app's
 * local server or the gate stand-in's logger port) and sends a frame every few seconds, built
 * from its arguments, until it is stopped (Ctrl-C, or frames=N). It prints every time frame it
 * gets back.
 *
 * java stubs/logger/RtLogger.java HOST PORT SERIAL NAME [temp=21.5] [warn=0] [alarm=0]
 *     [power=0] [vbat=3.812] [rssi=-70] [clock=0] [every=5] [frames=0]
 *
 * temp with its warning byte (0 ok, 1 alarm, 2 low, 3 high) and alarm byte (0 ok, 2 low, 3 high);
 * power=1 reports a power failure (digital input active, alarm byte set); clock shifts the
 * logger's clock by that many minutes.
 *
 * Frame: id 64, little-endian length counting the 3 header bytes, then data: 3 leading bytes,
 * model, serial, name (each a length byte and text), clock yy MM dd HH mm ss, item count, items.
 * Analog item: 0, name, unit, precision, value (float, little-endian), warning, alarm, 0.
 * Digital item: 1, name, inactive name, mode, value (4 bytes), status, alarm, active name.
 */
public class RtLogger {

    public static void main(String[] args) throws Exception {
        if (args.length < 4 || args[2].length() < 11) {
            System.err.println("usage: RtLogger HOST PORT SERIAL(11+ characters) NAME [key=value ...]");
            System.exit(2);
        }
        Map<String, String> opt = new HashMap<>();
        for (int i = 4; i < args.length; i++)
            opt.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        int every = Integer.parseInt(opt.getOrDefault("every", "5"));
        int frames = Integer.parseInt(opt.getOrDefault("frames", "0"));

        try (Socket socket = connect(args[0], Integer.parseInt(args[1]))) {
            System.out.println("connected to " + args[0] + ":" + args[1] + " as " + args[2] + " " + args[3]);
            Thread reader = new Thread(() -> readTimeFrames(socket));
            reader.setDaemon(true);
            reader.start();
            OutputStream out = socket.getOutputStream();
            for (int sent = 1; frames == 0 || sent <= frames; sent++) {
                out.write(frame(args[2], args[3], opt));
                out.flush();
                System.out.println("frame " + sent + " sent");
                Thread.sleep(every * 1000L);
            }
        }
    }

    /** Like the device, it keeps trying (for a minute) until the server listens. */
    private static Socket connect(String host, int port) throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                return new Socket(host, port);
            } catch (IOException e) {
                if (attempt == 60)
                    throw e;
                Thread.sleep(1000);
            }
        }
    }

    public static byte[] frame(String serial, String name, Map<String, String> opt) {
        byte[] body = data(serial, name, opt);
        int length = body.length + 3;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(64);
        frame.write(length & 0xFF);
        frame.write(length >> 8);
        frame.write(body, 0, body.length);
        return frame.toByteArray();
    }

    /** The frame's data, as the gate relays it. */
    public static byte[] data(String serial, String name, Map<String, String> opt) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0);
        data.write(0);
        data.write(0);
        text(data, "RT2014");
        text(data, serial);
        text(data, name);
        LocalDateTime clock = LocalDateTime.now().plusMinutes(Long.parseLong(opt.getOrDefault("clock", "0")));
        for (int part : new int[]{clock.getYear() % 100, clock.getMonthValue(), clock.getDayOfMonth(),
                clock.getHour(), clock.getMinute(), clock.getSecond()})
            data.write(part);
        data.write(4);
        analog(data, "Vbat", "V", 3, Float.parseFloat(opt.getOrDefault("vbat", "3.812")), 0, 0);
        analog(data, "RSSI", "dBm", 0, Float.parseFloat(opt.getOrDefault("rssi", "-70")), 0, 0);
        analog(data, "Temp", "\u00b0C", 1, Float.parseFloat(opt.getOrDefault("temp", "21.5")),
                Integer.parseInt(opt.getOrDefault("warn", "0")), Integer.parseInt(opt.getOrDefault("alarm", "0")));
        boolean powerFail = "1".equals(opt.get("power"));
        data.write(1);
        text(data, "Power");
        text(data, "OK");
        data.write(1);                                   // mode: the input is active at 1
        data.write(new byte[]{(byte) (powerFail ? 1 : 0), 0, 0, 0}, 0, 4);
        data.write(0);                                   // status
        data.write(powerFail ? 1 : 0);                   // alarm computed in the logger
        text(data, "FAIL");
        return data.toByteArray();
    }

    private static void analog(ByteArrayOutputStream data, String name, String unit, int precision, float value, int warning, int alarm) {
        data.write(0);
        text(data, name);
        byte[] u = unit.getBytes(java.nio.charset.Charset.forName("ISO-8859-2"));
        data.write(u.length);
        data.write(u, 0, u.length);
        data.write(precision);
        data.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array(), 0, 4);
        data.write(warning);
        data.write(alarm);
        data.write(0);
    }

    private static void text(ByteArrayOutputStream data, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        data.write(b.length);
        data.write(b, 0, b.length);
    }

    /** Time frame: id 1, length 10, yy MM dd HH mm ss, Modbus CRC of the first 8 bytes, low byte first. */
    private static void readTimeFrames(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] f = new byte[10];
            while (true) {
                in.readFully(f);
                int crc = crc16Modbus(f, 8);
                boolean ok = (f[8] & 0xFF) == (crc & 0xFF) && (f[9] & 0xFF) == (crc >> 8);
                System.out.printf("time frame received: id %d length %d date 20%02d-%02d-%02d %02d:%02d:%02d crc %s%n",
                        f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], ok ? "ok" : "WRONG");
            }
        } catch (IOException e) {
            System.out.println("connection closed");
        }
    }

    static int crc16Modbus(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }
}
