/*
 * A thread that opens a listening socket and puts every accepted connection on a queue, next to a
 * pool of WorkerThreads built with this server. The constructor checks the home directory. If it
 * does not exist, the constructor falls back to AppSettings' home dir and writes that back to
 * prefs, to the launcher's host configs and to this config. It then sets up the handler list and
 * an empty worker array. run binds through bindSocket, which subclasses replace, then starts the
 * workers and loops on accept. close stops it by closing the socket.
 */
package app.server.http;

import android.content.SharedPreferences;
import android.util.Log;

import app.util.ServerUtils;
import app.server.AppSettings;
import app.server.http.ServerConfig.ServerConfigKey;
import app.http.serve.AssetResponder;
import app.http.serve.CompressedResponder;
import app.http.serve.DirListingHandler;
import app.http.serve.EncryptedResponder;
import app.http.serve.FileDownloadHandler;
import app.http.serve.RequestHandler;
import app.http.serve.ServeTaskResponder;
import app.logging.loader.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpServer extends Thread {
    public final ServerConfig config;
    public final SsiContext context;
    public File rootDir;
    /**
     * Unbounded LinkedBlockingQueue, so put in run does not wait for space.
     */
    public BlockingQueue<Socket> socketQueue;
    public WorkerThread[] workers;
    public int port;
    public int workerCount;
    public ServerSocket serverSocket;

    public List<RequestHandler> handlers;
    /**
     * volatile so threads other than the one calling close see the flag.
     */
    public volatile boolean stopped;

    public app.db.HttpServer.Logger log = LoggerFactory.getLogger(getClass());

    public HttpServer(ServerConfig props) {

        config = props;
        context = new SsiContext(props);

        // An empty HOMEDIR2 throws at once. The missing-directory fallback only covers a set path
        // that does not exist.
        if (ServerUtils.isEmpty(props.getSetting(ServerConfigKey.HOMEDIR2)))
            throw new IllegalArgumentException("[" + config.name + "] Home directory not specified");

        // PORT's default value is the fallback handed to ServerUtils.parseInt.
        port = ServerUtils.parseInt(props.getSetting(ServerConfigKey.PORT),
                Integer.parseInt(ServerConfigKey.PORT.defaultValue));
        rootDir = new File(props.getSetting(ServerConfigKey.HOMEDIR2));

        if (!rootDir.exists()) {
            // fall back to the default home directory and remember it
            AppSettings settings = AppSettings.instance;
            // The owner's home dir is committed to "homedir2", with null stored as "".
            // AppSettings.getHomeDir then returns that stored value, and it becomes rootDir.
            String homeDir = settings.owner.getHomeDir();
            SharedPreferences.Editor editor = settings.prefs.edit();
            editor.putString("homedir2", homeDir == null ? "" : homeDir);
            editor.commit();
            rootDir = new File(AppSettings.instance.getHomeDir());
            // Reports the switch to the progress callback with this server's port.
            AppSettings.instance.serverCallback.onProgress(this.port, -3101);

            // Points the launcher's host configs, and this config below, at the same fallback dir.
            if (ServerUtils.launcher != null) {
                for (ServerConfig conf : ServerUtils.launcher.hostConfigs) {
                    conf.setSetting(ServerConfigKey.HOMEDIR2, AppSettings.instance.getHomeDir());
                }
            }

            this.config.setSetting(ServerConfigKey.HOMEDIR2, AppSettings.instance.getHomeDir());
        }
        Log.i("ws", "dir: " + rootDir.getAbsolutePath());

        workerCount = ServerUtils.parseInt(this.config.getSetting(ServerConfigKey.REQUEST_POOL),
                Integer.parseInt(ServerConfigKey.REQUEST_POOL.defaultValue));

        // These checks run after the fallback, so a fallback dir that is missing or is a file
        // still ends construction with IllegalArgumentException.
        if (!rootDir.exists())
            throw new IllegalArgumentException("[" + this.config.name + "] "
                    + rootDir.getAbsolutePath() + " not found");

        if (!rootDir.isDirectory())
            throw new IllegalArgumentException("[" + this.config.name + "] "
                    + rootDir.getAbsolutePath() + " is not a directory");

        socketQueue = new LinkedBlockingQueue<Socket>();
        handlers = new ArrayList<RequestHandler>();
        // Tried in this order; each request gets fresh instances of them.
        handlers.add(new ServeTaskResponder());
        handlers.add(new AssetResponder());
        handlers.add(new FileDownloadHandler());
        handlers.add(new CompressedResponder());
        handlers.add(new EncryptedResponder());
        handlers.add(new DirListingHandler());
        // Slots stay null until startWorkers fills them, and close skips null slots.
        workers = new WorkerThread[workerCount];

    }

    public void bindSocket()
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {

        // Backlog of 10. An empty BIND passes a null address, so the socket accepts on all local
        // addresses.
        serverSocket = new ServerSocket(this.port, 10,
                ServerUtils.isEmpty(config.getSetting(ServerConfigKey.BIND)) ? null : InetAddress.getByName(config
                        .getSetting(ServerConfigKey.BIND)));
    }

    /**
     * Needs the array sized by the constructor; a workerCount of 0 starts no workers.
     */
    public void startWorkers() {
        for (int i = 0; i < workerCount; i++) {
            workers[i] = new WorkerThread(this);
            workers[i].start();
        }
    }

    /**
     * Stops accepting: closes the server socket, which ends run, and ends the workers.
     */
    public void close() {
        stopped = true;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            log.logException(e);
        }
        for (WorkerThread worker : workers) {
            if (worker != null) worker.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            log.info("[" + config.name + "] " + "Using port [" + port + "]");
            try {

                bindSocket();

                log.info("[" + config.name + "] " + "Init sessions ...");

                startWorkers();

                String host = config.getSetting(ServerConfigKey.BIND);
                if (ServerUtils.isEmpty(host)) {
                    host = ServerUtils.getIpAddress();
                }

                log.info("[" + config.name + "] " + "Host {" + (host != null ? host : "localhost") + "}"
                        + " Port {" + port + "}");

                log.info("[" + config.name + "] " + "Serve dir @ {" + rootDir.getAbsolutePath() + "}");

                // Only an exception leaves this loop. For example, close makes accept throw a
                // SocketException, which lands in the catch below.
                while (true) {
                    Socket socket = serverSocket.accept();
                    // REQUEST_TIMEOUT becomes each socket's read timeout, in milliseconds as
                    // setSoTimeout expects.
                    socket.setSoTimeout(ServerUtils.parseInt(config.getSetting(ServerConfigKey.REQUEST_TIMEOUT),
                            Integer.parseInt(ServerConfigKey.REQUEST_TIMEOUT.defaultValue)));

                    socketQueue.put(socket);
                }

            } catch (Exception ex) {
                // Any exception from binding through accepting, including the one close triggers,
                // is logged with this message and ends the thread.
                log.info("[" + this.config.name + "] " + "Invalid port [" + this.port + "]: "
                        + ex.getMessage());
            }

        } catch (Throwable e) {
            // Catches Errors and other Throwables that are not Exceptions, so the thread logs them
            // instead of dying with them uncaught.
            log.logException(e);
        }
    }

}
