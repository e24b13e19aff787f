package com.elravo.sdk.ruleengine.data;

import android.os.SystemClock;

import com.elravo.common.ThreadManager;
import com.elravo.logger.util.RunLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a file at most once per interval (in minutes). A save within the interval keeps its
 * content, replacing any earlier pending one, and is written when the interval ends.
 */
public class RuleDataPersister {

    private int intervalMin;
    /**
     * Uptime ms of the last write; 0 means none yet, so the first save is written at once.
     */
    private long lastWriteTime;
    private File pendingFile;
    private String pendingContent;
    private boolean scheduled;

    private final Runnable writeTask = new Runnable() {
        @Override
        public void run() {
            write();
        }
    };

    public RuleDataPersister(int intervalMin) {
        this.intervalMin = intervalMin;
    }

    /**
     * A new interval applies from the next save; a write already queued keeps its time.
     */
    public synchronized void setIntervalMin(int intervalMin) {
        this.intervalMin = intervalMin;
    }

    public synchronized void saveToFile(File file, String content) {
        pendingFile = file;
        pendingContent = content;
        // A write is already queued and will pick up the file and content just set.
        if (scheduled) {
            return;
        }
        scheduled = true;
        // The rest of the interval: with a last write at 100000 ms and 2 minutes, the write is due
        // at 220000. The value is negative once the interval has passed, hence the max with 0.
        long delay = lastWriteTime == 0 ? 0 : lastWriteTime + intervalMin * 60000L - SystemClock.uptimeMillis();
        ThreadManager.postDelayed(3, writeTask, Math.max(0, delay));
    }

    private void write() {
        File file;
        String content;
        // Taken under the lock, so a save arriving during the write queues a new write and is not
        // lost.
        synchronized (this) {
            file = pendingFile;
            content = pendingContent;
            scheduled = false;
            lastWriteTime = SystemClock.uptimeMillis();
        }
        // The content goes to a side file that is then renamed over the target, so a failed write
        // leaves the old file whole.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                RunLog.w("Noah-RuleEngine", "RuleDataPersister ,rename failed: " + file);
            }
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", "RuleDataPersister ,write failed: " + file, e);
        }
    }
}
