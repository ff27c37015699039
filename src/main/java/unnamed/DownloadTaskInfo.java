package unnamed;

public class DownloadTaskInfo {
	private boolean enabled = false;
	private boolean installed = false;
	private ItemInfo pushMessage;
	private String msgExtra = "";
	private long timestamp = 0L;
	private boolean paused = false;
	private boolean showNotification = true;

	private String content;
	private String appId;
	private int linkType; // 1: http 链接, 否则 0
	private String messageId;
	private String taskId;
	private String title;
	private String key;

	public DownloadTaskInfo(UrlConfig urlConfig) {
		messageId = urlConfig.getAppName();
		taskId = urlConfig.getAppKey();
		appId = urlConfig.getHost();
		key = urlConfig.getAppVersion();

		String temp = urlConfig.isShowNotification();
		showNotification = "true".equals(temp);
		msgExtra = urlConfig.getExtra();

		temp = urlConfig.getScheme();
		enabled = "true".equalsIgnoreCase(temp);

		linkType = 0;
		if ((urlConfig.getProtocol() != null) && (urlConfig.getProtocol().startsWith("http")))
			linkType = 1;

		title = urlConfig.getTitle();
		content = urlConfig.getChannel();
	}

	public String getKey() {
		return key;
	}

	public void setPushMessage(ItemInfo pushMessage) {
		this.pushMessage = pushMessage;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public String getMsgExtra() {
		return msgExtra;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isShowNotification() {
		return showNotification;
	}

	public ItemInfo getPushMessage() {
		return pushMessage;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getAppId() {
		return appId;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public boolean isInstalled() {
		return installed;
	}
}
