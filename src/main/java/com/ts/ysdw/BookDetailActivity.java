/*
 * Shows one book read from the static netbookView.sTitleInfo as text fields, a cover image and a
 * local ad view. The cover goes through the shared LoadImgThread: setImage shows a cached file or
 * queues a download, and the listener registered here calls setImage again once a download
 * completes. The get-list button asks netbookView.sOnGetPlayList for the play list and then
 * closes. onDestroy hands the tracked views and bitmaps back to LoadImgThread for recycling.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.cjjz.R;
import com.ui.localAdView;
import com.ui.netbookView;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends Activity {
    boolean bisGetList = false;
    TitleInfo mInfo = null;
    ImageView mImageView = null;
    List<View> viewList = new ArrayList();
    List<Bitmap> bitmapList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail);
        // Nothing arrives through the Intent; the book comes only from this static field.
        this.mInfo = netbookView.sTitleInfo;
        // finish() does not end onCreate, so the lines below still run with a null mInfo;
        // showBookInfo and the title check guard every use for that case.
        if (this.mInfo == null) {
            finish();
        }
        showBookInfo();
        ViewGroup mAdViewLayout = (ViewGroup) findViewById(R.id.btadview);
        localAdView mLocalAdView = new localAdView(this, 0, 0, true);
        if (mAdViewLayout != null) {
            mAdViewLayout.addView(mLocalAdView);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookDetailActivity.this.finish();
            }
        });
        findViewById(R.id.getlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookDetailActivity.this.bisGetList = true;
                // The hook is static and may be unset; when it is null the button only closes this
                // screen.
                if (netbookView.sOnGetPlayList != null) {
                    netbookView.sOnGetPlayList.GetPlayList(true);
                }
                BookDetailActivity.this.finish();
            }
        });
        if (this.mInfo != null && this.mInfo.mStrTitle != null) {
            setTitle(this.mInfo.mStrTitle);
        }
    }

    void showBookInfo() {
        TextView announcer = (TextView) findViewById(R.id.book_announcer);
        TextView category = (TextView) findViewById(R.id.book_category);
        TextView book_author = (TextView) findViewById(R.id.book_author);
        TextView book_sections = (TextView) findViewById(R.id.book_sections);
        TextView book_state = (TextView) findViewById(R.id.book_state);
        TextView book_play_number = (TextView) findViewById(R.id.book_play_number);
        TextView book_update_time = (TextView) findViewById(R.id.book_update_time);
        TextView book_profile = (TextView) findViewById(R.id.book_profile);
        announcer.setText("播音:" + (this.mInfo != null ? this.mInfo.mBroadcaster : ""));
        book_author.setText("作者:" + (this.mInfo != null ? this.mInfo.mAuthor : ""));
        // Integer.valueOf boxes the count so both branches are objects in the concatenation, e.g.
        // mItemCount 120 gives "集数:120".
        book_sections.setText("集数:" + (this.mInfo != null ? Integer.valueOf(this.mInfo.mItemCount) : ""));
        book_state.setText("状态:" + (this.mInfo != null ? this.mInfo.mStatus : ""));
        book_play_number.setText("人气:" + (this.mInfo != null ? Integer.valueOf(this.mInfo.mnPopular) : ""));
        book_update_time.setText("更新日期:" + (this.mInfo != null ? this.mInfo.mUpTime : ""));
        book_profile.setText(this.mInfo != null ? this.mInfo.mStrRemark : "");
        this.mImageView = (ImageView) findViewById(R.id.imageView1);
        if (this.mInfo != null && this.mInfo.mStrPicUrl != null && this.mInfo.mStrPicUrl.contains("http://")) {
            LoadImgThread.instance().setImage(this.mImageView, this.viewList, this.bitmapList, this.mInfo, R.id.about);
            // setLister replaces LoadImgThread's single listener, so only the screen that
            // registered last is called after a download; the callback reads the current fields
            // and retries setImage.
            LoadImgThread.instance().setLister(new LoadImgThread.FinishLister() {
                @Override
                public void OnFinish() {
                    LoadImgThread.instance().setImage(BookDetailActivity.this.mImageView, BookDetailActivity.this.viewList, BookDetailActivity.this.bitmapList, BookDetailActivity.this.mInfo, R.id.about);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // A keep count of 0 trims both lists from the front before the activity goes away.
        LoadImgThread.instance().recycleMemory(this.viewList, this.bitmapList, R.id.about, 0);
        super.onDestroy();
    }
}
