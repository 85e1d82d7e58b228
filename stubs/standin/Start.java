// Stand-in launcher: what a user did to start the portal, with the two
// stand-ins in place of the server and the browser. It starts the server
// stand-in (Server.java; settings there, port standin.port, default 8080) and
// opens http://localhost:<port>/portal.html (or the address standin.address) in the browser stand-in
// (Browser.main); closing the browser window ends it.

package standin;

import java.io.File;
import java.nio.file.Files;

public class Start {
    public static void main(String[] args) throws Exception {
        String sRoot = System.getProperty("standin.root");
        File root = sRoot != null ? new File(sRoot) : Files.createTempDirectory("standin").toFile();
        Server server = new Server(Integer.getInteger("standin.port", 8080), root);
        System.out.println("OnePoint Diagnostics server stand-in: port " + server.getPort() + ", root " + root);
        Browser.main(new String[] { "http://" + System.getProperty("standin.address", "localhost") + ":" + server.getPort() + "/portal.html" });
    }
}
