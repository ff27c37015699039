package unnamed;

public enum DownloadState {
    OK,
    OK_SOME_RES_FAILED
}
