/*
 * Shows each stored couple as one list row reading "host name + script name". The constructor
 * loads every script and host once, and getView resolves each couple's two ids against those lists
 * by linear search. Hosts or scripts saved later are not seen until a new adapter is built.
 */
package com.fentarex.scriptkitty.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.Script;

import java.util.ArrayList;
import java.util.List;

public class CoupleArrayAdapter extends ArrayAdapter<Couple> {

  private final List<Couple> couples;
  private final ArrayList<Script> scripts;
  private final ArrayList<Host> hosts;

  public CoupleArrayAdapter(Context context, int resource, List<Couple> couples) {
    super(context, resource, couples);
    this.couples = couples;
    // These lists are loaded once here, and the lookups below never query again.
    this.scripts = Script.get(Script.class).list();
    this.hosts = Host.get(Host.class).list();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    Couple couple = getItem(position);

    // A recycled row is reused when the list offers one, and couple_list_entry is inflated only
    // otherwise; false leaves attaching the row to the list itself.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(
              R.layout.couple_list_entry, parent, false);
    }

    TextView hostName = convertView.findViewById(R.id.hostName);

    Script script = getScript(couple.scriptID);
    Host host = getHost(couple.hostID);

    hostName.setText(host.name + " + " + script.name);
    return convertView;
  }

  /**
   * Returns the first host whose id matches, or null when none does; getScript works the same way
   * for scripts.
   */
  private Host getHost(long hostID) {

    for (Host host : hosts) {
      if(host.id == hostID) {
        return host;
      }
    }
    return null;
  }

  private Script getScript(long scriptID) {

    for (Script script : scripts) {
      if(script.id == scriptID) {
        return script;
      }
    }
    return null;
  }

}
