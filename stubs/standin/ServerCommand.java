// Stand-in for the OnePoint Diagnostics server (see Server.java): one command of
// the LXMP or EPIC protocol. A command family registers its handlers with
// Server.register("LOC.USR_LOGON", this::logon) or ("EPIC.DIR", this::dir).
// The handler writes its own answer through the session (ack, nack, reply),
// none for the commands whose answer the client never reads (LOC.GEN_STOP).

package standin;

import java.io.IOException;

public interface ServerCommand {
    void run(Session session, ServerRequest request) throws IOException;
}
