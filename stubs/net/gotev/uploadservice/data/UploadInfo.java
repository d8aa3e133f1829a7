// Stand-in for gotev uploadservice 4.x UploadInfo: a snapshot of one upload's state, passed to the observer.
package net.gotev.uploadservice.data;

public class UploadInfo {
    private final long uploadedBytes;
    private final long totalBytes;
    private final int numberOfRetries;

    public UploadInfo(long uploadedBytes, long totalBytes, int numberOfRetries) {
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
        this.numberOfRetries = numberOfRetries;
    }

    public int getProgressPercent() {
        return totalBytes <= 0 ? 0 : (int) (uploadedBytes * 100 / totalBytes);
    }

    public int getNumberOfRetries() { return numberOfRetries; }
}
