/*
 * Keeps a named script text as one row of the Script table; toString gives the name for display in
 * lists.
 */
package com.fentarex.scriptkitty.app.entities;

import android.content.Context;
import android.os.Parcelable;

import com.ormy.Model;
import com.ormy.annotations.Column;
import com.ormy.annotations.Table;

@Table
public class Script extends Model<Script> implements Parcelable {

    public static final Parcelable.Creator<Script> CREATOR = new Model.Creator<Script>(Script.class);

    public Script(Context context) {
        super(context);
    }

    @Column
    public String name;
    @Column
    public String script;

    public String toString() {
        return name;
    }
}
