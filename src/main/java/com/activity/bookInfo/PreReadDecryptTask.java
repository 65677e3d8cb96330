/*
 * Background task that turns raw preview book bytes into text for the pre-read screen. Encrypted
 * input is decrypted with a Blowfish key derived from the book detail held by BookPreRead, then
 * decompressed when needed. The text is stored as bookDetail.content and handed to gotoReadStory.
 * When isNeedSave is set, the input bytes are saved through saveBookXml, and debug copies are
 * written while RSAHelper.isprint is on.
 */
package com.activity.bookInfo;

import com.book.BookPreRead;
import com.utils.Util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.RSAHelper;

class PreReadDecryptTask implements Runnable {
    final PreReadStoryActivity activity;
    final long cryptoId;
    final byte[] data;
    final int compress;
    final boolean isNeedSave;

    PreReadDecryptTask(PreReadStoryActivity preReadStoryActivity, long cryptoId, byte[] data, int compress, boolean isNeedSave) {
        this.activity = preReadStoryActivity;
        this.cryptoId = cryptoId;
        this.data = data;
        this.compress = compress;
        this.isNeedSave = isNeedSave;
    }

    /**
     * There are four branches, one for each mix of encrypted or plain and compressed or
     * uncompressed input. Each branch ends in the same store, open and save steps.
     */
    public void run() {
        byte[] bookData = null;
        byte[] bytes = null;
        long oriBookId = BookPreRead.getInstance().bookDetail.bookId;
        String cryptoKey = BookPreRead.getInstance().bookDetail.cryptoKey;
        String account = BookPreRead.getInstance().bookDetail.account;
        int bookVersion = BookPreRead.getInstance().bookDetail.version;
        // A cryptoId of zero or less means the data is used as plain input and goes straight to
        // the compression check.
        if (this.cryptoId > 0) {
            // The key text joins book id, crypto id, crypto key and account with dashes, for
            // example "12-3-k-a" for book 12 and crypto id 3. Its Util.md5 string's
            // default-charset bytes become the Blowfish key.
            String keys = oriBookId + "-" + this.cryptoId + "-" + cryptoKey + "-" + account;
            keys = Util.md5(keys);
            try {
                SecretKeySpec skey = new SecretKeySpec(keys.getBytes(), "Blowfish/ECB/NOPADDING");
                Cipher blowFish = Cipher.getInstance("Blowfish/ECB/NOPADDING");
                // Mode 2 is Cipher.DECRYPT_MODE. With NOPADDING, doFinal throws unless the input
                // length is a multiple of the 8-byte Blowfish block.
                blowFish.init(2, skey);
                bytes = blowFish.doFinal(this.data);
            } catch (Exception e) {
                e.printStackTrace();
                this.activity.handler.sendEmptyMessage(1000);
                return;
            }
            if (this.compress == 1) {
                try {
                    // If decompression fails, the decrypted bytes are used as they are.
                    bookData = RSAHelper.uncompress(bytes);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    bookData = bytes;
                }
                if (RSAHelper.isprint) {
                    // In this branch the debug copy is the decompressed data. In the plain
                    // compressed branch below it is the raw input.
                    this.activity.saveDebook(oriBookId, bookData);
                }
                // new String decodes with the platform default charset.
                BookPreRead.getInstance().bookDetail.content = new String(bookData);
                this.activity.gotoReadStory();
                if (this.isNeedSave) {
                    // Every branch saves this.data, the input as received, not the decoded text.
                    this.activity.saveBookXml(oriBookId, bookVersion, this.data);
                    return;
                }
                return;
            }
            if (RSAHelper.isprint) {
                this.activity.saveDebook(oriBookId, bytes);
            }
            BookPreRead.getInstance().bookDetail.content = new String(bytes);
            this.activity.gotoReadStory();
            if (this.isNeedSave) {
                this.activity.saveBookXml(oriBookId, bookVersion, this.data);
                return;
            }
            return;
        }
        // From here on the input was not encrypted.
        if (this.compress == 1) {
            try {
                bookData = RSAHelper.uncompress(this.data);
            } catch (Exception e22) {
                e22.printStackTrace();
                bookData = this.data;
            }
            if (RSAHelper.isprint) {
                this.activity.saveDebook(oriBookId, this.data);
            }
            BookPreRead.getInstance().bookDetail.content = new String(bookData);
            this.activity.gotoReadStory();
            if (this.isNeedSave) {
                this.activity.saveBookXml(oriBookId, bookVersion, this.data);
                return;
            }
            return;
        }
        if (RSAHelper.isprint) {
            this.activity.saveDebook(oriBookId, this.data);
        }
        BookPreRead.getInstance().bookDetail.content = new String(this.data);
        this.activity.gotoReadStory();
        if (this.isNeedSave) {
            this.activity.saveBookXml(oriBookId, bookVersion, this.data);
        }
    }
}
