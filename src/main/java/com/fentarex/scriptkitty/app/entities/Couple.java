package com.fentarex.scriptkitty.app.entities;

import android.content.Context;
import android.os.Parcelable;

import com.ormy.Model;
import com.ormy.annotations.Column;
import com.ormy.annotations.Table;

/**
 * A host and a script to run on it, by their ids.
 */
@Table
public class Couple extends Model<Couple> implements Parcelable {

    public static final Parcelable.Creator<Couple> CREATOR = new Model.Creator<Couple>(Couple.class);

    public Couple(Context context) {
        super(context);
    }

    @Column
    public long hostID;
    @Column
    public long scriptID;
}
