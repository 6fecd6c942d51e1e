/*
 * Mail starts before the directory, and the shutdown hook stops them in reverse order; joining its
 * own thread blocks main until exit.
 */
package net.belsavia.ehelpdesk.stubs.localservers;

/**
 * Starts the stand-ins for the mail server (SMTP 127.0.0.1:3025, IMAP 127.0.0.1:3143) and the LDAP
 * server (ldap://127.0.0.1:10389) and keeps them running until the process ends.
 */
public class LocalServers {

    public static void main(String[] args) throws Exception {
        final MailServer mailServer = new MailServer(MailServer.SMTP_PORT, MailServer.IMAP_PORT);
        final DirectoryServer directoryServer = new DirectoryServer(DirectoryServer.PORT);
        mailServer.start();
        directoryServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                directoryServer.stop();
                mailServer.stop();
            }
        });
        System.out.println("SMTP  " + MailServer.HOST + ":" + MailServer.SMTP_PORT);
        System.out.println("IMAP  " + MailServer.HOST + ":" + MailServer.IMAP_PORT + "  mailbox "
                + MailServer.HELPDESK_ADDRESS + " / " + MailServer.HELPDESK_PASSWORD);
        System.out.println("LDAP  ldap://" + MailServer.HOST + ":" + DirectoryServer.PORT + "/" + DirectoryServer.BASE_DN
                + "  bind " + DirectoryServer.BIND_DN + " / " + DirectoryServer.BIND_PASSWORD);
        Thread.currentThread().join();
    }
}
