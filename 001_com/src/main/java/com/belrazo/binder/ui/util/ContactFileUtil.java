/*
 * Turns contacts into .vcf files in the app's temp folder. saveContact writes an existing VCard
 * there and hands the file to a viewer activity. getContactFilePath reads the system's own vCard
 * export for a picked contact, shrinks an oversized photo and rewrites the card. If any step of
 * that fails, it falls back to writeContactToFile, which assembles a VCard field by field from
 * ContactsContract queries. Every file name comes from vCardFileName, so a card written for the
 * same display name replaces the earlier file.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.parameter.VCardParameters;
import ezvcard.property.Address;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ContactFileUtil {

    /**
     * Tag for Log calls, holding the fully qualified class name.
     */
    private static String logTag = ContactFileUtil.class.getName();

    /**
     * Appends .vcf and keeps only the last path segment via File.getName, so any separators in the
     * name are dropped along with everything before them: "a/b" yields "b.vcf". A null name
     * concatenates as the text "null", giving "null.vcf".
     */
    private static String vCardFileName(String name) {
        return new File(name + ".vcf").getName();
    }

    /**
     * Writes the card to the temp folder under its formatted name, then starts an ACTION_VIEW
     * intent for that file with type text/x-vcard. Returns at once for a null card, and a card
     * without a formatted name is written as null.vcf.
     */
    public static void saveContact(Activity activity, VCard vCard) {
        if (vCard == null)
            return;

        String vCardStr;
        String vCardPath;
        FormattedName formattedName = vCard.getFormattedName();
        String noValue = formattedName == null ? null : formattedName.getValue();
        vCardStr = vCardFileName(noValue);
        vCardPath = ApplicationDelegate.getTempFolder() + File.separator + vCardStr;
        File vCardFile = new File(vCardPath);
        // A write failure is only printed; the intent below is still sent for the same path.
        try {
            FileOutputStream os = new FileOutputStream(vCardFile);
            vCard.write(os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (vCardPath == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileUriParser turns the file into the Uri that the viewing activity receives.
        Uri uri = FileUriParser.fileToUri(activity, vCardFile);
        intent.setDataAndType(uri, "text/x-vcard");
        // From Android N on, these flags let the receiving app open the Uri with read and write
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivity(intent);
    }

    /**
     * Returns the path of a .vcf built for the contact at contactData, or null when the query
     * yields no row; only the first row is used. The contact's lookup key selects the provider's
     * vCard export, which is read whole and parsed, and its first card is rewritten to the temp
     * folder. Any exception along that path, including a card without a formatted name, switches
     * to writeContactToFile with the same cursor, still on its first row.
     */
    public static String getContactFilePath(Context context, Uri contactData) {
        String contactFilePath = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(contactData, null, null, null, null);
        if (cursor.moveToFirst()) {
            String lookupKey = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                    lookupKey);

            try {
                AssetFileDescriptor fd = cr.openAssetFileDescriptor(vcardUri, "r");
                FileInputStream fis = fd.createInputStream();
                // The buffer is sized from the descriptor's declared length, and readFully fills
                // it completely or throws if the stream ends first, which also leads to the
                // fallback.
                byte[] buf = new byte[(int) fd.getDeclaredLength()];
                try {
                    new DataInputStream(fis).readFully(buf);
                } finally {
                    fis.close();
                    fd.close();
                }
                // The bytes are decoded with the platform default charset.
                String VCard = new String(buf);

                // Only the first card of the export is kept, and its formatted name names the
                // output file.
                VCard vCard = Ezvcard.parse(VCard).first();
                FormattedName formattedName = vCard.getFormattedName();
                String vCardStr = formattedName.getValue();
                vCardStr = vCardFileName(vCardStr);
                String vCardPath = ApplicationDelegate.getTempFolder() + File.separator +
                        vCardStr;
                // Process Photo
                List<Photo> photos = vCard.getPhotos();
                // Only the first photo is examined. When either side exceeds 360 pixels, the image
                // goes to ImageUtil.zoomImage with a 360 by 360 bound, and the re-encoded bytes
                // replace the photo data under its original content type. For example, an 800 by
                // 600 photo is replaced, while a 300 by 300 one is written unchanged.
                if (photos != null && !photos.isEmpty()) {
                    Photo photo = photos.get(0);
                    ImageType imageType = photo.getContentType();
                    byte[] image = photo.getData();
                    final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(image, 0,
                            image.length);
                    if(decodeByteArray.getWidth() > 360 || decodeByteArray.getHeight() > 360) {
                        Bitmap zoomImage = ImageUtil.zoomImage(decodeByteArray, 360, 360);
                        photo.setData(ImageUtil.bitmap2Bytes(zoomImage), imageType);
                        if (zoomImage != null) {
                            // Both bitmaps are recycled once their bytes are stored, releasing
                            // their pixel memory right away instead of waiting for garbage
                            // collection.
                            zoomImage.recycle();
                        }
                    }
                    decodeByteArray.recycle();
                }

                // Because append is false, an earlier file with the same name is overwritten.
                FileOutputStream os = new FileOutputStream(vCardPath, false);
                vCard.write(os);
                os.close();

                // Logs the raw vCard text exactly as the provider exported it, before any photo
                // change.
                Log.d(logTag, VCard);
                contactFilePath = vCardPath;

            } catch (Exception e) {
                e.printStackTrace();

                Log.e(logTag, "Upload contact error:", e);

                // The fallback reads the current row of the still-open cursor, which is why the
                // cursor is closed only after this call.
                contactFilePath = writeContactToFile(context, cursor);
            }
        }

        cursor.close();

        return contactFilePath;

    }

    /**
     * Builds a VCard from the cursor's current row, starting with the _ID and DISPLAY_NAME
     * columns. It then runs one query per data kind, keyed by that id: photo, organization,
     * phones, emails and postal addresses. The display name fills both the given-name part and the
     * formatted name, and it also names the file. The cursor must already be positioned on a row,
     * and it is left open. The path is returned even if writing the file failed.
     */
    public static String writeContactToFile(Context mContext, Cursor cursor) {
        String vCardPath = null;
        ContentResolver cr = mContext.getContentResolver();

        int idField = 0;
        int nameField = 0;
        // Column indices are looked up only when the cursor has rows; otherwise both stay 0.
        if (cursor.getCount() > 0) {
            idField = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            nameField = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        }
        VCard vCard = new VCard();
        String id = cursor.getString(idField);
        String name = cursor.getString(nameField);
        StructuredName structuredName = new StructuredName();
        structuredName.setGiven(name);
        vCard.setStructuredName(structuredName);
        vCard.addFormattedName(new FormattedName(name));

        String vCardStr;
        vCardStr = vCardFileName(name);
        vCardPath = ApplicationDelegate.getTempFolder() + File.separator + vCardStr;

        // Add avatar
        Cursor avatarCursor;
        Uri avatarUri = ContactsContract.Data.CONTENT_URI;
        String[] avatarProjection = new String[]{
                ContactsContract.CommonDataKinds.Photo.PHOTO
        };
        // The photo MIME type is written into the selection text, while the contact id is bound as
        // a parameter.
        String AvatarSelection = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
        String[] selectionArgs = new String[]{String.valueOf(id)};

        if ((avatarCursor = cr.query(avatarUri,
                avatarProjection, AvatarSelection, selectionArgs, null)) != null) {
            // Only the first photo row is used, and it is added with the JPEG type.
            if (avatarCursor.getCount() > 0) {
                avatarCursor.moveToFirst();
                byte[] avatarBytes = avatarCursor.getBlob(avatarCursor.
                        getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

                vCard.addPhoto(new Photo(avatarBytes, ImageType.JPEG));
            }
            avatarCursor.close();
        }

        // Organization
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";
        String[] organiztionParams = new String[]{id,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        Cursor organizaionCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where,
                organiztionParams, null);

        // Only the first organization row is used: its company name becomes the ORG value and its
        // title a separate ROLE property.
        if (organizaionCur.moveToFirst()) {
            String orgName = organizaionCur.getString(
                    organizaionCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
            String title = organizaionCur.getString(organizaionCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Organization.TITLE));

            Organization organization = new Organization();
            organization.getValues().add(orgName);
            vCard.addOrganization(organization);
            vCard.addRole(new Role(title));
        }
        organizaionCur.close();

        // Add phone
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
        int phoneField = 0;
        int phoneTypeField = 0;
        if (phones.getCount() > 0) {
            phoneField = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneTypeField = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        }
        // Every phone row of the contact is added, each as its own TEL property.
        while (phones.moveToNext()) {
            String phoneNumber = phones.getString(phoneField);
            int type = phones.getInt(phoneTypeField);
            TelephoneType telephoneType = TelephoneType.CELL;
            // Maps Android phone types to vCard types: home to HOME, mobile to CELL and work to
            // WORK. Every other type, such as fax or pager, keeps the CELL default.
            switch (type) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    telephoneType = TelephoneType.HOME;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    telephoneType = TelephoneType.CELL;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    telephoneType = TelephoneType.WORK;
                    break;
            }
            VCardParameters parameters = new VCardParameters();
            // Each number carries a TYPE parameter set from the chosen type's text value.
            parameters.setType(telephoneType.getValue());
            Telephone telephone = new Telephone(phoneNumber);
            telephone.setParameters(parameters);
            vCard.addTelephoneNumber(telephone);
        }
        phones.close();

        // Add email
        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
        int emailField = 0;
        int emailTypeField = 0;
        if (emails.getCount() > 0) {
            emailField = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            emailTypeField = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
        }
        while (emails.moveToNext()) {
            String email = emails.getString(emailField);
            int emailType = emails.getInt(emailTypeField);
            // Only TYPE_HOME maps to HOME; every other email type is written as WORK.
            EmailType type = EmailType.WORK;
            if(emailType == ContactsContract.CommonDataKinds.Email.TYPE_HOME) {
                type = EmailType.HOME;
            }
            vCard.addEmail(email, type);
        }
        emails.close();

        // Add address
        Cursor addresses = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + id, null, null);
        int addressField = 0;
        int addressTypeField = 0;
        if (addresses.getCount() > 0) {
            // The whole formatted address goes into the street field, so the other address parts
            // stay empty.
            addressField = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
            addressTypeField = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
        }
        while (addresses.moveToNext()) {
            String address = addresses.getString(addressField);
            int addressType = addresses.getInt(addressTypeField);
            // Home addresses become HOME, and work and every other type become WORK.
            AddressType type = AddressType.WORK;
            switch (addressType){
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                    type = AddressType.HOME;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                    type = AddressType.WORK;
                    break;
            }
            VCardParameters parameters = new VCardParameters();
            parameters.setType(type.getValue());
            Address postalAddress = new Address();
            postalAddress.setParameters(parameters);
            postalAddress.setStreetAddress(address);

            vCard.addAddress(postalAddress);
        }
        addresses.close();

        // Write errors are only printed, and the path is returned either way.
        try {
            FileOutputStream os = new FileOutputStream(vCardPath, false);
            vCard.write(os);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return vCardPath;

    }
}
