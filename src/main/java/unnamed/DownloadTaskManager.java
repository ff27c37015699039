/*
 * Queues downloads by inserting rows into the download provider and deletes them by row id,
 * through one shared instance that starts DownloadService when it is created. postItems stores a
 * collection and sends message 2 to ManagerHandler, which later passes the stored items to the
 * listener on the main looper. DownloadContract.setAuthority must run first, because insert and
 * delete both use its URI.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.util.Collection;

import sdk.download.DownloadService;

public class DownloadTaskManager {
    static String downloadPath = "/sdk/Downloads";
    static DownloadTaskManager instance;
    ItemsListener listener;
    public Collection items;
    String[] projection=new String[]{"_id", "_data", "hint", "status", "total_bytes", "current_bytes"};
    private Context context;
    Handler handler;

    private DownloadTaskManager(Context ctx) {
        super();
        this.context = ctx;
        this.handler = new ManagerHandler(this, ctx.getMainLooper());
        ctx.startService(new Intent(ctx, DownloadService.class));
    }

    // Inserts the row and returns the id taken from the returned content URI
    private int insertAndGetId(ContentValues values) {
        Uri uri = this.context.getContentResolver().insert(DownloadContract.downloadUri, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    public static DownloadTaskManager getInstance(Context ctx) {
        // The first caller's Context is kept, and later calls ignore their argument.
        if(DownloadTaskManager.instance == null) {
            DownloadTaskManager.instance = new DownloadTaskManager(ctx);
        }

        return DownloadTaskManager.instance;
    }

    public int enqueue(String url, String saveName, ContentValues values, String description) {
        ContentValues row = new ContentValues();
        if(values != null) {
            row.putAll(values);
        }

        // Caller values are copied first, so destination, uri, hint and description set here
        // replace any same keys in values.
        row.put("destination", Integer.valueOf(0));
        if(url != null) {
            row.put("uri", url);
        }
        if(saveName != null) {
            // The regex matches a literal asterisk, so "a*b.apk" becomes "ab.apk".
            row.put("hint", saveName.replaceAll("\\*", ""));
        }
        if(description != null) {
            row.put("description", description);
        }
        return this.insertAndGetId(row);
    }

    public int enqueueWebIcon(String id, String fileName, String url, int isWebIcon) {
        ContentValues values = new ContentValues();
        if(url != null) {
            values.put("data_6", url);
        }

        values.put("iswebicon", Integer.valueOf(isWebIcon));
        // id is passed as the url argument of enqueue, and the icon url is stored under data_6.
        return this.enqueue(id, fileName, values, null);
    }


    public void setListener(ItemsListener listener) {
        this.listener = listener;
    }

    public void setItems(Collection items) {
        if(this.items != items) {
            this.items = items;
        }
    }

    public boolean deleteDownload(int id) {
        Uri downloadUri=ContentUris.withAppendedId(DownloadContract.downloadUri, ((long) id));
        this.context.getContentResolver().delete(downloadUri, null, null);
        // Returns true whatever count the provider reports.
        return true;
    }

    /**
     * Sets the items and hands them to the listener on the main looper.
     */
    public void postItems(Collection items) {
        setItems(items);
        // The handler reads this.items when the message runs, so a later setItems call changes
        // what the listener receives.
        handler.sendEmptyMessage(2);
    }
}
