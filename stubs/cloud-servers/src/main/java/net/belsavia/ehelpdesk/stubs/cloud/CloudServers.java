package net.belsavia.ehelpdesk.stubs.cloud;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Starts the cloud stand-ins and keeps them running until the process ends: the Dropbox files API
 * on 127.0.0.1:8091, its files under the folder given as first argument (default
 * target/dropbox-files); Google Drive v2 and its token endpoint on 127.0.0.1:8092, folders and files
 * under target/gdrive-files, its client keys written to target/gdrive-keys; Gmail, Calendar and
 * their OAuth endpoints on 127.0.0.1:8094, keys, mailboxes and calendars under target/gmail; Microsoft Graph mail and its login endpoints over https on
 * 127.0.0.1:8093, with the mailbox helpdesk@ehelpdesk.local and, for the certificate sign-in, the
 * application certificate named by the system property msgraph.certificate.
 */
public class CloudServers {

    public static void main(String[] args) throws Exception {
        final DropboxServer dropbox = new DropboxServer(DropboxServer.PORT,
                Paths.get(args.length > 0 ? args[0] : "target/dropbox-files"), DropboxServer.ACCESS_TOKEN);
        dropbox.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                dropbox.stop();
            }
        });
        System.out.println("Dropbox  dropBoxHost=http://" + DropboxServer.HOST + ":" + DropboxServer.PORT
                + "  access token " + DropboxServer.ACCESS_TOKEN + "  files in " + dropbox.getRoot());
        final GoogleDriveServer drive = new GoogleDriveServer(GoogleDriveServer.PORT, Paths.get("target/gdrive-files"));
        drive.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                drive.stop();
            }
        });
        Path driveKeys = Files.createDirectories(Paths.get("target/gdrive-keys"));
        Files.write(driveKeys.resolve("authorized-user.json"), drive.authorizedUserKey().getBytes(StandardCharsets.UTF_8));
        Files.write(driveKeys.resolve("service-account.json"), drive.serviceAccountKey().getBytes(StandardCharsets.UTF_8));
        System.out.println("Google Drive  googleDriveHost=" + drive.getBaseUrl() + "  client keys authorized-user.json and"
                + " service-account.json in " + driveKeys.toAbsolutePath() + "  folders and files in " + drive.getRoot());
        final GmailServer gmail = new GmailServer(GmailServer.PORT, Paths.get("target/gmail"), GmailServer.DEFAULT_CALENDAR_ACCOUNT);
        gmail.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                gmail.stop();
            }
        });
        System.out.println("Gmail and Calendar  gmailHost=googleCalendarHost=" + gmail.getBaseUrl()
                + "  service-account key " + gmail.getServiceAccountFile() + " (" + gmail.getServiceAccountEmail() + ")"
                + "  calendar client " + gmail.getCalendarClientFile() + "  mail and events in " + gmail.getRoot());
        final MSGraphServer msGraph = new MSGraphServer(MSGraphServer.PORT, MSGraphServer.TENANT_ID, MSGraphServer.CLIENT_ID);
        msGraph.addUser(MSGraphServer.HELPDESK_ADDRESS, MSGraphServer.HELPDESK_PASSWORD);
        String appCertificate = System.getProperty("msgraph.certificate");
        if (appCertificate != null) {
            try (InputStream in = Files.newInputStream(Paths.get(appCertificate))) {
                msGraph.addClientCertificate((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
        }
        msGraph.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                msGraph.stop();
            }
        });
        System.out.println("Microsoft Graph  msAuthority=" + msGraph.getAuthority() + "  msGraphServiceRoot="
                + msGraph.getGraphServiceRoot() + "  tenant " + MSGraphServer.TENANT_ID + "  client " + MSGraphServer.CLIENT_ID
                + "  mailbox " + MSGraphServer.HELPDESK_ADDRESS + " / " + MSGraphServer.HELPDESK_PASSWORD
                + (appCertificate != null ? "  application certificate " + appCertificate : ""));
        Thread.currentThread().join();
    }
}
