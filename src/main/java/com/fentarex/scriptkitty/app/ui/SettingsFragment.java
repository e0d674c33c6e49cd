/*
 * Shows the device's public key line in a text view and makes a new key pair when the button is
 * tapped, showing the key again afterwards.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fentarex.scriptkitty.app.KeyStore;
import com.fentarex.scriptkitty.app.R;
import com.ormy.Application;

import java.io.IOException;

/**
 * Makes the device's key pair and shows its public key line, to be put in a server's
 * authorized_keys for hosts that have no password.
 */
public class SettingsFragment extends Fragment {

    /**
     * Both views are filled by Aibolit.doInjections in onStart, so they are null before that call.
     */
    @InjectView(R.id.public_key)
    private TextView publicKey;

    @InjectView(R.id.generate_key)
    private Button generateKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view is sent each time the fragment starts, not only when it is first made.
        Tracker tracker = Application.getTracker();
        tracker.setScreenName("Settings Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Injection must come before showPublicKey and setOnClickListener, which use the injected
        // views; getView is non-null here since onCreateView already ran.
        Aibolit.doInjections(this, getView());
        showPublicKey();
        generateKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    KeyStore.generateLocalKey();
                } catch (IOException e) {
                    // Even after a failure the key is shown again below, so the view shows
                    // whatever KeyStore now reports or the no-key text.
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                }
                showPublicKey();
            }
        });
    }

    private void showPublicKey() {
        try {
            publicKey.setText(KeyStore.getPublicKeyString());
        } catch (IOException e) {
            // No key was made yet.
            publicKey.setText(R.string.no_key_yet);
        }
    }
}
