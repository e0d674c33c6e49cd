/*
 * Keeps a host's name, address, port, login and group as one row of the Host table, with the group
 * stored as that group's id; toString gives the name, so an adapter that shows toString lists
 * hosts by name.
 */
package com.fentarex.scriptkitty.app.entities;

import android.content.Context;
import android.os.Parcelable;

import com.ormy.Application;
import com.ormy.Model;
import com.ormy.annotations.Column;
import com.ormy.annotations.Table;

@Table
public class Host extends Model<Host> implements Parcelable {

    public static final Parcelable.Creator<Host> CREATOR = new Model.Creator<Host>(Host.class);

    public Host(Context context) {
        super(context);
    }

    @Column
    public String name;
    @Column
    public String hostName;
    @Column
    public int port;
    @Column
    public String username;
    @Column
    public String password;
    @Column
    public HostGroup hostGroup;

    /**
     * Points the host at the group named "Default", which is made and saved when there is none.
     */
    public void setDefaultGroup() {
        // Scans every saved group in list order (the @SortBy column, else id) and takes the first
        // one named "Default".
        for (HostGroup group : HostGroup.get(HostGroup.class).list()) {
            if (group.name.equals("Default")) {
                hostGroup = group;
                return;
            }
        }
        // The new group is saved at once so it gets an id, since a saved host keeps its group only
        // as that id; the host itself is not saved here.
        hostGroup = new HostGroup(Application.dummyContext);
        hostGroup.name = "Default";
        hostGroup.save();
    }

    public String toString() {
        return name;
    }
}
