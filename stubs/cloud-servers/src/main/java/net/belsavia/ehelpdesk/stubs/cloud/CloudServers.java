package net.belsavia.ehelpdesk.stubs.cloud;

import java.nio.file.Paths;

/**
 * Starts the cloud stand-ins and keeps them running until the process ends: the Dropbox files API
 * on 127.0.0.1:8091, its files under the folder given as first argument (default
 * target/dropbox-files).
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
        Thread.currentThread().join();
    }
}
