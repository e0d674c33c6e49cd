/*
 * Base for tests that need real SSH runs. Before each test it starts an in-process server and
 * routes bindService to one SKService binder, so the UI and the test share the same task pool.
 * After each test it stops the server and deletes the temporary authorized-keys file. host() saves
 * hosts that point at that server, and finished() polls the pool until its tasks are done.
 */
package com.fentarex.scriptkitty.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.fentarex.scriptkitty.app.service.ISKService;
import com.fentarex.scriptkitty.app.service.SKService;
import com.fentarex.scriptkitty.app.service.Task;
import com.ormy.Application;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * An SSH server on 127.0.0.1 that really runs the commands through /bin/sh, with the password
 * "secret" and the keys of authorizedKeys; SKService's binder is what bindService hands out.
 */
public abstract class SshTest extends AppTest {

    protected SshServer sshd;
    protected ISKService service;
    protected Path authorizedKeys;

    @Before
    public void startServer() throws Exception {
        // Starts empty, so key logins fail until a test writes a key into it.
        authorizedKeys = Files.createTempFile("authorized_keys", "");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; host() reads it back with getPort after
        // start.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> password.equals("secret"));
        sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeys));
        sshd.setCommandFactory(new ProcessShellCommandFactory());
        sshd.start();

        // Creates the service through Robolectric and wraps its binder as ISKService, so tests can
        // call it directly.
        service = ISKService.Stub.asInterface(Robolectric.setupService(SKService.class).onBind(null));
        // bindService from the app receives this same binder, so tasks that the UI starts land in
        // the pool the tests read.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SKService.class), service.asBinder());
    }

    @After
    public void stopServer() throws Exception {
        sshd.stop(true);
        Files.delete(authorizedKeys);
    }

    /**
     * The user is always root at 127.0.0.1. A password of "secret" passes the password check, and
     * any other password does not.
     */
    protected Host host(String name, HostGroup group, String password) {
        Host host = new Host(Application.dummyContext);
        host.name = name;
        host.username = "root";
        host.hostName = "127.0.0.1";
        host.port = sshd.getPort();
        host.password = password;
        host.hostGroup = group;
        host.save();
        return host;
    }

    /**
     * Waits for every task of the service to finish, and for the screens to take its reports.
     */
    protected List<Task> finished() throws Exception {
        List<Task> pool = service.getPool();
        // At most 300 rounds of 50 ms, about 15 seconds; after that the pool is returned even if
        // tasks are still running.
        for (int i = 0; i < 300; i++) {
            boolean running = false;
            for (Task task : pool) {
                running |= !task.finished;
            }
            // The sleep and idle happen before the break. Once all tasks are finished, one more
            // round lets their reports reach the screens.
            Thread.sleep(50);
            idle();
            if (!running) {
                break;
            }
        }
        return pool;
    }
}
