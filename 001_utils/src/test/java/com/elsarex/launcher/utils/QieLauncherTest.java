/*
 * Runs the launcher in a separate JVM against a fresh temporary home that holds logs, updates and,
 * as qie.war, a copy of whatever JettyLauncher was loaded from. The tests then check the
 * launcher's log, its exit status, its child server process and the files it leaves. The Launcher
 * helper builds the java command, removes QIE_HOME from the child's environment and collects the
 * merged output into a shared buffer on a daemon thread. Each test starts a launcher, awaits a
 * started line, takes the server through server(), acts, and then either awaits again or calls
 * assertExit.
 */
package com.elsarex.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elsarex.qie.utils.JettyLauncher;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs QieLauncher.main in its own JVM on a temporary QIE_HOME, with the server stand-in as
 * qie.war, and reads its log, its exit status and the files it leaves.
 */
public class QieLauncherTest {

    /**
     * Each server start prints a line ending in this text, and the launcher logs it behind a
     * 'stdout - ' prefix, so counting the text counts server starts so far.
     */
    private static final String STARTED = "stdout - JettyLauncher stand-in started";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    @Before
    public void makeHome() throws Exception {
        home = tmp.newFolder("qie");
        new File(home, "logs").mkdir();
        new File(home, "updates").mkdir();
        // The server the launcher starts is therefore the JettyLauncher class.
        Files.copy(location(JettyLauncher.class), new File(home, "qie.war").toPath());
    }

    @Test
    public void startsDeploysAnUpdateRestartsOnRequestAndStopsThroughShutdown() throws Exception {
        // ServiceWrapper lets the test trigger QieLauncher.shutdown through stdin, and the option
        // after the main class is handed on to the server JVM.
        Launcher launcher = new Launcher(home, ServiceWrapper.class, "-Ddb.password=abc");
        launcher.await(STARTED, 1);
        ProcessHandle first = launcher.server();

        // The launcher chooses its own port and logs it, and group(1) is reused to check that the
        // server received that same port.
        Matcher port = Pattern.compile("Launcher server socket opened \\S+:(\\d+)").matcher(launcher.log);
        assertTrue(port.find());
        assertTrue(launcher.log.indexOf(STARTED + ", qie.home=" + home + ", qie.launcherPort=" + port.group(1)) >= 0);
        // The logged server command must carry the module opens, the password option with its
        // value masked, the launcher properties and home, and a class path of qie.war plus the
        // jdbcDriver folder, then the server class.
        assertTrue(launcher.log.indexOf("--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED "
                + "-Ddb.password={value_masked} -Dqie.launcherHost=localhost -Dqie.launcherPort=" + port.group(1)
                + " -Dqie.launcherVersion=20260609 -Dqie.home=" + home + " -cp " + home + "/qie.war:" + home
                + "/jdbcDriver/ com.elsarex.qie.utils.JettyLauncher") >= 0);
        assertFalse(launcher.log.toString().contains("db.password=abc"));

        // A client that does not send PING first is turned away; the server's connection stays.
        try (Socket stranger = new Socket("127.0.0.1", Integer.parseInt(port.group(1)))) {
            // This sends one byte other than PING, and the socket stays open through the whole
            // update check, so the deploy below runs while this rejected client is still
            // connected.
            stranger.getOutputStream().write('x');
            stranger.getOutputStream().flush();

            // An update for build 2, while the first server runs; the zip for build 3 is not it.
            new File(home, "preUpgrade_20200101_000000").mkdir();
            // The deploy makes one more backup, which would give three preUpgrade_ folders, and
            // the checks below expect the earlier-named one of these two to be removed.
            new File(home, "preUpgrade_20210101_000000").mkdir();
            // updates.txt names build 2, so only qie_2_war.zip is deployed and the build 3 zip has
            // to survive.
            Files.write(new File(home, "updates/updates.txt").toPath(), "DownloadedBuild: 2\n".getBytes(StandardCharsets.UTF_8));
            File update = zip(new File(home, "updates/qie_2_war.zip"), "qie.war", Files.readAllBytes(location(JettyLauncher.class)),
                    "conf/added.txt", "new".getBytes(StandardCharsets.UTF_8));
            File otherBuild = zip(new File(home, "updates/qie_3_war.zip"), "conf/other.txt", new byte[0]);

            // No restart was requested, so a second start shows that the launcher found the update
            // on its own, stopped the first server and deployed it.
            launcher.await(STARTED, 2);
            assertTrue(launcher.log.indexOf("did not send a ping request") >= 0);
            assertFalse(first.isAlive());
            assertEquals("new", new String(Files.readAllBytes(new File(home, "conf/added.txt").toPath()), StandardCharsets.UTF_8));
            // These names sort by their timestamp suffix, so after sorting the last one is the
            // backup just made, which holds the replaced qie.war.
            File[] backups = home.listFiles((dir, name) -> name.startsWith("preUpgrade_"));
            Arrays.sort(backups);
            assertEquals(2, backups.length);
            assertEquals("preUpgrade_20210101_000000", backups[0].getName());
            assertTrue(new File(backups[1], "qie.war").isFile());
            assertTrue(new File(home, "qie.war").isFile());
            assertTrue(new File(home, "updates/upgradeComplete.txt").isFile());
            assertFalse(update.exists());
            assertFalse(new File(home, "updates/updates.txt").exists());
            assertTrue(otherBuild.exists());
        }

        ProcessHandle second = launcher.server();
        // JettyLauncher looks for this file between socket reads, which time out every 500 ms, and
        // then sends RESTART.
        new File(home, "restart.request").createNewFile();
        launcher.await(STARTED, 3);
        assertTrue(launcher.log.indexOf("received a restart signal") >= 0);
        assertFalse(second.isAlive());

        ProcessHandle third = launcher.server();
        // One line on stdin wakes ServiceWrapper's stopper thread, which calls
        // QieLauncher.shutdown inside the launcher's own JVM.
        launcher.process.getOutputStream().write("shutdown\n".getBytes(StandardCharsets.UTF_8));
        launcher.process.getOutputStream().flush();
        launcher.assertExit(0);
        assertFalse(third.isAlive());
        assertEquals(3, launcher.count("Received SHUTDOWN ACK"));
    }

