package es.seltedor.stubs;

import java.nio.file.Files;
import java.util.Properties;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

/**
 * Stand-in for the Kerberos KDC: Apache Kerby's SimpleKdcServer, realm
 * SELTEDOR.ES, on TCP and UDP port 60088, with a principal per user.
 */
final class Kdc {

    static final String REALM = "SELTEDOR.ES";
    static final int PORT = 60088;
    private static final String KRB5_CONF = "java.security.krb5.conf";

    private Kdc() {
    }

    static void start(Properties users) throws Exception {
        String krb5Conf = System.getProperty(KRB5_CONF);
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(Files.createTempDirectory("kdc").toFile());
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("localhost");
        kdc.setKdcTcpPort(PORT);
        kdc.setAllowUdp(true);
        kdc.setKdcUdpPort(PORT);
        kdc.init();
        // init() points java.security.krb5.conf at a file of its own: put it back.
        if (krb5Conf == null) {
            System.clearProperty(KRB5_CONF);
        } else {
            System.setProperty(KRB5_CONF, krb5Conf);
        }
        for (String user : users.stringPropertyNames()) {
            kdc.createPrincipal(user, users.getProperty(user));
        }
        kdc.start();
    }
}
