/*
 * Lets a user pick an image, previews it, and uploads it to Firebase Storage under the chosen
 * category. The image's most frequent pixel colour is stored alongside it as a #rrggbb string.
 * onCreate wires the two buttons and a category spinner, whose list fetchCategories fills
 * asynchronously from the database "categories" node. choseImage opens a content picker, and
 * onActivityResult then sets filePath, intcolor, hex and the preview. uploadImage reads filePath,
 * category, hex and the title field, and uploads only when both filePath and category are set.
 * After the file is stored, its download URL, title, colour and a generated description are
 * written under both images/<category>/<key> and recent/<key>.
 */
package com.lorsalor.deepwallpapers.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorsalor.deepwallpapers.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class upload_fragmment extends AppCompatActivity {

    /**
     * Request code passed to the chooser; onActivityResult acts only on results that carry it
     * back.
     */
    final int PICK_IMAGE_REQUEST = 71;
    /**
     * Set by the spinner listener; it names both the storage folder and the database branch, and
     * uploadImage does nothing while it is null.
     */
    String category;
    /**
     * Content Uri of the last pick that decoded; stays null until then.
     */
    Uri filePath;
    FirebaseStorage storage;
    StorageReference storagereference;
    ImageView imageView;
    EditText edtEditText;
    String content;
    ArrayList<String> categories;
    /**
     * Computed in the same step that sets filePath, so it matches whichever image uploadImage
     * sends.
     */
    String hex;
    int intcolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list must exist before fetchCategories fills it and before the adapter is built over
        // it.
        categories = new ArrayList<>();
        storage = FirebaseStorage.getInstance();
        storagereference = storage.getReference();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        ImageButton upload = findViewById(R.id.upload);
        ImageButton chose = findViewById(R.id.chose);
        fetchCategories();
        edtEditText = findViewById(R.id.Title);
        MaterialSpinner spinner = findViewById(R.id.category_list);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImage();
            }
        });
        chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseImage();
            }
        });
        // Creating adapter for spinner
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // Position -1 is skipped, so category changes only for a real item, and each choice is
        // echoed in a toast.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != -1) {
                    category = adapterView.getItemAtPosition(i).toString();
                    Toast.makeText(adapterView.getContext(), category, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //choseimage
    void choseImage() {
        // Any image MIME type is accepted, and the system chooser lets the user pick the source
        // app.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "chose the cover"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The preview view is looked up on every result rather than kept from onCreate.
        imageView = findViewById(R.id.imagecover);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the chooser started in choseImage, with a content Uri that
        // decodes, replaces filePath.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            try {
                // Decoding runs before filePath is assigned, so a Uri that throws
                // FileNotFoundException or IOException leaves the previous filePath, hex and
                // preview unchanged.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                filePath = data.getData();
                intcolor = getDominantColor(bitmap);
                // The int is packed ARGB, padded to eight hex digits, e.g. 0xFF336699 -> "ff336699"
                // and a clear 0 -> "00000000".
                // Dropping the first two digits removes alpha, giving "#336699" for the example
                // above.
                hex = "#" + String.format("%08x", intcolor).substring(2);
                imageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    // upload the image
    void uploadImage() {
        // With no image or no category chosen there is nothing to store.
        if (filePath != null && category != null) {
            // Shown before the upload starts and dismissed by either the success or the failure
            // listener.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
            // Each upload gets its own object named by the clock, e.g. category nature at 12345 ms
            // gives nature/12345.jpg.
            final StorageReference ref = storagereference.child(category + "/")
                    .child(System.currentTimeMillis() + ".jpg");
            ref.putFile(filePath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    progressDialog.dismiss();
                    Toast.makeText(upload_fragmment.this, "Uploaded", Toast.LENGTH_LONG).show();
                    // The title is read when the upload finishes, not when upload was pressed, so
                    // text edited during the upload is what gets stored.
                    content = edtEditText.getText().toString();
                    // The download URL is requested only after the file is in place, and nothing
                    // reaches the database until it returns.
                    ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("images").child(category);
                            // push() makes a new unique key locally; the same id is reused under
                            // recent, so both records share one key.
                            String id = databaseReference.push().getKey();
                            String title = "title";
                            databaseReference.child(id).child(title).setValue(content);
                            String url = "url";
                            databaseReference.child(id).child(url).setValue(uri.toString());
                            String p_color = "p_color";
                            databaseReference.child(id).child(p_color).setValue(hex);
                            String desc = "desc";
                            // E.g. title Sunset in category nature gives "Sunset the best nature
                            // wallpaper".
                            String descrption = content + " the best " + category + " wallpaper";
                            databaseReference.child(id).child(desc).setValue(descrption);

                            //images à recent
                            databaseReference = FirebaseDatabase.getInstance().getReference("recent");
                            // The recent copy repeats the same four fields and adds category,
                            // since the recent path no longer contains it.
                            databaseReference.child(id).child(title).setValue(content);
                            databaseReference.child(id).child(url).setValue(uri.toString());
                            databaseReference.child(id).child(p_color).setValue(hex);
                            databaseReference.child(id).child(desc).setValue(descrption);
                            databaseReference.child(id).child("category").setValue(category);
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(upload_fragmment.this, "failed" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent over the total, e.g. 250 of 1000 gives 25.0, shown
                    // as "Uploaded25%".
                    double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                    progressDialog.setMessage("Uploaded" + (int) progress + "%");
                }
            });
        }

    }

    //load its list of categories
    void fetchCategories() {
        DatabaseReference databaseReference;
        // Only the child keys of categories are used as spinner labels; their values are ignored.
        databaseReference = FirebaseDatabase.getInstance().getReference("categories");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Keys go into the same list object the onCreate adapter holds, so no copy is
                // needed.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    categories.add(ds.getKey());
                }
                // The spinner counts its items when an adapter is set, so it is set again now.
                MaterialSpinner spinner = findViewById(R.id.category_list);
                spinner.setAdapter(spinner.getAdapter());
            }

            // On a cancelled read the list stays as it was, empty on first load.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }


        });

    }

    //get image color (the most frequent pixel value)
    public static int getDominantColor(Bitmap bitmap) {
        // A null bitmap is rejected before any size is read.
        if (null == bitmap) throw new NullPointerException();

        // One ARGB int per pixel, filled row by row with a stride equal to the width.
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[pixelCount];
        // The ARGB_4444 copy keeps 4 bits per channel, so nearby shades collapse into one value
        // before counting and the result is a coarse colour; the copy is used only for this read.
        bitmap.copy(Bitmap.Config.ARGB_4444, false).getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());

        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        Integer max = 0;
        // Counts how often each distinct pixel value occurs.
        for (int y = 0, len = pixels.length; y < len; ++y) {
            if (map.get(pixels[y]) != null)
                map.put(pixels[y], map.get(pixels[y]) + 1);
            else {
                map.put(pixels[y], 1);
            }

        }
        int finalKey = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            // Strictly greater, so on a tie the entry met first in HashMap iteration order wins,
            // and that order does not follow pixel position.
            if (entry.getValue() > max) {
                max = entry.getValue();
                finalKey = entry.getKey();
            }
        }
        return finalKey;
    }
}
