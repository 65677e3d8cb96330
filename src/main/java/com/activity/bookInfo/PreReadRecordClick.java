/*
 * Click listener that sends the locally stored reading record for the current book and then loads
 * the book's style. DbUtil first supplies the branch version for this account, book and read type,
 * and that version selects the record; if there is no record, nothing is sent. A blank style
 * clears styleLoaded and loads content directly; otherwise the style is requested.
 */
package com.activity.bookInfo;

import android.text.TextUtils;
import android.view.View;

import com.book.BookPreRead;
import com.book.data.BookStyleRead;
import com.db.BookRecord;
import com.utils.DbUtil;

class PreReadRecordClick implements View.OnClickListener {
    final PreReadStoryActivity activity;

   PreReadRecordClick(PreReadStoryActivity preReadStoryActivity){
       this.activity = preReadStoryActivity;
   }

    public void onClick(View v) {
        int id = DbUtil.getBranchVersion(this.activity.account, this.activity.bookId, this.activity.readType);
        BookRecord rd = DbUtil.getRecord(this.activity.account, this.activity.bookId, id, this.activity.readType);
        if (rd != null) {
            this.activity.sendReadRecord(rd.current, rd.path, rd.read_flag);
        }
        if (TextUtils.isEmpty(BookPreRead.getInstance().bookDetail.style)) {
            BookStyleRead.getInstance().styleLoaded = false;
            this.activity.loadBookContent();
            return;
        }
        this.activity.requestBookStyle(BookPreRead.getInstance().bookDetail.style);
    }
}
