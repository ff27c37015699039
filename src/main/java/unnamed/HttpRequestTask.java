package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequestTask extends TaskEvent {

	public NetworkRequest task;
	public HttpRequestBase request;
	public HttpClient client;

	@Override
	public void onStart() {
		stopRequested = true;
	}

	public HttpRequestTask(NetworkRequest uploadTask) {
		super(0);
		this.task = uploadTask;
	}

	@Override
	public final void execute() {
		try {
			super.execute();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			HttpResponse response;
			if (task != null && task.url != null) {
				client = new DefaultHttpClient();
				if (task.body == null && task.bodyStream == null) {
					request = new HttpGet(URI.create(task.url));
					response = client.execute((HttpGet) request);
				} else {
					request = new HttpPost(URI.create(task.url));
					InputStream inputStream;
					if(task.bodyStream != null) {
						inputStream = task.bodyStream;
						((HttpPost) request).setEntity(new InputStreamEntity(inputStream, task.bodyLength));
					} else {
					    inputStream = new ByteArrayInputStream(task.body);
						((HttpPost) request).setEntity(new InputStreamEntity(inputStream, task.body.length));
					}
					response = client.execute((HttpPost) request);
				}

				if (response.getStatusLine().getStatusCode() != 200) {
				    throw new Exception("Http response code is : " + response.getStatusLine().getStatusCode());
				}
				task.parseResponse(EntityUtils.toByteArray(response.getEntity()));

				Dispatcher.getInstance().dispatch(task);
				Dispatcher.getInstance().flush();
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}


	}

	@Override
	public final int getType() {
		return -2147483639;
	}


    @Override
    protected void onFinish()
    {
    }

    @Override
    public void onAbort()
    {
        super.onAbort();
        if (request != null)
            request.abort();
        client = null;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