    @Test
    public void sigtermStopsTheServerAndTheLauncher() throws Exception {
        Launcher launcher = new Launcher(home, QieLauncher.class);
        launcher.await(STARTED, 1);
        ProcessHandle server = launcher.server();

        // destroy sends SIGTERM on Unix-like systems, and 143 is 128 plus signal 15, the usual
        // exit status of a process ended that way.
        launcher.process.destroy();
        launcher.assertExit(143);
        assertFalse(server.isAlive());
    }

    @Test
    public void aShutdownSignalFromTheServerEndsTheLauncherWith99() throws Exception {
        Launcher launcher = new Launcher(home, QieLauncher.class);
        launcher.await(STARTED, 1);
        ProcessHandle server = launcher.server();

        // JettyLauncher turns this file into a SHUTDOWN signal of its own.
        new File(home, "shutdown.request").createNewFile();
        launcher.assertExit(99);
        assertTrue(launcher.log.indexOf("received a shutdown signal") >= 0);
        assertFalse(server.isAlive());
    }

    @Test
    public void aServerThatDiesIsRestartedOnceAndASecondDeathEndsWith99() throws Exception {
        Launcher launcher = new Launcher(home, QieLauncher.class);
        launcher.await(STARTED, 1);
        // A forced kill sends no SHUTDOWN acknowledgement, so the launcher sees an unexpected
        // death and starts a second server.
        launcher.server().destroyForcibly();

        launcher.await(STARTED, 2);
        assertTrue(launcher.log.indexOf("Will attempt to restart QIE JVM...") >= 0);
        launcher.server().destroyForcibly();

        launcher.assertExit(99);
        assertTrue(launcher.log.indexOf("Already restarted within the last 30 minutes") >= 0);
    }

    @Test
    public void fourFailedDeploysEndTheLauncherWith99() throws Exception {
        Files.write(new File(home, "updates/updates.txt").toPath(), "DownloadedBuild: 2\n".getBytes(StandardCharsets.UTF_8));
        File broken = new File(home, "updates/qie_2_war.zip");
        // This is plain text named as a zip and dated ahead of qie.war so that it counts as newer,
        // which makes each deploy attempt fail.
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        broken.setLastModified(System.currentTimeMillis() + 60_000);

        Launcher launcher = new Launcher(home, QieLauncher.class);
        launcher.assertExit(99);
        assertEquals(4, launcher.count("Error deploying QIE."));
        assertTrue(launcher.log.indexOf("Failed to start after 4 attempts") >= 0);
        assertEquals(0, launcher.count(STARTED));
    }

