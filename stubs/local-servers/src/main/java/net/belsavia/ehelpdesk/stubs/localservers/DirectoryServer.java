package net.belsavia.ehelpdesk.stubs.localservers;

import java.io.InputStream;
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFReader;

/**
 * Stand-in for the LDAP server: the UnboundID in-memory directory server on a local port, loaded
 * from directory.ldif (a few people under ou=people and their groups under ou=groups). The
 * directory account the application binds with is BIND_DN / BIND_PASSWORD; each person binds with
 * its own DN and userPassword.
 */
public class DirectoryServer {

    public static final int PORT = 10389;
    public static final String BASE_DN = "dc=ehelpdesk,dc=local";
    public static final String BIND_DN = "cn=Directory Manager";
    public static final String BIND_PASSWORD = "secret";

    private static final String LDIF = "/directory.ldif";

    private final InMemoryDirectoryServer server;

    public DirectoryServer(int port) throws LDAPException {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.addAdditionalBindCredentials(BIND_DN, BIND_PASSWORD);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), port, null));
        server = new InMemoryDirectoryServer(config);
    }

    public void start() throws Exception {
        InputStream ldif = DirectoryServer.class.getResourceAsStream(LDIF);
        try {
            server.importFromLDIF(true, new LDIFReader(ldif));
        } finally {
            ldif.close();
        }
        server.startListening();
    }

    public void stop() {
        server.shutDown(true);
    }
}
