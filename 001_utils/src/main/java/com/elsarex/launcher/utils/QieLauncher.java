package com.elsarex.launcher.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Class that will handle starting the QIE JVM as well as interfacing with the UI/installation wrapper.
 */
public class QieLauncher {

    /** QIE Launcher version */
    private static final String QIE_LAUNCHER_VERSION = "20260609";

    /**
     * Boolean.getBoolean is true only when the system property is set to "true", ignoring case.
     * The default is false, so inbound launcher connections are filtered by source address unless
     * this is set.
     */
    private static final Boolean DONT_FILTER_INBOUND_PORTS = Boolean.getBoolean("qie.dontFilterQieLauncherAcceptedPorts");

    /** Log object used to log program actions. */
    private static final Logger log = Logger.getLogger(QieLauncher.class.toString());

    /**
     * Lets the static shutdown(String[]) reach the running launcher. It is assigned first thing in
     * main, so shutdown must not be called before main has started.
     */
    private static QieLauncher MYSELF = null;

    /**
     * Lock guarding the keepRunning flag so that it is read and updated in a thread-safe manner.
     */
    private final Object keepRunningLock = new Object();

    /** Reference to the main thread of the application */
    private Thread mainThread = null;

    /** Boolean to indicate if the program should continue running.
     *  This is used to control the main loop of the program.
     *  If set to false, the program will exit.
     */
    private Boolean keepRunning = true;

    /** The File System path of th updates folder in the QIE_HOME directory. */
    private String updateDirectory;

    /** The File System path to the QIE_HOME directory. */
    private String homeDirectory;

    /** Name of the newest update file. */
    private String updateFileName;

    /** Boolean to indicate if this is the first time running after a fresh
     *  install or if it is the first time since a QIE update. */
    private boolean firstTime = true;

    /** ProcessBuilder used to start the Qie JVM. */
    private ProcessBuilder processBuilder;

    /** A handle on the QIE JVM. */
    private Process qieJVM;

    /** Port used by this Java process for server sockets. */
    private int launcherPort = Integer.getInteger("qie.launcherPort", 0);

    /** Undelying server socket object used to listen for client connections. */
    private ServerSocket launcherServerSocket = null;

    /** Socket used to contact the QIE JVM - so that we can terminate it... and be notified if it terminates. */
    private List<Socket> launcherClientSockets = new ArrayList<>();

    /** Reader from the launcher client socket, provided here to make it easier to read from. */
    private BufferedReader reader;

    /** Count of unsuccessful attempts to read from launcher client socket */
    private int noReadCount = 0;

    /** Flag to indicate that we need to restart the JVM */
    private boolean needsRestart = false;

    /** Flag indicating whether we are in a failed state and need to exit with a failure status. */
    private Boolean exitWithFailure = false;

    /**
     * Protected constructor; instances are created by main.
     */
    protected QieLauncher() {}

    /**
     * Sets the keepRunning flag to false, which will cause the main loop to exit and the program to shut down.
     */
    private void setKeepRunningFalse() {
        // The flag is written under the lock. The interrupt then wakes the main thread from its 30
        // s, 5.5 s or 500 ms sleeps, so the loop sees the new value promptly.
        synchronized (keepRunningLock) {
            keepRunning = false;
        }
        if(mainThread != null) {
            mainThread.interrupt();
        }
    }

    /**
     * Returns the value of the keepRunning flag.
     * This method is thread-safe due to the use of keepRunningLock.
     */
    protected boolean getKeepRunning() {
        // Copy the flag inside the lock so callers on other threads, such as the shutdown hook,
        // read a consistent value.
        boolean result;
        synchronized (keepRunningLock) {
            result = keepRunning;
        }
        return result;
    }

    /**
     * Sets the flag to indicate that the application should exit with a failure status.
     */
    private void setExitWithFailure() {
        exitWithFailure = true;
    }

    /**
     * Returns whether the application is in a failed state and should exit with a failure status.
     */
    private boolean isExitWithFailure() {
        return exitWithFailure;
    }

    /**
     * Returns the QIE_HOME path on the file system.
     *
     * @return The QIE_HOME path on the file system.
     */
    public static String getQieHomeDirectoryPath() {
        // The qie.home system property takes precedence over the QIE_HOME environment variable.
        // The result is null when neither is set.
        return System.getProperty("qie.home", System.getenv("QIE_HOME"));
    }

    /**
     * Main entry point into QIE. Call to QieLauncher.init(args) and continuously check for new builds or overall status.
     *
     * @param args Command line arguments passed into the JVM.
     */
    public static void main(String[] args) throws Exception {

		QieLauncher  myself = new QieLauncher();

        try {

			// Assigned before anything that can throw, so a service wrapper calling shutdown()
			// finds an instance even if startup later fails.
			MYSELF = myself;

            myself.homeDirectory = getQieHomeDirectoryPath();
            // A null or whitespace-only home is rejected. The outer catch turns this into a halt
            // with status 99.
            if ((myself.homeDirectory == null) || (myself.homeDirectory.trim().length() == 0)) {
                throw new IllegalArgumentException("Missing 'qie.home' system property!");
            }

            // Setup the file logger, unless logging to standard out was requested.
            if(!Boolean.getBoolean("qie.logToStandardOut")) {

                // The size limit is computed in int arithmetic, so the setting must stay below
                // 2048. The default of 1 gives 1,048,576 bytes per file, rotated over 4 files and
                // appended across restarts.
                Handler logHandler = new FileHandler(getQieHomeDirectoryPath() + File.separator +
                        "logs" + File.separator + "qieLauncher.log",
                        (Integer.getInteger("qieLauncher.logSizeLimitMB", 1)) * 1024 * 1024, 4, true);

                // LogFormatter is an inner class and needs an enclosing instance, so it is created
                // through myself rather than from static code.
                logHandler.setFormatter(myself.getLogFormatter());

                // Remove all root handlers that are presently registered.
                while (Logger.getLogger("").getHandlers().length > 0) {
                    // Re-fetch the handlers on every pass because each removal shrinks the array.
                    // This drops the default console handler so output goes only to the file.
                    Logger.getLogger("").removeHandler(Logger.getLogger("").getHandlers()[0]);
                }

                // Add in the newly created handler.
                Logger.getLogger("").addHandler(logHandler);
            }

            // Logging is set up.  On this thread, this object will continuously check for updates in the updates
            // directory and will continuously monitor the QIE JVM for termination or errors.
            myself.mainThread = Thread.currentThread();

            // The hook must not return until main has left its loop. main's finally shuts the QIE
            // JVM down, and returning earlier would let the launcher JVM exit while the child
            // still runs.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override public void run() {
                    log.info("Shutdown hook was called...");
                    myself.setKeepRunningFalse();
                    try {
                        myself.mainThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    log.info("Shutdown hook has finished.");
                }
            });

