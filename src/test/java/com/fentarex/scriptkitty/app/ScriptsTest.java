/*
 * Tests the scripts screen at drawer position 1 and the kombo screen at position 2. A script is
 * added, edited and deleted through its dialog and context menu, and deleting it also removes its
 * couples. A couple is added only when a host and a script both exist.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.Script;

import org.junit.Test;

public class ScriptsTest extends AppTest {



    /**
     * Fills in and saves whichever script dialog is showing; the add and edit flows share it.
     */
    private void saveScript(String name, String text) {
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.id.name)).setText(name);
        ((EditText) edit.findViewById(R.id.script)).setText(text);
        press(edit, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void scriptsAreAddedEditedAndDeletedWithTheirCouples() {
        Host web = host("web", null);
        Host db = host("db", null);
        launch();
        openScreen(1);
        activity.findViewById(R.id.fab).performClick();
        saveScript("hello", "echo hello");
        ListView list = activity.findViewById(R.id.list);
        assertEquals("hello", list.getAdapter().getItem(0).toString());
        Script saved = Script.get(Script.class).list().get(0);
        assertEquals("echo hello", saved.script);

        contextMenu(list, 0, "Edit");
        saveScript("greet", "echo hi");
        assertEquals(1, Script.get(Script.class).count());
        // The same id shows that the edit updated the script in place.
        assertEquals(saved.id, Script.get(Script.class).list().get(0).id);
        assertEquals("greet", list.getAdapter().getItem(0).toString());

        // The script saved as "hello" is now named "greet". Deleting it must remove web's couple
        // and keep db's.
        couple(web, saved);
        couple(db, script("other", "true"));
        contextMenu(list, 0, "Delete");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("other", Script.get(Script.class).list().get(0).name);
        assertEquals(1, Couple.get(Couple.class).count());
    }

    /**
     * Opens the couple dialog fragment tagged COUPLE_DIALOG and presses its add button. idle()
     * lets the fragment show and the click take effect.
     */
    private void addCouple() {
        activity.findViewById(R.id.fab).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("COUPLE_DIALOG");
        dialog.getDialog().findViewById(R.id.btn_add).performClick();
        idle();
    }

    @Test
    public void coupleIsAddedOnlyWithHostAndScript() {
        launch();
        openScreen(2);
        addCouple();
        // With no host and no script, pressing add saves nothing.
        assertEquals(0, Couple.get(Couple.class).count());

        Host web = host("web", null);
        Script hello = script("hello", "echo hello");
        // Reopening the screen lets the dialog pick up the host and script saved just before.
        openScreen(2);
        addCouple();
        Couple couple = Couple.get(Couple.class).list().get(0);
        // The ids are boxed and can be null, so the casts unbox them and compare them as long
        // values.
        assertEquals((long) web.id, couple.hostID);
        assertEquals((long) hello.id, couple.scriptID);
        ListView list = activity.findViewById(R.id.coupleList);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("web + hello", row.getText().toString());
    }
}