    @Test
    public void aStartThatFailsIsTriedAgain() throws Exception {
        // A Java home without bin/java until the first start has failed.
        Path javaHome = tmp.newFolder("jdk").toPath();
        Path realHome = Paths.get(System.getProperty("java.home"));
        Files.createSymbolicLink(javaHome.resolve("conf"), realHome.resolve("conf"));
        Files.createSymbolicLink(javaHome.resolve("lib"), realHome.resolve("lib"));

        // This option goes to the launcher JVM, ahead of the main class, so the java it starts for
        // the server is looked up under javaHome.
        Launcher launcher = new Launcher(home, "-Djava.home=" + javaHome, QieLauncher.class);
        launcher.await("Error starting QIE JVM.", 1);
        // With bin linked after the first failure, a later attempt finds java and the server comes
        // up.
        Files.createSymbolicLink(javaHome.resolve("bin"), realHome.resolve("bin"));

        launcher.await(STARTED, 1);
        launcher.process.destroy();
        launcher.assertExit(143);
    }

    @Test
    public void refusesToRunWithoutQieHomeOrWithoutTheWar() throws Exception {
        // A null home adds no -Dqie.home, and QIE_HOME is removed from the environment, so the
        // launcher has no home at all.
        Launcher noHome = new Launcher(null, QieLauncher.class);
        noHome.assertExit(99);
        assertTrue(noHome.log.indexOf("Missing 'qie.home' system property!") >= 0);

        new File(home, "qie.war").delete();
        Launcher noWar = new Launcher(home, QieLauncher.class);
        noWar.assertExit(99);
        // Without qie.war the launcher logs a failed writability check and ends without starting a
        // server.
        assertTrue(noWar.log.indexOf("war.canWrite() = false") >= 0);
        assertEquals(0, noWar.count(STARTED));
    }

    private static Path location(Class<?> type) throws Exception {
        return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** Writes a zip of name and content pairs, dated after the installed qie.war. */
    static File zip(File zip, Object... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            // Entries come in pairs: a String name at each even index, with its byte[] content
            // right after it.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
        zip.setLastModified(System.currentTimeMillis() + 60_000);
        return zip;
    }

    /** One launcher JVM logging to standard out; its output is collected as it comes. */
    private static class Launcher {
        final Process process;
        /**
         * It is a StringBuffer because the reader thread appends to it while the test thread reads
         * it.
         */
        final StringBuffer log = new StringBuffer();

        Launcher(File home, Class<?> mainClass, String... serverOptions) throws Exception {
            this(home, null, mainClass, serverOptions);
        }

        /**
         * Options for the launcher JVM come before the main class, and serverOptions follow it as
         * program arguments.
         */
        Launcher(File home, String launcherOption, Class<?> mainClass, String... serverOptions) throws Exception {
            List<String> command = new ArrayList<>(Arrays.asList(
                    Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Dqie.logToStandardOut=true",
                    "-cp", location(QieLauncher.class) + File.pathSeparator + location(QieLauncherTest.class)));
            if (home != null) {
                command.add("-Dqie.home=" + home);
            }
            if (launcherOption != null) {
                command.add(launcherOption);
            }
            command.add(mainClass.getName());
            command.addAll(Arrays.asList(serverOptions));
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            builder.environment().remove("QIE_HOME");
            process = builder.start();

            Thread reader = new Thread(() -> {
                try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                        log.append(line).append('\n');
                    }
                } catch (IOException streamClosed) {
                    // the launcher has gone
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        int count(String text) {
            int count = 0;
            // Searching again from one character past each match counts overlapping occurrences
            // too, so 'aa' in 'aaa' counts 2.
            for (int at = log.indexOf(text); at >= 0; at = log.indexOf(text, at + 1)) {
                count++;
            }
            return count;
        }

        /**
         * Polls every 100 ms for up to 90 seconds, and fails at once with the full log if the
         * launcher has already exited.
         */
        void await(String text, int times) throws InterruptedException {
            long end = System.currentTimeMillis() + 90_000;
            while (count(text) < times) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    fail("Waited for '" + text + "' x" + times + " in:\n" + log);
                }
                Thread.sleep(100);
            }
        }

        ProcessHandle server() {
            return process.children().findFirst().orElseThrow(AssertionError::new);
        }

        void assertExit(int status) throws InterruptedException {
            if (!process.waitFor(90, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                fail("The launcher did not end:\n" + log);
            }
            assertEquals(log.toString(), status, process.exitValue());
        }
    }

    /** Runs main as a service wrapper does, and calls shutdown(String[]) in the same JVM when a line arrives. */
    public static class ServiceWrapper {
        public static void main(String[] args) throws Exception {
            // The thread is a daemon so that, once main returns, a thread still waiting on stdin
            // does not keep the JVM alive.
            Thread stopper = new Thread(() -> {
                try {
                    new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).readLine();
                    QieLauncher.shutdown(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            stopper.setDaemon(true);
            stopper.start();
            QieLauncher.main(args);
        }
    }
}
