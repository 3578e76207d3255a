// Stand-in for Firebase Storage's StorageReference (not served here): a path under the app's files/storage folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path + "/" + name);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(context(), uri, file());
    }

    /** A file: URL from which the stored bytes can be read back. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.exists() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.<Uri>forException(new FileNotFoundException(path));
    }

    private File file() {
        return new File(new File(context().getFilesDir(), "storage"), path);
    }

    /** The running application, which the real client takes from its own start-up provider. */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
