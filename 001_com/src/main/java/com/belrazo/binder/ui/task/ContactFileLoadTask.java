/*
 * Loads one vCard in the background and hands it to a callback on the main thread. doInBackground
 * calls parseVCard, which gets the text in one of two ways: line by line through readLogicalLine,
 * which unfolds continuation lines and sets aside PHOTO lines, or as a whole file through
 * MXFileUtil. It then parses the first card with ez-vcard and shrinks any photo larger than 360
 * pixels on either side. The reader and pendingLine fields are state shared between parseVCard and
 * readLogicalLine. onPostExecute passes the result, which may be null, to deliverResult.
 */
package com.belrazo.binder.ui.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ContactFileLoadTask extends AsyncTask<String, Void, VCard> {
    private static String TAG = ContactFileLoadTask.class.getName();

    /**
     * When true, the file is read line by line and a Base64 PHOTO line is decoded here rather than
     * by the parser.
     */
    private boolean mFromFile;
    private CallBack mCallBack;
    private BufferedReader reader = null;
    /**
     * Holds the most recent physical line until the next read shows whether a continuation line
     * follows it.
     */
    private String pendingLine;

    public interface CallBack {
        void onLoadSuccess(VCard result);
    }

    public ContactFileLoadTask(boolean isFromFile, CallBack callBack) {
        mCallBack = callBack;
        mFromFile = isFromFile;
    }

    protected VCard parseVCard(String... params) {
        VCard card;
        String content;
        String filePath = params[0];
        // Every failure path returns null, and that null still reaches the callback.
        if (filePath == null || filePath.isEmpty()) {
            Log.e(TAG, "Contact file path is empty.");
            return null;
        }

        StringBuilder imgContent = null;
        if (mFromFile) {
            try {
                reader = new BufferedReader(new FileReader(filePath));
                StringBuilder sb = new StringBuilder();
                String temp;
                while ((temp = readLogicalLine()) != null) {
                    // PHOTO lines are kept out of the text given to the parser. Only the first one
                    // is kept in imgContent, and any later ones are dropped.
                    if (temp.contains("PHOTO;")) {
                        if (imgContent == null) {
                            imgContent = new StringBuilder();
                            imgContent.append(temp);
                        }
                    } else {
                        sb.append(temp + "\n");
                    }
                    // The END:VCARD line is appended before the loop stops, so only the first
                    // card's lines are collected.
                    if (temp.contains("END:VCARD")) {
                        break;
                    }
                }
                reader.close();
                content = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                return null;
            }
        } else {
            content = MXFileUtil.readFileFromPath(filePath);
        }

        if (content == null) {
            Log.e(TAG, "Can not get VCF file content.");
            return null;
        }
        // If the content holds no card, first() yields null, which the next check handles.
        card = Ezvcard.parse(content).first();

        if (card == null) {
            Log.e(TAG, "VCard is null, can not parse VCF file content.");
            return null;
        }

        if (mFromFile && imgContent != null) {
            // Only a PHOTO line that declares Base64 encoding is decoded. Any other PHOTO line is
            // dropped without being added to the card.
            if (imgContent.toString().contains("ENCODING=BASE64") || imgContent.toString().contains("ENCODING=B") ||
                    imgContent.toString().contains("ENCODING=base64") || imgContent.toString().contains("ENCODING=b")) {
                // The data after the first colon of the unfolded PHOTO line is decoded from
                // Base64.
                byte[] bitmapBytes = Base64.decodeBase64(
                        imgContent.substring(imgContent.indexOf(":"), imgContent.length()).getBytes());
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                // For example, a 720x480 image exceeds 360 and is replaced by zoomImage's output,
                // while a 300x200 image keeps its decoded bytes unchanged.
                if (bitmap != null && (bitmap.getWidth() > 360 || bitmap.getHeight() > 360)) {
                    Bitmap tempBmp = ImageUtil.zoomImage(bitmap, 360, 360);
                    bitmapBytes = ImageUtil.bitmap2Bytes(tempBmp);

                    if (tempBmp != null) {
                        tempBmp.recycle();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // If the bytes could not be decoded as a bitmap, the raw decoded bytes are still
                // attached. The photo is tagged as JPEG whatever its source type.
                card.addPhoto(new Photo(bitmapBytes, ImageType.JPEG));
            }
        } else {
            // 调整头像尺寸
            List<Photo> photos = card.getPhotos();
            // This branch runs for whole-file reads and for file reads that found no PHOTO line.
            // Only the first photo is resized, and it keeps its original content type.
            if (photos != null && !photos.isEmpty()) {
                Photo photo = photos.get(0);
                ImageType imageType = photo.getContentType();
                byte[] data = photo.getData();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && (bitmap.getWidth() > 360 || bitmap.getHeight() > 360)) {
                    Bitmap tempBmp = ImageUtil.zoomImage(bitmap, 360, 360);
                    byte[] bitmapBytes = ImageUtil.bitmap2Bytes(tempBmp);
                    photo.setData(bitmapBytes, imageType);
                    if (tempBmp != null) {
                        tempBmp.recycle();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        return card;
    }

    /**
     * The callback is invoked even when the result is null, so onLoadSuccess must handle a failed
     * load.
     */
    protected void deliverResult(VCard result) {
        super.onPostExecute(result);
        if (mCallBack != null) {
            mCallBack.onLoadSuccess(result);
        }
    }

    /**
     * Reads a logical line of text from the <code>Reader</code>. This
     * will potentially span multiple lines.
     *
     * @return a logical line or null if the end of the stream was reached
     * @throws IOException if an exception occurs reading from the stream
     */
    protected String readLogicalLine() throws IOException {
        // Uses one line of lookahead. For the lines "NOTE:a", " b", "TEL:1", the first read
        // returns "NOTE:ab" and leaves "TEL:1" in pendingLine for the next call.
        StringBuilder builder = null;

        String line;
        while (true) {
            line = reader.readLine();

            // At the end of the stream, any folded line is returned first and then any held line,
            // before null.
            if (line == null) {
                if (builder != null) {
                    return builder.toString();
                }
                if (pendingLine != null) {
                    String l = pendingLine;
                    pendingLine = null;
                    return l;
                }
                return null;
            }

            /*
             * A line beginning with a space or tab continues the previous
             * line; a blank line ends the current logical line.
             */
            if (line.length() == 0) {
                // A blank line ends the logical line being built and is itself skipped.
                if (builder != null) {
                    return builder.toString();
                }
                if (pendingLine != null) {
                    String l = pendingLine;
                    pendingLine = null;
                    return l;
                }

                continue;
            }

            // A continuation line drops exactly one leading space or tab and is joined with no
            // separator.
            if (line.charAt(0) == ' ' || line.charAt(0) == '\t') {
                if (builder != null) {
                    builder.append(line.substring(1));
                    continue;
                }
                builder = new StringBuilder();
                builder.append(pendingLine);
                pendingLine = null;
                builder.append(line.substring(1));
                continue;
            }
            // A new ordinary line releases the held line and takes its place.
            if (pendingLine != null) {
                String l = pendingLine;
                pendingLine = line;
                return l;
            }

            pendingLine = line;

            // If a folded line is in progress, it is complete now that an ordinary line has been
            // read. Otherwise the loop reads on to see whether the held line continues.
            if (builder != null) {
                return builder.toString();
            }
        }
    }

    @Override
    protected VCard doInBackground(String... strings) {
        // Runs on the background thread, so parsing and bitmap work stay off the UI thread.
        return parseVCard(strings);
    }

    @Override
    protected void onPostExecute(VCard result) {
        // Runs on the main thread, which is where the callback is delivered.
        deliverResult(result);
    }
}
