package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.igexin.sdk.aidl.GexinMsgService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownloadRequest extends NetworkRequest {

	private String imageKey;
	private int imageIndex;
	public static boolean saved = false;

	public ImageDownloadRequest(String url, int imageIndex, String imageKey) {
		super(url);
		this.imageIndex = imageIndex;
		this.imageKey = imageKey;
	}

	private void ensureDirectory(String path) {
		File cacheDir = new File(PushConfig.imageCacheDir);
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		File subPath = new File(PushConfig.imageCacheDir + path + "/");
		if (!subPath.exists())
			subPath.mkdirs();
	}

	@Override
	public final int getType() {
		return 65557;
	}

	@Override
	public void parseResponse(byte[] data) throws IOException {
		saved = false;

		if (GexinMsgService.pushMessageMap.get(this.imageKey) != null) {
			ListRecord listRecord = (ListRecord) ((ItemInfo) GexinMsgService.pushMessageMap.get(this.imageKey))
					.getTags().get(this.imageIndex);
			imageIndex = Integer.parseInt(listRecord.getFileName());
			listRecord.setFileName(listRecord.getFileName() + ".png");
		}
		String dirs[] = imageKey.split(":");
		ensureDirectory(dirs[1]);

		String filePath = PushConfig.imageCacheDir + dirs[1] + "/" + this.imageIndex + ".png";
		FileOutputStream fileOutputStream = new FileOutputStream(filePath);
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
		int quality = 100;
		Bitmap bitmapCompress = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmapCompress != null) {
			bitmapCompress.compress(compressFormat, quality, fileOutputStream);
			fileOutputStream.close();
			saved = true;
		} else {
			fileOutputStream.close();
			saved = false;
		}
	}
}
