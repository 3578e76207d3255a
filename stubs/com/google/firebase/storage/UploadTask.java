// Stand-in for Firebase Storage's UploadTask (not served here): copies the bytes behind a Uri into a local
// file and reports progress, then success or failure, on the main thread.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final Context context, final Uri source, final File target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upload(context, source, target);
            }
        });
    }

    /**
     * Listeners added after this has run are never called, unlike Firebase, whose finished task
     * still calls late listeners.
     */
    private void upload(Context context, Uri source, File target) {
        TaskSnapshot snapshot;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            if (in == null) throw new FileNotFoundException(source.toString());
            byte[] bytes = in.readAllBytes();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                for (int done = 0; done < bytes.length; ) {
                    int count = Math.min(64 * 1024, bytes.length - done);
                    out.write(bytes, done, count);
                    done += count;
                    for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                        listener.onProgress(new TaskSnapshot(done, bytes.length));
                    }
                }
            }
            snapshot = new TaskSnapshot(bytes.length, bytes.length);
        } catch (IOException | SecurityException e) {
            // Listeners get the raw exception, unlike Firebase, which reports a StorageException.
            for (OnFailureListener listener : failureListeners) listener.onFailure(e);
            return;
        }
        for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) listener.onSuccess(snapshot);
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
