package com.teldatec.controllers.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.util.TreeSet;

/**
 * Picks one contact's email address or phone number with the system contact picker. It takes the
 * contact picker library's extras ("CP_EXTRA_SELECTION_ARGS" holds the data kind) and answers in
 * its format: "CP_SELECTED_CONTACTS", a set of the library's contact items.
 */
public class ContactsPickerActivity extends BaseActivity {

    public static final int REQUEST_CODE = 2113;

    private static final int PICK_REQUEST = 1;

    private boolean email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] selection = getIntent().getStringArrayExtra("CP_EXTRA_SELECTION_ARGS");
        email = selection != null && selection.length > 0
                && ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(selection[0]);
        if (savedInstanceState == null) {
            Uri uri = email ? ContactsContract.CommonDataKinds.Email.CONTENT_URI : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            startActivityForResult(new Intent(Intent.ACTION_PICK, uri), PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String value = resultCode == RESULT_OK && data != null && data.getData() != null ? readValue(data.getData()) : null;
        if (value == null) {
            setResult(RESULT_CANCELED);
        } else {
            mx.com.quiin.contactpicker.e contact = new mx.com.quiin.contactpicker.e();
            contact.bWh = value;
            TreeSet<mx.com.quiin.contactpicker.e> contacts = new TreeSet<>();
            contacts.add(contact);
            Intent result = new Intent();
            result.putExtra("CP_SELECTED_CONTACTS", contacts);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private String readValue(Uri uri) {
        String column = email ? ContactsContract.CommonDataKinds.Email.ADDRESS : ContactsContract.CommonDataKinds.Phone.NUMBER;
        Cursor cursor = getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
