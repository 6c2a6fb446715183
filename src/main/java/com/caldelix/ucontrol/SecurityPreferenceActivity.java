/*
 * Lets the user keep a list of key and password pairs in the default shared preferences. The
 * static helpers store the list as a key_count entry plus indexed preference_key and
 * preference_pass strings. InnerFragment reads the list into a plain list view, adds or edits
 * entries through PasswordDialog and the options menu, and writes the whole list back when it is
 * destroyed.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.view.PasswordDialog;

import java.util.ArrayList;
import java.util.List;

public class SecurityPreferenceActivity extends PreferenceFragmentActivity {

    /**
     * Reads key_count, then entries 0 through key_count-1; with key_count 2 it reads
     * preference_key0, preference_pass0, preference_key1 and preference_pass1. An absent entry
     * comes back as an empty string, and a missing count gives an empty list.
     */
    public static List<KeyPass> getSecurityKeys(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        final int keyCount = sp.getInt("key_count", 0);

        final ArrayList<KeyPass> keysAux = new ArrayList<KeyPass>();
        for (int i = 0; i < keyCount; i++) {
            KeyPass k = new KeyPass(sp.getString("preference_key" + i, ""), sp.getString("preference_pass" + i, ""));
            keysAux.add(k);
        }
        return keysAux;
    }

    public static void setSecurityKeys(Context context, List<KeyPass> keys) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Entries at indexes at or above the new count stay in storage but are never read again,
        // because reading stops at key_count.
        editor.putInt("key_count", keys.size());
        for (int i = 0; i < keys.size(); i++) {
            editor.putString("preference_key" + i, keys.get(i).getKey());
            editor.putString("preference_pass" + i, keys.get(i).getPassAsString());
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.screen_security);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        return new InnerFragment();
    }

    public static class InnerFragment extends PreferenceFragmentCompat implements AdapterView.OnItemLongClickListener {

        private final int DIALOG_PASSWORD = 0;

        private KeyPass keyPassAux;
        private ArrayAdapter<KeyPass> adapter;
        private ListView listView;
        private EditText textInput;
        private EditText passwordInput;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        /**
         * Nothing to load here, because onCreateView replaces the preference list with a custom
         * list view.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Nothing
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            textInput = new EditText(getContext());
            textInput.setSingleLine(true);
            passwordInput = new EditText(getContext());
            passwordInput.setSingleLine(true);
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());

            // The adapter holds the KeyPass objects loaded from storage, so edits made through the
            // dialog change these objects directly.
            adapter = new ArrayAdapter<KeyPass>(getContext(), android.R.layout.simple_list_item_1, getSecurityKeys(getContext()));
            listView = new ListView(getContext());
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(this);

            return listView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.security_menu, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final boolean result;
            textInput.setText("");
            if (item.getItemId() == R.id.itemNewKey) {
                // A fresh entry named New with an empty password, added to the list only if the
                // dialog is accepted.
                keyPassAux = new KeyPass("New", "");
                showDialog();
                result = true;
            } else if (item.getItemId() == R.id.itemRemoveAll) {
                // Only the in-memory list is cleared; storage changes when onDestroy saves.
                adapter.clear();
                result = true;
            } else
                result = super.onOptionsItemSelected(item);
            return result;
        }

        @Override
        public void onDestroy() {
            // The adapter holds the only copy of the edits, so saving here is what persists
            // additions, changes and removals.
            final ArrayList<KeyPass> listAux = new ArrayList<KeyPass>();
            for (int i = 0; i < adapter.getCount(); i++) {
                listAux.add(adapter.getItem(i));
            }
            setSecurityKeys(getContext(), listAux);
            super.onDestroy();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            keyPassAux = adapter.getItem(position);
            showDialog();
            // Returning true consumes the long click.
            return true;
        }

        private void showDialog() {
            final PasswordDialog passwordDialog = new PasswordDialog(getContext());
            passwordDialog.setKeyPass(keyPassAux);
            // An accepted new key joins the list; a changed key is already in it.
            passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (passwordDialog.getResult() && adapter.getPosition(passwordDialog.getKeyPass()) < 0)
                        adapter.add(passwordDialog.getKeyPass());
                }
            });
            passwordDialog.show();
        }
    }
}
