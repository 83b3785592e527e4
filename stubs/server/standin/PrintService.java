package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the background print service, a program outside the app that BgPrintUtil reaches over
 * UDP at Constants.prtserip: on 127.0.0.1 it takes a request "*fyprt=" + JSON (accid, progid, noteid,
 * houseid, prtid) and answers {"state":1} when the account holds that note of that type (sent to the
 * printer), else {"state":0} (nothing to print).
 */
public class PrintService {

    private final DatagramSocket socket;

    public PrintService(Db db) throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                    int state = 0;
                    if (text.startsWith("*fyprt=")) {
                        JsonObject p = JsonParser.parseString(text.substring(7)).getAsJsonObject();
                        String table = PrintActions.NOTES.get(p.get("progid").getAsString());
                        synchronized (db) {
                            state = table != null && db.table(table).stream().anyMatch(n -> n.get("NOTENO").equals(p.get("noteid").getAsString())
                                    && n.get("ACCID").equals(p.get("accid").getAsString())) ? 1 : 0;
                        }
                    }
                    byte[] out = ("{\"state\":" + state + "}").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    /** Runs the print service on its own until killed: `java ... standin.PrintService`. */
    public static void main(String[] args) throws Exception {
        System.out.println("print service on 127.0.0.1:" + new PrintService(Db.load()).port());
        Thread.currentThread().join();
    }
}
