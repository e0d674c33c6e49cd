/*
 * Stored, named group of hosts whose name is a column marked as the sort key. getHosts returns the
 * query that the model base builds for Host records through their hostGroup field. toString gives
 * the name so list widgets can show the group directly.
 */
package com.fentarex.scriptkitty.app.entities;

import android.content.Context;

import com.ormy.Model;
import com.ormy.Query;
import com.ormy.annotations.Column;
import com.ormy.annotations.SortBy;
import com.ormy.annotations.Table;

@Table
public class HostGroup extends Model<HostGroup> {

    public HostGroup(Context context) {
        super(context);
    }

    @Column @SortBy()
    public String name;

    public Query<Host> getHosts(){
        return refs(Host.class, "hostGroup");
    }

    public String toString(){
        return name;
    }

}
