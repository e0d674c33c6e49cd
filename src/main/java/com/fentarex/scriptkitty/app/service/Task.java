/*
 * One run of a script on a host over SSH, done on its own thread and sent to clients as a
 * Parcelable snapshot. The constructor takes the next id from a static counter and prepares a
 * thread. start launches run, which connects, authenticates with the host's password or else the
 * local private key, runs the script and appends its output chunk by chunk. Each chunk and each
 * start, finish or abort calls the owning service's notifyChanges. The parcel carries id, host,
 * script, output and finished but not the service or thread, so a rebuilt copy has nothing to run
 * with.
 */
package com.fentarex.scriptkitty.app.service;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fentarex.scriptkitty.app.KeyStore;
import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.Script;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.userauth.UserAuthException;

public class Task implements Runnable, Parcelable {
    /**
     * Ids start at 0 and rise by one for each task built with the service constructor; tasks
     * rebuilt from a parcel keep their sent id.
     */
    private static int lastId = 0;
    private SKService service;
    public int id;
    public Host host;
    public Script script;
    public String output = "";
    public boolean finished = false;
    private Thread thread;

    public static final Parcelable.Creator<Task> CREATOR
            = new Parcelable.Creator<Task>() {
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    public Task(Parcel in) {
        // Fields are read in the order writeToParcel writes them, and the two must change
        // together.
        id = in.readInt();
        host = in.readParcelable(Host.class.getClassLoader());
        script = in.readParcelable(Script.class.getClassLoader());
        output = in.readString();
        // finished travels as 1 or 0.
        finished = in.readInt() == 1;
    }

    public Task(SKService svc, Host h, Script s) {
        id = lastId++;
        host = h;
        script = s;
        service = svc;
        // The thread is created here but not started, and starting it a second time throws
        // IllegalThreadStateException.
        this.thread = new Thread(this);
    }

    public synchronized void start() {
        Log.i(SKService.TAG, "Starting execution of " + script + " on " + host);
        thread.start();
    }

    private void addOutput(String data) {
        // Output grows by concatenation, and each addition notifies the monitors.
        output += data;
        service.notifyChanges();
    }

    @Override
    public void run() {
        // The first notification tells monitors the task is now running.
        service.notifyChanges();
        try {
            execute();
        } catch (Exception e) {
            // Any exception, unchecked ones included, ends up as a "failed" line in the output, so
            // the finish steps below still run.
            addOutput(service.getString(R.string.failed_) + e);
        }
        // finished is set only after execute returns or fails, then monitors hear of it once more.
        finished = true;
        Log.i(SKService.TAG, "Execution of " + script + " on " + host + " finished");
        service.notifyChanges();
    }

    private void execute() throws IOException {
        final SSHClient client = new SSHClient();
        client.addHostKeyVerifier(new HostKeyVerifier() {
            @Override
            public boolean verify(String hostname, int port, PublicKey key) {
                return true;
            }
        });
        try {
            // A failed connect is written to the output and ends the run; there is no session to
            // close yet.
            client.connect(host.hostName, host.port);
        } catch (IOException e) {
            addOutput(service.getString(R.string.connection_failed_) + e);
            return;
        }
        try {
            // An empty password selects key login with the private key file from KeyStore, which
            // generateLocalKey must have written.
            if (host.password.length() > 0) {
                client.authPassword(host.username, host.password);
            } else {
                client.authPublickey(host.username, KeyStore.getLocalKey().getAbsolutePath());
            }
        } catch (UserAuthException e) {
            addOutput(service.getString(R.string.auth_failed_) + e);
            client.disconnect();
            return;
        } catch (TransportException e) {
            addOutput(service.getString(R.string.connection_failed_) + e);
            client.disconnect();
            return;
        }
        try {
            // The script text runs as a single remote command, and its standard output is read
            // until the stream ends.
            final Session.Command command = client.startSession().exec(script.script);
            BufferedReader reader = new BufferedReader(new InputStreamReader(command.getInputStream()));
            int read;
            int size = 1024;
            char buff[] = new char[size];
            // Each chunk of up to 1024 chars is added at once, so monitors see output while the
            // command is still running.
            while ((read = reader.read(buff, 0, size)) > 0)
                addOutput(new String(buff, 0, read));
        } catch (IOException e) {
            addOutput(service.getString(R.string.command_failed_) + e);
            client.disconnect();
            return;
        }
        try {
            // An error while closing after a successful run is dropped, leaving the output as it
            // was.
            client.disconnect();
        } catch (IOException e) {
        }
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(host, 0);
        dest.writeParcelable(script, 0);
        dest.writeString(output);
        dest.writeInt(finished ? 1 : 0);
    }

    /**
     * Writes the current output to a text file on external storage, named by the current time plus
     * the host and script names. Nothing is written when storage is not writable, and write errors
     * are only printed.
     */
    public void saveToSD() {
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard.canWrite()) {
            File appDir = new File(sdCard, "ScriptKitty");
            appDir.mkdirs();
            Calendar c = new GregorianCalendar();
            // The names sit inside a quoted literal of the date pattern, where a doubled quote
            // stands for one. Host web and script it's give 'web it''s.txt', which formats to web
            // it's.txt after the timestamp.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH-mm-ss '" + (host.name + " " + script.name).replace("'", "''") + ".txt'");
            File file = new File(appDir, fmt.format(c.getTime()));
            try {
                FileWriter writer = new FileWriter(file);
                BufferedWriter out = new BufferedWriter(writer);
                // The inner finally closes the writer even when the write fails.
                try {
                    out.write(output);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Interrupts the thread and marks the task finished at once without waiting for the thread to
     * end; run sets finished again when it returns.
     */
    public void abort() {
        thread.interrupt();
        finished = true;
        Log.i(SKService.TAG, "Execution of " + script + " on " + host + " aborted");
        service.notifyChanges();
    }
}
