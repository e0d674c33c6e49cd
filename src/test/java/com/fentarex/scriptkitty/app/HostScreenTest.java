/*
 * Drives the host screen against the real SSH server from SshTest. A host row is opened from the
 * host list, and a script is run through the options menu and the script list. The tests then read
 * the task list, save a log to external storage, abort a running task and delete the host.
 * finished() waits on the service pool until its tasks end, so the list is checked only after the
 * output has arrived.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.fentarex.scriptkitty.app.service.Task;
import com.fentarex.scriptkitty.app.ui.HostFragment;
import com.fentarex.scriptkitty.app.ui.HostListFragment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class HostScreenTest extends SshTest {

    /**
     * Position counts group headers as rows. With one group "web" holding web1, row 1 is web1. In
     * the group test, groups sort as db, web, so the rows are db(0), db host(1), web(2), web1(3),
     * web2(4), and openHost(3) opens web1.
     */
    private HostFragment openHost(int position) {
        ExpandableListView list = screen().getView().findViewById(R.id.hostList);
        list.performItemClick(row(list, position), position, 0);
        return (HostFragment) screen();
    }

    /**
     * Picks menuItem from the options menu, then taps the script at the given position in the list
     * whose id is list.
     */
    private void runScript(String menuItem, int position) {
        menu(menuItem);
        ListView scripts = activity.findViewById(R.id.list);
        scripts.performItemClick(null, position, 0);
        screen();
    }

    @Test
    public void hostScreenRunsScriptAndShowsItsTaskNewestFirst() throws Exception {
        HostGroup group = group("web");
        host("web1", group, "secret");
        script("hello", "echo hello; echo world");
        launch();
        HostFragment screen = openHost(1);
        assertEquals("web1", ((TextView) screen.getView().findViewById(R.id.name)).getText().toString());
        assertEquals("root@127.0.0.1", ((TextView) screen.getView().findViewById(R.id.description)).getText().toString());

        runScript("Run script", 0);
        // Added after the first run; the second runScript taps it at position 1.
        script("second", "echo again");
        runScript("Run script", 1);
        ListView tasks = screen().getView().findViewById(R.id.task_list);
        finished();
        assertEquals(2, tasks.getAdapter().getCount());
        // Newest first: item 0 is the later "again" task, and the first run is at position 1.
        assertEquals("again\n", ((Task) tasks.getAdapter().getItem(0)).output);
        View first = tasks.getAdapter().getView(1, null, tasks);
        assertEquals("hello\nworld\n", ((TextView) first.findViewById(R.id.log)).getText().toString());
        assertEquals("complete", ((TextView) first.findViewById(R.id.status)).getText().toString());

        // Confirming the delete removes the host from the database and returns to the host list.
        menu("Delete host");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Host.get(Host.class).count());
        assertTrue(screen() instanceof HostListFragment);
    }

    @Test
    public void groupScriptRunsOnEachHostOfTheGroup() throws Exception {
        HostGroup web = group("web");
        host("web1", web, "secret");
        host("web2", web, "secret");
        host("db", group("db"), "secret");
        script("hello", "echo hello");
        launch();
        openHost(3);
        // Only web1 and web2, the hosts of web1's group, get a task; the db host gets none.
        runScript("Run group script…", 0);
        List<Task> pool = finished();
        assertEquals(2, pool.size());
        // The pool keeps the web1 task before the web2 task.
        assertEquals("web1 hello\n", pool.get(0).host.name + " " + pool.get(0).output);
        assertEquals("web2 hello\n", pool.get(1).host.name + " " + pool.get(1).output);
        ListView tasks = screen().getView().findViewById(R.id.task_list);
        // The host screen lists only the task of its own host, web1, not the whole pool.
        assertEquals(1, tasks.getAdapter().getCount());
    }

    @Test
    public void taskLogIsSavedToSdAndRunningTaskIsAborted() throws Exception {
        host("web1", group("web"), "secret");
        // The apostrophe in the name must survive into the log file name; only the end of that
        // name is checked, because its prefix isn't fixed.
        script("it's hello", "echo saved");
        script("slow", "sleep 5");
        launch();
        openHost(1);
        runScript("Run script", 0);
        finished();
        ListView tasks = screen().getView().findViewById(R.id.task_list);
        contextMenu(tasks, 0, "Save log to SD");
        // Saved logs go to the ScriptKitty folder on external storage.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "ScriptKitty").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(" web1 it's hello.txt"));
        assertEquals("saved\n", new String(Files.readAllBytes(logs[0].toPath())));

        // Position 1 is "slow". Its sleep 5 keeps the task running, and the half-second pause lets
        // it start before the abort.
        runScript("Run script", 1);
        Thread.sleep(500);
        tasks = screen().getView().findViewById(R.id.task_list);
        contextMenu(tasks, 0, "Abort");
        idle();
        // Item 0 is the newest task, the aborted one; it ends up finished with the same "complete"
        // status a normal run shows.
        Task slow = (Task) tasks.getAdapter().getItem(0);
        assertTrue(slow.finished);
        assertEquals("complete", ((TextView) row(tasks, 0).findViewById(R.id.status)).getText().toString());
    }
}
