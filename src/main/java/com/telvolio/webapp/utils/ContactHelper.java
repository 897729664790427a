/*
 * Reads and writes the device address book through a ContentResolver that the constructor takes
 * from the Context. getAllContacts walks the phone-number data table, so a person with several
 * numbers gives several entries. saveContact inserts one raw contact, a name row and a
 * mobile-number row in a single batch. getContactFromIntent turns a contact Uri returned by a
 * picker into a name and one number, using two queries in sequence. Each query closes its cursor
 * in a finally block, and a null cursor leaves the result empty or partly filled.
 */
package com.telvolio.webapp.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录读写(需要 READ_CONTACTS / WRITE_CONTACTS)
 */
public class ContactHelper {

    private final ContentResolver resolver;

    public ContactHelper(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * 所有联系人的姓名和电话(每个号码一条)
     */
    public List<ContactModel> getAllContacts() {
        List<ContactModel> contacts = new ArrayList<>();
        // The projection order fixes the indexes read below: index 0 is the display name and index
        // 1 is the number. There is no selection and no sort, so rows come in provider order, one
        // per phone number.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contacts.add(new ContactModel(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * 新建联系人(姓名 + 手机号)
     */
    public boolean saveContact(AddContact contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and a null account name create the raw contact without a sync
        // account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            // The three inserts go in one applyBatch call. A RemoteException or an
            // OperationApplicationException is printed and reported as false, so callers only
            // learn success or failure.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从通讯录选择(ACTION_PICK)返回的联系人: 姓名和第一个电话
     */
    public ContactModel getContactFromIntent(Intent data) {
        // A null Uri returns null. In every other case the method returns a ContactModel whose
        // name and phone may still be unset.
        Uri contactUri = data.getData();
        if (contactUri == null) {
            return null;
        }
        ContactModel contact = new ContactModel();
        String contactId = null;
        Cursor cursor = resolver.query(contactUri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Index 0 is the contact _ID used by the phone query below. If the cursor is
                    // null or empty, contactId stays null and the phone lookup is skipped.
                    contactId = cursor.getString(0);
                    contact.setName(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        if (contactId != null) {
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (phones != null) {
                try {
                    if (phones.moveToFirst()) {
                        contact.setPhone(phones.getString(0));
                    }
                } finally {
                    phones.close();
                }
            }
        }
        return contact;
    }
}
