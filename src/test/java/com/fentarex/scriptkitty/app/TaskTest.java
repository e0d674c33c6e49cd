/*
 * Tests SKService task runs and SSH key handling. Authentication and connection failures must
 * appear in the task output. Settings must generate a key pair that a host without a password can
 * log in with. No key may be made where storage can't be written, and a Task must keep its id
 * through a Parcel.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Parcel;
import android.widget.TextView;

import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.service.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

public class TaskTest extends SshTest {

    /**
     * Runs the script through the service directly and returns the output of the last task in the
     * pool, the one just added.
     */
    private String run(Host host, String command) throws Exception {
        service.execute(host, script("script", command));
        List<Task> pool = finished();
        return pool.get(pool.size() - 1).output;
    }

    @Test
    public void authAndConnectionFailuresLandInTheOutput() throws Exception {
        // Any password but "secret" fails on the SshTest server.
        assertTrue(run(host("web", null, "wrong"), "echo no").startsWith("Authentication failed: "));
        Host closed = host("closed", null, "secret");
        // Takes a free port and closes the socket at once, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed.port = socket.getLocalPort();
        }
        assertTrue(run(closed, "echo no").startsWith("Connection failed: "));
    }

    @Test
    public void settingsMakeTheKeyThatHostsWithoutPasswordLogInWith() throws Exception {
        launch();
        openScreen(3);
        TextView publicKey = activity.findViewById(R.id.public_key);
        assertEquals("No key yet", publicKey.getText().toString());
        activity.findViewById(R.id.generate_key).performClick();
        String line = publicKey.getText().toString();
        // The expected line has three parts: "ssh-rsa", a base64 key and "root@device".
        assertTrue(line.startsWith("ssh-rsa ") && line.endsWith(" root@device"));
        // "ssh-rsa", the exponent and a modulus of 2048 bits or more.
        assertTrue(Base64.getDecoder().decode(line.split(" ")[1]).length > 256);
        // The private key stays in the app's own files, out of other apps' reach.
        File dir = new File(Environment.getExternalStorageDirectory(), "ScriptKitty");
        assertTrue(!new File(dir, "id_rsa").exists() && new File(dir, "id_rsa.pub").exists());

        // Writes the public key line as the server's authorized key. The host with an empty
        // password must then log in with the key.
        Files.write(authorizedKeys, line.getBytes());
        assertEquals("key\n", run(host("web", null, ""), "echo key"));
    }

    @Test
    public void keyIsNotMadeWhereStorageCannotBeWritten() {
        // Points external storage at a directory that doesn't exist, so writing the key fails.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent"));
        launch();
        openScreen(3);
        activity.findViewById(R.id.generate_key).performClick();
        // The toast carries the exception text, and the key label stays "No key yet".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
        assertEquals("No key yet", ((TextView) activity.findViewById(R.id.public_key)).getText().toString());
    }

    @Test
    public void taskSentThroughAParcelKeepsItsId() {
        new Task(null, null, null);
        // The second task, so that its id isn't the 0 that an unread id gives.
        Task task = new Task(null, null, null);
        Parcel parcel = Parcel.obtain();
        task.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(task.id, Task.CREATOR.createFromParcel(parcel).id);
    }
}