            // failCount counts consecutive failed deploy/start attempts. lastForceRestart starts
            // at 0, so the first unexpected death is always restarted.
            int failCount = 0;
            long lastForceRestart = 0;
            // The server socket must be bound before init. createFinalArgumentList writes
            // launcherPort into the child's command line, and with port 0 the real port is only
            // known after binding. This first call also waits up to one second for a client.
            myself.initializeLauncherServerSocketAndCheckForClientConnections();
            myself.init(args);

            // A client accepted here connected before this launcher started any QIE JVM. qieJVM is
            // still null at this point, so shutdownQIEJVM only signals over the socket and does
            // not destroy a process.
            if(myself.launcherClientSockets.size() > 0) {
                try {
                    // Shutdown QIE, it might be in a conversation at this point, in which case we want to allow this
                    // conversation to conclude.
                    myself.shutdownQIEJVM();
                    try {
                        // Wait a little longer so that if a conversation was in progress, we will be nicely out of it.
                        Thread.sleep(5_500);
                    }catch(InterruptedException Ignore) {
                        log.finest("Early wake-up call received.");
                    }
                }finally {
                    // Now close and remove this client connection that should only exist when within a conversation.
                    myself.closeAndRemoveLauncherClientSocket(0);
                }
            }

            try {
                while (myself.getKeepRunning()) {

                    boolean forceRestart = false;
                    try {
                        if (myself.qieJVM != null) {
                            // exitValue() throws IllegalThreadStateException while the process is
                            // alive, so reaching the next line means the child has exited.
                            int exitValue = myself.qieJVM.exitValue();
                            log.severe("QIE JVM exitValue() = " + exitValue + ", JVM has died!");

                            // If it has been more than 30 minutes since we restarted, let's try again.  Otherwise
                            // give up and exit with failure.
                            if(System.currentTimeMillis() - lastForceRestart > 1800000) {
                                // 1,800,000 ms is 30 minutes. A second death inside that window
                                // ends the launcher with a failed status instead of looping on
                                // restarts.
                                log.severe("Will attempt to restart QIE JVM...");
                                forceRestart = true;
                                lastForceRestart = System.currentTimeMillis();
                            } else {
                                log.severe("Already restarted within the last 30 minutes. Will shut down with failed status.");
                                myself.setExitWithFailure();
                                myself.setKeepRunningFalse();
                            }
                        }
                    } catch (IllegalThreadStateException Ignore) {
                        // The process is still running as expected... no action needed at this time.
                    }

                    // reloadOrRestart also refreshes updateFileName. Short-circuiting skips it on
                    // the first pass and on a forced restart, but deployNewBuild re-reads the
                    // update file anyway.
                    if (myself.firstTime || forceRestart || myself.reloadOrRestart()) {

                        // On the first pass no QIE JVM has been started yet.
                        if (!(myself.firstTime)) {
                            myself.shutdownQIEJVM();
                        }

                        myself.firstTime = false;
                        myself.needsRestart = false;

                        // startQIEJVM runs only if deployment succeeded. With no update file
                        // present, deployNewBuild returns true and the current build is simply
                        // started.
                        if (myself.deployNewBuild() && myself.startQIEJVM()) {
                            failCount = 0;

                            // The update files are removed only after a successful start, so a
                            // failed attempt leaves them in place for the next try.
                            myself.deleteBuildInfoFile();

                            myself.deleteZipFile();

                            try {
                                // While sleeping here no pings are sent and no signals are read.
                                // An interrupt from setKeepRunningFalse ends the wait early.
                                Thread.sleep(30000);
                            }catch(InterruptedException Ignore) {
                                log.finest("Early wake-up call received.");
                            }
                        } else {
                            // In this case, give (at least) up to 4 strikes and then stop. The
                            // next pass tries again, as nothing else would ask for a start.
                            failCount += 1;
                            myself.needsRestart = true;
                        }
                    }

                    // Only attempts that actually tried to deploy or start increment failCount, so
                    // this means four consecutive failures.
                    if (failCount > 3) {
                        // give up.
                        log.severe("Failed to start after 4 attempts.  Will shut down with failed status.");
                        myself.setExitWithFailure();
                        myself.setKeepRunningFalse();
                    }

                    // Each call also accepts new clients, retires older connections and drains
                    // incoming SHUTDOWN/RESTART signals. It may block up to a second in accept.
                    myself.sendCharToFirstLauncherClientSocket(LauncherSignals.PING);

                    try {
                        Thread.sleep(500);
                    }catch(InterruptedException Ignore) {
                        log.finest("Early wake-up call received.");
                    }
                }

                log.info("keepRunning is now 'false'");

            } finally {
                // Runs on every way out of the loop, including exceptions, so the child JVM is not
                // left running.
                myself.shutdownQIEJVM();
            }

          }
          catch( Exception e ) /* Guard against uncaught execption in this thread */
          {
              log.log(Level.SEVERE, "Will shut down with failed status due to unexpected exception.", e);
              myself.setExitWithFailure();
          }
          finally
          {
              log.info("End of the 'main' line.");

              if( myself.isExitWithFailure() )
              {
                  log.info("Calling exit(99) so the service enters a failed state.");
                  // halt rather than exit. exit would run the shutdown hook, which joins this very
                  // thread and would never return. halt skips the hooks entirely.
                  Runtime.getRuntime().halt(99);
              }
          }
    }

    /**
     * Makes sure the updates directory exists, builds the ProcessBuilder used to start the QIE JVM and
     * checks that the QIE_HOME directory, the war file, the logs and the updates directories are writable.
     * If they are not, the launcher is flagged to shut down with a failed status.
     *
     * @param args The command line arguments passed into the JVM.
     */
    public void init(String [] args) {
        log.info("QieLauncher version: " + QIE_LAUNCHER_VERSION);
        log.info("homeDirectory = " + homeDirectory);

        updateDirectory = homeDirectory + File.separator + "updates";
        File updateDir = new File(updateDirectory);
        log.info("updateDirectory = " + updateDirectory);
        log.info("Checking updateDir at: " + updateDir.getAbsolutePath());

        // Lets be sure that the updates directory exists in the QIE_HOME directory.
        if (!(updateDir.exists()) && !(updateDir.mkdir())) {
            // mkdir creates only the last path element, so QIE_HOME itself must already exist.
            log.severe("Failed to create updateDir at: " + updateDir.getAbsolutePath());
        }

        // Built once. Every later restart reuses this command line, including the launcher port,
        // which is why the server socket keeps the same port for the launcher's lifetime.
        List<String> processedArguments = createFinalArgumentList(args);
        processBuilder = new ProcessBuilder(processedArguments);
        // stdout and stderr stay separate streams, and each is drained by its own OutputConsumer.
        // An undrained pipe could block the child once its buffer fills.
        processBuilder.redirectErrorStream(false);

        log.info("");
        log.info("initialized");

        String qieWar = homeDirectory + File.separator + "qie.war";
        // On failure this only sets the flags. main then skips its loop, runs shutdownQIEJVM and
        // halts with status 99.
        if (
                (!(new File(homeDirectory).canWrite())) ||
                (!(new File(qieWar).canWrite())) ||
                (!(new File(homeDirectory + File.separator + "logs").canWrite())) ||
                (!(new File(updateDirectory).canWrite()))
            )
        {
            log.severe("qieHome.canWrite() = " + new File(homeDirectory).canWrite() +
                    ", war.canWrite() = " + new File(qieWar).canWrite() +
                    ", updatesDir.canWrite() = " + updateDir.canWrite() +
                    ", logDir.canWrite() = " +  new File(homeDirectory + File.separator + "logs").canWrite());

            log.severe("Uh oh... the current user requires 'Full control' of " + homeDirectory);
            log.severe("Please give the qie user permissions to the qie.home directory.");
            log.severe("Will shut down with failed status.");
            setExitWithFailure();
            setKeepRunningFalse();
        }
    }

    /**
     * Takes the arguments that were passed into this JVM and adds them to the launch arguments for
     * the QIE JVM. This method also adds some QIE specific arguments that are needed to ensure that the
     * QIE JVM knows where QIE is located on the file system and how to reach this launcher.
     *
     * @param argumentsIn Arguments passed into this JVM.
     * @return The final list of arguments that will be passed into the QIE JVM.
     */
    private List<String> createFinalArgumentList(String[] argumentsIn) {
        // The capacity is only a starting size. The list grows past it with the options added
        // below.
        List<String> argList = new ArrayList<>(argumentsIn.length + 4);

        String javaHome = System.getProperty("java.home");
        // The child runs on the same Java installation as the launcher.
        String javaPath = javaHome + File.separator + "bin" + File.separator + "java";
        log.info("java EXE = " + javaPath);
        argList.add(javaPath);

        // Java 17 and later need the --add-opens options for java.lang and java.util.
        if(Integer.getInteger("java.specification.version") != null &&
           Integer.getInteger("java.specification.version") >= 17) {
            // Integer.getInteger reads the system property and returns null when it does not parse
            // as an int. On Java 8 the value "1.8" fails to parse, so this block runs only on
            // releases that report a plain number, for example "17" or "21".
            boolean javaLangFound = false;
            boolean javaUtilFound = false;
            for (String s : argumentsIn) {
                // The first form matches the value that follows a separate "--add-opens" argument,
                // the second the joined form. Both comparisons ignore case.
                if ("java.base/java.lang=ALL-UNNAMED".equalsIgnoreCase(s) ||
                        "--add-opens=java.base/java.lang=ALL-UNNAMED".equalsIgnoreCase(s)) {
                    javaLangFound = true;
                } else if ("java.base/java.util=ALL-UNNAMED".equalsIgnoreCase(s) ||
                        "--add-opens=java.base/java.util=ALL-UNNAMED".equalsIgnoreCase(s)) {
                    javaUtilFound = true;
                }
            }

            // If the options don't appear in the list of arguments passed into
            // this process, set them in the ProcessBuilder now.
            if(!javaLangFound) {
                log.warning("QIE running under JVM that requires the --add-opens options but is not included in the " +
                        "startup properties. Adding the " +
                        "--add-opens java.base/java.lang=ALL-UNNAMED " +
                        "to prevent problems.");
                // Added before the passed-through arguments and before -cp and the main class,
                // because JVM options must precede the main class.
                argList.add("--add-opens");
                argList.add("java.base/java.lang=ALL-UNNAMED");
            }

            if(!javaUtilFound) {
                log.warning("QIE running under JVM that requires the --add-opens options but is not included in the " +
                        "startup properties. Adding the " +
                        "--add-opens java.base/java.util=ALL-UNNAMED " +
                        "to prevent problems.");
                argList.add("--add-opens");
                argList.add(  "java.base/java.util=ALL-UNNAMED"   );
            }
        }
        // Caller arguments land ahead of -cp and the main class, so the child JVM treats them as
        // JVM options rather than program arguments.
        argList.addAll(Arrays.asList(argumentsIn));

        // Pass in the launcher connection details and the QIE home directory.
        argList.add("-Dqie.launcherHost=localhost");
        // This must already be the bound port. Passing 0 would leave the child with nothing to
        // connect to.
        argList.add("-Dqie.launcherPort=" + launcherPort);
        argList.add("-Dqie.launcherVersion=" + QIE_LAUNCHER_VERSION);
        argList.add("-Dqie.home="+ homeDirectory);

        String jdbcDriverPath = homeDirectory + File.separator + "jdbcDriver" + File.separator;
        String jettyResourceBase = System.getProperty("qie.jettyResourceBase");
        // Example classpath on Linux: "/opt/qie/qie.war:/opt/qie/jdbcDriver/". On Windows the
        // entries are joined with ";".
        String separator = System.getProperty("os.name").toLowerCase().contains("win") ? ";" : ":";

        if( jettyResourceBase != null && !jettyResourceBase.isEmpty() ) {
            // Running from qie-jetty, so use the jettyResourceBase as the classpath.
            argList.add("-cp");
            argList.add(jettyResourceBase + separator + jdbcDriverPath);
            argList.add("com.elsarex.qie.utils.JettyLauncher");

        } else {
            // Running normally, so use the qie.war file as the classpath.
            argList.add("-cp");
            argList.add(homeDirectory + File.separator + "qie.war" + separator + jdbcDriverPath);
            argList.add("com.elsarex.qie.utils.JettyLauncher");

        }

        String[] cmdArray = argList.toArray(new String[argList.size()]);
        String message = "cmdArray[] = ";

        for (String s : cmdArray) {
            // Masking is for the log only. The unmasked arguments are still what the child
            // receives.
            message += maskSensitiveArgumentValue(s) + " ";
        }
        log.info(message);
        log.info("Environment variables = ");
        Map<String, String> env = System.getenv();
        // ProcessBuilder gives the child a copy of this environment by default, so this listing is
        // what the QIE JVM starts with.
        for (String envName : env.keySet()) {
            if (isSensitiveConfigurationName(envName)) {
                log.info("  " + envName + "={value_masked}");
            } else {
                log.info("  " + envName + "=" + env.get(envName));
            }
        }

        // Ensure that there are no changes to the argList from the final command array, such as no additional leading and trailing whitespace.
        List<String> trimmedArgList = new ArrayList<>(argList.size());
        // Only the executed list is trimmed. The cmdArray logged above shows the untrimmed values.
        for (String argItem : argList) {
            trimmedArgList.add(argItem.trim());
        }

        return(trimmedArgList);
    }

    /**
     * A case-insensitive substring test on the whole name. For example "DB_PASSWORD", "API_TOKEN"
     * and "bypassFlag" all match, because "pass" matches any name containing it.
     */
    private static boolean isSensitiveConfigurationName(String name) {
        String lowerCaseName = name.toLowerCase(Locale.ROOT);
        return lowerCaseName.contains("username")
                || lowerCaseName.contains("pass")
                || lowerCaseName.contains("secret")
                || lowerCaseName.contains("token");
    }

    /**
     * The whole argument is tested, so a sensitive word in either the name or the value triggers
     * masking. For example "-Ddb.password=abc" becomes "-Ddb.password={value_masked}".
     */
    private static String maskSensitiveArgumentValue(String argument) {
        if (!isSensitiveConfigurationName(argument)) {
            return argument;
        }

        // Everything after the first '=' is hidden. An argument with no '=' is hidden completely.
        int equalsIndex = argument.indexOf('=');
        if (equalsIndex < 0) {
            return "{value_masked}";
        }
        return argument.substring(0, equalsIndex) + "={value_masked}";
    }

    /**
     * Checks to see if the current QIE JVM needs to be restarted.  If it does, it returns true and
     * we should shutdown the current QIE JVM and deploy a new one. Also sets the updateFileName.
     *
     * @return True If the QIE JVM needs to be restarted.
     */
    private boolean reloadOrRestart() {
        // needsRestart is set when a RESTART signal arrives in
        // sendCharToFirstLauncherClientSocket, and by main after a failed deploy or start.
        boolean result = false;

        updateFileName = hasUpdateWarFile();
        if (!("".equals(updateFileName)) || needsRestart) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the file name of the newest war file in the updates directory, if one
     * exists and is newer than the current one.
     *
     * @return  The file name of the newest war file in the updates directory if one
     * exists for the installed platform.
     * Otherwise, returns the empty string.
     */
    private String hasUpdateWarFile() {

        // lastModified() returns 0 when qie.war is missing, so any matching zip then counts as
        // newer.
        long modifiedDate = new File(homeDirectory + File.separator + "qie.war").lastModified();
        String installBuildNumber, fileBuildNumber;

        String updateFileName = "";

        File updateDir = new File(updateDirectory + File.separator);
        // Without updates.txt or a build number in it (null or empty), no zip is considered at
        // all.
        installBuildNumber = getInstallBuildNumber();

        if ((installBuildNumber != null) && (!installBuildNumber.isEmpty())) {

            File[] files = updateDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith("_war.zip")) {
                        // Raising modifiedDate to each accepted file's time makes the newest
                        // matching zip win. Zips at 100 and 200 against a war at 50 select the one
                        // at 200.
                        if (modifiedDate < file.lastModified()) {
                            // The name ends in "_war.zip", so split yields at least two parts and
                            // index 1 exists. "qie_1234_war.zip" gives "1234". "x_war.zip" gives
                            // "war.zip", which will not match a build number.
                            String[] fileNameParts = file.getName().split("_");
                            fileBuildNumber = fileNameParts[1];   // Get the QIE fileBuildNumber embedded in the filename

                            if (installBuildNumber.equals(fileBuildNumber)) {
                                updateFileName = file.getName();
                                modifiedDate = file.lastModified();
                            }
                        }
                    }
                }
            }
        }

        return updateFileName;
    }

    /**
     * Deletes the updates.txt file from the updates directory.
     * This file is used to determine the install build number of the
     * update war file to deploy.
     */
    private void deleteBuildInfoFile() {
        // Same path that getInstallBuildNumber reads. Once it is deleted, no zip qualifies as an
        // update until a new updates.txt appears.
        File newBuildInfo = new File(homeDirectory + File.separator + "updates" + File.separator + "updates.txt");

        if (newBuildInfo.exists()) {
            if (!(newBuildInfo.delete())) {
                log.severe("Failed to delete 'updates.txt'");
            }
        }
    }

    /**
     * Deletes the update zip file that is no longer needed, i.e. the one
     * named by updateFileName.
     */
    private void deleteZipFile() {
        if (updateFileName != null && !updateFileName.isEmpty()) {
            File newUpdateFile = new File(homeDirectory + File.separator + "updates" + File.separator + updateFileName);

            if (newUpdateFile.exists()) {
                if (!(newUpdateFile.delete())) {
                    log.severe("Failed to delete '" + updateFileName + "'");
                }
            }
        }
    }

    /**
     * Reads the updates.txt file to determine and return the correct install build number.
     * This build number is used to compare against the update zip file names to ensure
     * we deploy the correct update war file.
     *
     * @return the install build number
     */
    private String getInstallBuildNumber() {
        BufferedReader fileReader = null;
        String line;
        // The expected line is "DownloadedBuild: 1234", and splitting on single spaces gives
        // "1234". With two spaces after the colon the second field is "", which callers treat as
        // no build.
        String buildNumberPrefix = "DownloadedBuild: ";
        String installBuildNumber = null;
        File newBuildInfo = new File(homeDirectory + File.separator + "updates" + File.separator + "updates.txt");

        if (newBuildInfo.exists()) {
            try {
                fileReader = new BufferedReader(new FileReader(newBuildInfo));

                // The first matching line wins. null is returned if the file is missing or no line
                // starts with the prefix.
                while ((line = fileReader.readLine()) != null) {
                    if (line.startsWith(buildNumberPrefix)) {
                        String[] buildFields = line.split(" ");
                        installBuildNumber = buildFields.length > 1 ? buildFields[1] : "";
                        break;
                    }
                }
            }catch(IOException error) {
                log.log(Level.SEVERE, "Could not read the 'updates.txt' file.", error);
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException error) {
                        log.log(Level.SEVERE, "Could not close the 'updates.txt' file.", error);
                    }
                }
            }
        }

        return installBuildNumber;
    }

    /**
     * Initializes the Launcer server socket and checks to see if there are any new client connections.
     */
    private void initializeLauncherServerSocketAndCheckForClientConnections() throws IOException {

        if(launcherServerSocket == null) {
            try {
                // ServerSocket(port) binds on all local interfaces, which is why client addresses
                // are filtered below.
                launcherServerSocket = new ServerSocket(launcherPort);
                // Port 0 asks the OS for a free port. The real port is recorded so the child's
                // -Dqie.launcherPort and later rebinds use it.
                if(launcherPort == 0 ) {
                    launcherPort = launcherServerSocket.getLocalPort();
                }
                log.info(String.format("Launcher server socket opened %s:%d", launcherServerSocket.getInetAddress(), launcherPort) );
            }catch(IOException e) {
                throw new IOException(String.format("Unable to open server socket localhost:%d", launcherPort), e);
            }
        }

        Socket newClient = null;
        try {
            // accept waits at most one second, so each call blocks up to a second when no client
            // is connecting.
            launcherServerSocket.setSoTimeout(1000);
            newClient = launcherServerSocket.accept();
            log.info(String.format("New launcher client socket connection from %s:%d",
                    newClient.getInetAddress(), newClient.getPort()));

            if(!DONT_FILTER_INBOUND_PORTS) {
                String launcherHost = System.getProperty("qie.launcherHost", "localhost");

                if (
                        !newClient.getInetAddress().toString().contains("127.0.0.1") &&
                                !newClient.getInetAddress().getHostAddress().equals("::1") &&
                                !newClient.getInetAddress().getHostAddress().equals("0:0:0:0:0:0:0:1") &&
                                !newClient.getInetAddress().toString().contains(launcherHost)
                ) {
                    String exception = String.format("Rejecting connection from unknown source.  Connection from: %s",
                            newClient.getInetAddress());
                    log.info(exception);
                    newClient.close();
                    // Thrown as a SocketTimeoutException so the catch below treats a rejected
                    // source exactly like no connection.
                    throw new SocketTimeoutException(exception);
                }
            }

            // Makes subsequent reads from this socket have a short timeout.
            newClient.setSoTimeout(5);

            // Reads now wait at most 5 ms before throwing SocketTimeoutException. This keeps the
            // ping checks and the shutdown wait from blocking.
            newClient.setKeepAlive(true);

            // With the short timeout, this reader will only throw IOExceptions if the socket is dead.
            BufferedReader reader = new BufferedReader(new InputStreamReader(newClient.getInputStream(), "UTF-8"));

            // Before accepting this client, it must send a ping within five seconds.  If it doesn't send
            // that, then reject the connection.
            long startTime = System.currentTimeMillis();
            boolean pingReceived = false;
            // Busy-polls ready() for up to 5000 ms. The first character must be PING, and any
            // other first character rejects the connection.
            while( (System.currentTimeMillis() - startTime) <= 5000 ) {

                if( reader.ready() ) {
                    int ch = reader.read();
                    if(ch == LauncherSignals.PING) {
                        pingReceived = true;
                    }else {
                        log.warning(String.format("Rejecting connection from %s, because is did not send a ping request.",
                                newClient.getInetAddress().toString()));
                        pingReceived = false;
                    }
                    break;
                }
            }

            if( !pingReceived ) {
                reader.close();
                newClient.getOutputStream().flush();
                newClient.getOutputStream().close();
                newClient.close();

                throw new SocketTimeoutException(String.format("Rejecting connection from %s, because is did not send a ping request.",
                        newClient.getInetAddress().toString()));
            } else {
                log.warning(String.format("Launcher server socket received a ping from %s, accepting connection.",
                        newClient.getInetAddress().toString()));

                // The reader always belongs to the newest socket, which becomes index 0 below. Any
                // previous reader is no longer read from.
                this.reader = reader;
                try {
                    Thread.sleep(5);
                }catch(InterruptedException Ignore) {
                    log.finest("Early wake-up call received");
                }
            }

        } catch (Exception e) {
            // Any failure, including the ordinary accept timeout, ends as "no new client". A
            // socket already accepted is closed first.
            try {
                if (newClient != null) {
                    newClient.close();
                }
            } catch (IOException ignore) {
                log.finest("Unable to close the client socket.");
            }
            newClient = null;
        } finally {
            // Every call sets the one-second timeout again before accept, so this reset does not
            // affect later accepts.
            launcherServerSocket.setSoTimeout(0);
        }

        // The newest client goes to index 0. Older ones move to higher indexes and are retired on
        // the next send.
        if( newClient != null) {

            // Add the new connection at the FRONT of the list.
            launcherClientSockets.add( 0, newClient );

        }
    }

    /**
     * Sends a character over the launcher client socket to
     * the QIE JVM.
     *
     * @param toSend  The character to be sent over the launcher
     * socket connection.
     * @throws IOException If there is an error writing to the socket.
     */
    private synchronized void sendCharToFirstLauncherClientSocket(char toSend) throws IOException {
        // Synchronized on the instance, shared with shutdownQIEJVM, which calls this method
        // re-entrantly.
        initializeLauncherServerSocketAndCheckForClientConnections();

        // Close all old connections, there can only be one.
        while( launcherClientSockets.size() > 1 ) {
            log.warning(String.format("Sending shutdown signal to old client socket connection from %s:%d and the closing the socket.",
                    launcherClientSockets.get(1).getInetAddress(), launcherClientSockets.get(1).getPort()));
            // Index 1 is used on every pass because each removal shifts the next older connection
            // into that slot.
            try {
                launcherClientSockets.get(1).getOutputStream().write(LauncherSignals.SHUTDOWN);
                launcherClientSockets.get(1).getOutputStream().flush();
            }catch(IOException e) {
                log.log(Level.WARNING, String.format("Unable to send shutdown signal to old connection from %s:%d",
                        launcherClientSockets.get(1).getInetAddress(), launcherClientSockets.get(1).getPort()), e);
            }

            // Removal happens even if the write failed, so this loop always terminates.
            closeAndRemoveLauncherClientSocket(1);
        }

        if(launcherClientSockets.size() > 0) {
            try {
                launcherClientSockets.get(0).getOutputStream().write(toSend);
                launcherClientSockets.get(0).getOutputStream().flush();
            }catch(IOException e) {
                log.log(Level.WARNING, String.format("Unable to send character to launcher client socket connection %s:%d",
                            launcherClientSockets.get(0).getInetAddress(), launcherClientSockets.get(0).getPort()), e);
                // A failed write drops the current connection. The child can reconnect and will be
                // accepted on a later call.
                this.closeAndRemoveLauncherClientSocket(0);
            }
        }

        // The answer to a SHUTDOWN is its acknowledgement, which shutdownQIEJVM waits for. Read
        // here, it would be taken for a shutdown request from the QIE side.
        if( toSend == LauncherSignals.SHUTDOWN ) {
            return;
        }

        if( (reader != null) && reader.ready() ) {
            noReadCount = 0; // Something to read, so no reads can fail.
            while (reader != null && reader.ready()) {
                // Drain every pending character. A SHUTDOWN from the QIE side ends the launcher
                // with status 99, and a RESTART only takes effect on the next loop pass.
                int ch = reader.read();
                if (ch == LauncherSignals.SHUTDOWN) {
                    setExitWithFailure();
                    setKeepRunningFalse();
                    log.warning("Launcher server socket received a shutdown signal.");
                } else if(ch == LauncherSignals.RESTART) {
                    needsRestart = true;
                    log.warning("Launcher server socket received a restart signal.");
                } else if(ch == LauncherSignals.PING) {
                    log.finest("Launcher server socket received a ping.");
                } else {
                    // Logs the low byte as two hex digits, for example 10 as "x0A".
                    int i = ch & 255;
                    log.severe("Launcher server socket received an unknown signal [x" + (i < 16 ? "0" : "") + Integer.toHexString(i).toUpperCase() + "].");
                }
            }
        } else if(launcherClientSockets.size() > 0) {

            /*  Since no signals have been received, every tenth call check whether the connection is still alive.
                If the peer has closed it, close and remove the client socket.
            */
            if( noReadCount ++ >= 10 ) {
                // The test above compares the value before incrementing. The liveness check
                // therefore runs on the 11th consecutive call without incoming data, then counts
                // again from 0.
                noReadCount = 0;

                try {
                    // With the 5 ms socket timeout this read either returns -1 at end of stream or
                    // throws SocketTimeoutException while the peer is still connected.
                    if (launcherClientSockets.get(0).getInputStream().read() == -1) {
                        log.warning(String.format("Launcher client socket connection from %s:%d terminated by peer",
                                launcherClientSockets.get(0).getInetAddress(), launcherClientSockets.get(0).getPort()));
                        closeAndRemoveLauncherClientSocket(0);
                    }
                } catch (SocketTimeoutException timeout) {
                    log.finest("Launcher client socket connection still active...");
                } catch (IOException e) {

                    String message;

                    if (launcherClientSockets.size() > 0) {
                        message = String.format("Launcher client socket connection from %s:%d terminated unexpectedly",
                                launcherClientSockets.get(0).getInetAddress(),
                                launcherClientSockets.get(0).getPort());
                    } else {
                        message = "Launcher client socket connection terminated unexpectedly";
                    }

                    log.warning(message);

                    closeAndRemoveLauncherClientSocket(0);
                }
            }
        }
    }

    /**
     * Closes the client socket connection at the given index and removes it
     * from the list of client connections this server maintains.
     *
     * @param index  The index of the client socket connection in the list of client connections.
     */
    private void closeAndRemoveLauncherClientSocket(int index) {

        // An out-of-range index is ignored, so callers may pass 0 on an empty list.
        if( index < launcherClientSockets.size() && launcherClientSockets.get(index) != null ) {
            try {
                // Close the "writer" stream.
                launcherClientSockets.get(index).getOutputStream().close();

                // The shared reader is tied to the newest socket only, so it is closed just for
                // index 0.
                if( reader != null && index == 0 ) {
                    // Close the "reader" stream.
                    reader.close();
                }

                // Close the socket connection
                launcherClientSockets.get(index).close();

            } catch (IOException e) {
                log.log(Level.WARNING, "Exception closing launcher client socket connection.", e);
            }finally {
                // Removal is in finally, so the list shrinks even when closing fails.
                launcherClientSockets.remove(index);
                if( index == 0 ) {
                    reader = null;
                }
            }
        }
    }

    /**
     * Shuts down the QIE JVM by sending a shutdown signal over the launcher client socket connection.
     * This method waits for the shutdown acknowledgement (for up to ten minutes) and then destroys
     * the QIE JVM process.
     */
    private synchronized void shutdownQIEJVM() {
        try {
            log.warning("shutdownQIEJVM() was called.");

            // This may first accept a newer client and retire older ones. SHUTDOWN then goes to
            // index 0, and a failed write leaves the list empty, so the wait below is skipped.
            sendCharToFirstLauncherClientSocket(LauncherSignals.SHUTDOWN);

            int ch;
            long startTime = System.currentTimeMillis();
            // Waits up to 600,000 ms (10 minutes) for the acknowledgement or end of stream. Each
            // pass is a read of at most 5 ms plus a 250 ms sleep.
            while ( !launcherClientSockets.isEmpty() && (System.currentTimeMillis() - startTime) < 600000) {
                try {

                    if( (ch = launcherClientSockets.get(0).getInputStream().read()) == -1 ) {
                        log.warning(String.format("Launcher client socket connection from %s:%d terminated by peer",
                                launcherClientSockets.get(0).getInetAddress(), launcherClientSockets.get(0).getPort()));
                        break;

                    } else if(ch == LauncherSignals.SHUTDOWN) {
                        log.warning("QieLauncher: Received SHUTDOWN ACK from JettyLauncher.");
                        break;
                    } else if(ch == LauncherSignals.PING) {
                        log.finest("Launcher server socket received a ping.");
                    } else {
                        int i = ch & 255;
                        log.severe("Launcher server socket received an unknown signal [x" + (i < 16 ? "0" : "") + Integer.toHexString(i).toUpperCase() + "].");
                    }

                } catch (SocketTimeoutException ignore) {
                    log.finest("Launcher client socket connection still active...");
                } catch (IOException ignore) {
                    log.warning("QieLauncher: Unexpected error waiting for SHUTDOWN, continuing with SHUTDOWN.");
                    //Continue with the SHUTDOWN
                    break;
                }

                try {
                    Thread.sleep(250);
                }catch(Exception ignore) {
                    log.finest("Early wakeup call received");
                }
            } // end while

            // Safe on an empty list because of the index check in
            // closeAndRemoveLauncherClientSocket.
            closeAndRemoveLauncherClientSocket(0);

        } catch (IOException error) {
            log.log(Level.SEVERE, "Error sending shutdown signal over launcher client socket connection.", error);
        }

        // If the QIE JVM handle was successfully created, QIE has hopefully shut down gracefully due to
        // the shutdown message being sent above. If not, we force it down here.  In that case, any in progress
        // conversations will be broken on the client side.
        if (qieJVM != null) {
            try {
                // The process is destroyed even after an acknowledgement. waitFor has no timeout,
                // so this blocks until the child has exited.
                qieJVM.destroy();
                int value = qieJVM.waitFor();

                // Close the process streams.
                qieJVM.getOutputStream().close();
                qieJVM.getInputStream().close();
                qieJVM.getErrorStream().close();

                log.info("QIE JVM unloaded (waitFor() return value = " + value +
                        ", and exitValue() = " + qieJVM.exitValue() + ")");
            } catch (Exception e) {
                log.log(Level.SEVERE, "Error destroying QIE JVM.", e);
            } finally {
                // Cleared in every case so the main loop's exit check and later shutdown calls
                // skip the old process.
                qieJVM = null;
            }
        }
    }

    /**
     * Deletes all of the previous pre-upgrade backups in the QIE_HOME directory.
     * Only the most recent one - the one with the latest timestamp in the
     * name - is not deleted.
     *
     * @return The directory to use for the new backup.
     */
    private File cleanupOldBackups() throws IOException {
        final int maxOldBackupCount = 1;
        String dirName = "preUpgrade";

        FilenameFilter filterName = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matches files as well as directories whose names start with "preUpgrade_".
                return name.startsWith("preUpgrade_");
            }
        };

        File[] backupDirs = (new File(homeDirectory + File.separator)).listFiles(filterName);
        if (backupDirs != null) {
            // Reverse path order. The names embed yyyyMMdd_HHmmss, so this puts the newest backup
            // first.
            Arrays.sort(backupDirs, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return f1.getAbsolutePath().compareTo(f2.getAbsolutePath()) * -1;
                }
            });

            int counter = 0;
            for (File oldBackup : backupDirs) {
                // With maxOldBackupCount = 1, only the first (newest) old backup survives. The new
                // backup made afterwards brings the total to two.
                if (counter >= maxOldBackupCount) {
                    FileMover.delete(oldBackup);
                }
                counter++;
            }
        }

        // One-second resolution, so two backups within the same second would get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Only the path is returned. The directory is not created here.
        return (new File( homeDirectory + File.separator + dirName + "_" + sdf.format(new Date()) ));
    }

    /**
     * Unzips the new build into the QIE_HOME directory.
     * Archives the old build in a pre-upgrade backup directory.
     *
     * @return False if there was an error unzipping or moving the build, otherwise true.
     */
    private boolean deployNewBuild() throws IOException {
        boolean result = true;

        // Recomputed here because the caller may have skipped reloadOrRestart. An empty name
        // deploys nothing and still reports success.
        updateFileName = hasUpdateWarFile();
        if(!("".equals(updateFileName))){
            log.info("deploying QIE...");
            try {

                // Unzip the new build from the zip file into a temporary location so that it can completed before
                // moving it into the proper location/directory.
                File newZipFile = new File(homeDirectory + File.separator + "updates" + File.separator + updateFileName);
                File unpackedDir = new File(homeDirectory + File.separator + "unpackedZip");
                // Clears anything left from an earlier attempt before unzipping.
                FileMover.delete(unpackedDir);
                FileMover.unzipFileIntoDirectory(newZipFile, unpackedDir);

                File toDir = new File(homeDirectory);

                // Pruned before the move so the backup about to be created is never one of those
                // deleted.
                File backupDir = cleanupOldBackups();

                // Move the unpacked build into place, backing up the old one.
                FileMover.safeMove(unpackedDir, toDir, backupDir);

                String qieHome = getQieHomeDirectoryPath();
                File upgradeComplete = new File(qieHome + File.separator + "updates" + File.separator + "upgradeComplete.txt");
                if (!(upgradeComplete.exists()) && !(upgradeComplete.createNewFile())){
                    log.info("Failed to create 'upgradeComplete.txt' file");
                }
                // setWritable(true, false) grants write access to all users, not just the owner.
                if (!(upgradeComplete.setWritable(true, false))) {
                    log.info("Failed to make 'upgradeComplete.txt' file writable");
                }

            } catch (IOException error) {
                log.log(Level.SEVERE, "Error deploying QIE.", error);
                // Only IOExceptions are turned into false. Other exceptions reach main's outer
                // catch and end with status 99.
                result = false;
            }
        }

        return result;
    }

    /**
     * Starts the QIE JVM by invoking the {@link ProcessBuilder#start()} method.
     *
     * Also creates and starts two {@link OutputConsumer}s (one that consumes the standard out and the other that consumes the standard err
     * of the QIE JVM).
     *
     */
    private boolean startQIEJVM()
    {
        boolean result = true;

        try
        {
            // Uses the command line built once in init. The child inherits this process's
            // environment and working directory.
            qieJVM = processBuilder.start();

            OutputConsumer stdoutConsumer = new OutputConsumer(qieJVM.getInputStream(), "stdout");
            OutputConsumer stderrConsumer = new OutputConsumer(qieJVM.getErrorStream(), "stderr");

            Thread outThread = new Thread(stdoutConsumer, "Standard Out Consumer");
            Thread errThread = new Thread(stderrConsumer, "Standard Error Consumer");
            // Daemon threads, so the consumers never keep the launcher JVM alive. They end once
            // the child's streams close.
            outThread.setDaemon(true);
            errThread.setDaemon(true);

            outThread.start();
            errThread.start();

            log.info("QIE started.");
            log.info("****************************");
            log.info("");
        }
        catch (IOException error)
        {
           log.log(Level.SEVERE, "Error starting QIE JVM.", error);
           result = false;
        }

        return result;
   }

    /**
     * Lets a service wrapper that contains the QieLauncher shut it down, which in turn shuts down the QIE JVM.
     */
    public static void shutdown( String[] args ) throws Exception
    {
       log.info("shutdown() method called, toggling keepRunning to 'false'...");
	   // Only flags the main loop to stop. main then shuts down the QIE JVM. MYSELF must already
	   // be set by main.
	   MYSELF.setKeepRunningFalse();
       log.info( "shutdown triggered, 'Good bye, cruel world'." );
    }

    private LogFormatter getLogFormatter()
    {
        return new LogFormatter();
    }

    /**
     * Class that continually reads from a given output stream and outputs the data to the {@link #log} object.
     * This class will run in a separate thread until the input stream has no more data to read (or the stream is closed).
     *
     *
     */
    public class OutputConsumer implements Runnable
    {
        /** InputStream to read data from. */
           private InputStream    input;

        /** Prefix to add to the messages in the log. */
        private String prefix;

        /**
         * Constructor that takes the input stream to consume data from and the prefix to prepend to the messages added to the {@link #log} object;
         *
         * @param input Stream to consume.
         * @param prefix Prefix to add to the messages in the log.
         */
        OutputConsumer(InputStream input, String prefix)
        {
            this.input  =    input;
            this.prefix =    prefix;
        }

        /**
         * Reads all the data from the {@link #input} field and writes it to the {@link #log} object.
         * This method is invoked in a separate thread when the startQIEJVM() method is called.
         *
         * This method will run until the underlying stream is closed or there is no more data to read.
         */
        public void run()
        {
            try
            {
                Thread.yield();
                // Decodes the child's output with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(input));
                String bufferedLine = br.readLine();

                while(bufferedLine != null)
                {
                    log.info(prefix + " - " + bufferedLine);

                    Thread.yield();
                    bufferedLine = br.readLine();
                }

                log.info("OutputConsumer is finished.");
            }
            catch (IOException error)
            {
                log.log(Level.SEVERE, "OutputConsumer encountered an error.", error);
            }
        }
    }

    /**
     * The Formatter class defines methods for formatting LogRecords into a string.
     */
    public class LogFormatter extends Formatter {

        // Create a date object to use in the logs.
        Date dat = new Date();

        // Create an SimpleDateFormat object to format and display date/time in the logs.
        ThreadLocal <SimpleDateFormat> formatter = new ThreadLocal<>();

        private String lineSeparator = AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override
            public String run() {
                return System.getProperty("line.separator");
            }
        });

        /**
         * Format the given LogRecord.
         * Called by the Handler when the Handler is notified to log a message.
         * @param record The record to be formatted.
         */
        public synchronized String format(LogRecord record)
        {

            // format is synchronized because the single dat instance is mutated on every call.
            StringBuilder sb = new StringBuilder();

            // Get the date/time of the log message
            dat.setTime(record.getMillis());

            // Format the time
            if (formatter.get() == null) {
                // SimpleDateFormat is not thread-safe, so each thread gets its own instance.
                formatter.set(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS z"));
            }
            sb.append(formatter.get().format(dat));

            sb.append(" [");

            // Format the thread name
            sb.append(Thread.currentThread().getName());
            sb.append("] ");

            // Format the log level
            sb.append(record.getLevel().getLocalizedName());
            sb.append(" ");

            // Format the class
            if (record.getSourceClassName() != null) {
                String sourceClassName = record.getSourceClassName();
                // Keeps only the part after '$' for nested classes. For example
                // "com.elsarex.launcher.utils.QieLauncher$OutputConsumer" becomes "OutputConsumer",
                // and other names are reduced to their simple class name.
                if (sourceClassName.lastIndexOf('$') > -1) {
                    sourceClassName = sourceClassName.substring(sourceClassName.lastIndexOf('$') + 1);
                } else if (sourceClassName.lastIndexOf('.') > -1) {
                    sourceClassName = sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
                }
                sb.append(sourceClassName);
            } else {
                sb.append(record.getLoggerName());
            }

            // Format the method
            if (record.getSourceMethodName() != null) {
                sb.append(".");
                sb.append(record.getSourceMethodName());
                sb.append("()");
            }

            sb.append(" - ");

            //Format the message
            String message = formatMessage(record);
            sb.append(message);
            sb.append(lineSeparator);

            // The stack trace follows the message line, and a failure while printing it is
            // recorded in its place.
            if (record.getThrown() != null) {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    record.getThrown().printStackTrace(pw);
                    pw.close();
                    sb.append(sw.toString());
                } catch (Exception error) {
                    sb.append(error.toString());
                }
            }

            return sb.toString();
        }
    }
}
